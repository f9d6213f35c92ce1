/*
 * Activity that starts Twitter OAuth sign-in. onCreate requests a token with the consumer
 * credentials, saves it in a field and opens its authorization URL in a browser. onNewIntent
 * receives the callback URI and reads the oauth_verifier parameter from it.
 */
package com.lorsalin.taximeter.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

public class TwitterClient extends Activity {
    public static String consumerKey = "YOUR_CONSUMER_KEY";
    public static String consumerSecret = "YOUR_CONSUMER_SECRET";
    /**
     * onNewIntent matches incoming intents against this URI's scheme; getOAuthRequestToken is
     * given the same URI as a separate literal.
     */
    public static Uri callbackUri = Uri.parse("taxi://grock");
    private Twitter oauthService;
    private RequestToken requestToken;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //OAuth 서비스 생성
        oauthService = new TwitterFactory().getInstance();
        oauthService.setOAuthConsumer(consumerKey, consumerSecret);
        
        try {
            //인증을 위한 토큰 요청
            requestToken = oauthService.getOAuthRequestToken("taxi://grock");
            // On TwitterException the failure is only logged and no browser is opened.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthorizationURL())));
        } catch (TwitterException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        Uri uri = intent.getData();
        // Only intents whose scheme matches callbackUri are handled. onNewIntent is delivered only
        // when Android reuses the running instance, as with the singleTop or singleTask launch
        // modes.
        if (uri != null && callbackUri.getScheme().equals(uri.getScheme())) {
            String pin = uri.getQueryParameter("oauth_verifier");
            Log.i("HHHH", "PIN NO : " + pin);
        }
    }
}
