/*
 * Shows one web page, named by the "url" extra, in a WebView with JavaScript on. Links open inside
 * the same view, except mailto: links, which become an ACTION_SEND intent carrying the address and
 * a fixed subject. The Back key steps back through the page history before it leaves the screen.
 * The SOS receiver is active only between onResume and onPause.
 */
package com.lorsalin.taximeter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HtmlPageView extends Activity {
	private WebView webView;
	private String url;
	
	/**
	 * The SOS action opens SosActivity, and "TESTALARM", the other registered action, closes this
	 * page.
	 */
	private BroadcastReceiver sosReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if(action.equals("com.grock.taximeter.SOS")){
				Log.i("HHHH", "TaxiMap get action : "+action);
				startActivity(new Intent().setClass(HtmlPageView.this,SosActivity.class));
			}else{
				finish();
			}
		}
	};
	
	private void registerSosReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("TESTALARM");
		filter.addAction("com.grock.taximeter.SOS");
		
		this.registerReceiver(this.sosReceiver, filter, TaxiMeterApplication.OWN_BROADCAST, null);				
	}
	private void unregisterSosReceiver(){
		this.unregisterReceiver(this.sosReceiver);	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_page_view);

		webView = (WebView)findViewById(R.id.html_view);
		webView.getSettings().setJavaScriptEnabled(true);			

		// set mailto: handler
		webView.setWebViewClient(new MailtoWebViewClient());

		this.url = this.getIntent().getStringExtra("url");
		webView.loadUrl(this.url);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back while the history has an earlier page, and with none left
		// the default handling closes the activity.
		if((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {			    
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterSosReceiver();	
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.registerSosReceiver();
	}

	class MailtoWebViewClient extends WebViewClient{
		@SuppressWarnings("static-access")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("mailto:")){
				String emailAddr =
						url.replaceFirst("mailto:", "").trim();
				Intent send_mail = new Intent(android.content.Intent.ACTION_SEND);

				send_mail.setType("plain/text").putExtra(send_mail.EXTRA_EMAIL,
						new String[] {emailAddr});
				send_mail.setType("plain/text").putExtra(send_mail.EXTRA_SUBJECT,
						"[(android)Korea TaxiMeter]");
				HtmlPageView.this.startActivity(send_mail);			    
				return true;
			}else{
				// Loads every other link in this WebView and returns true, so no link hands off to
				// another browser.
				view.loadUrl(url);
				return true;
			}			    					
		}
	}
}
