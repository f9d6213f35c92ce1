/*
 * Runs an SOS alarm screen: on create it reads SMS and mail settings from default shared
 * preferences, turning off each channel whose settings are incomplete, takes the last GPS fix and
 * keeps listening for new ones, then counts down a delay on screen before a Timer repeatedly sends
 * SMS and/or mail carrying the latest location text and map URL. GpsLocationListener and the timer
 * task share locationText and locationUrl through fields, and the timer thread reaches the UI only
 * through uiHandler. The screen ends by a back press (optionally password-guarded) or a TESTALARM
 * broadcast, and onDestroy then stops the timers, receiver and location updates and clears the
 * application's SOS flag.
 */
package com.lorsalin.taximeter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsalin.taximeter.util.MailSender;

import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class SosActivity extends Activity {
	TaxiMeterApplication app;
	/**
	 * Seconds left before the first alarm; decremented once per countdown tick and shown on
	 * screen.
	 */
	int delayRemaining;
	/**
	 * Send interval in minutes, taken from the frequency preference in seconds divided by 60 with
	 * integer division, e.g. 300 becomes 5 and 90 becomes 1.
	 */
	int frequencyMinutes;
	boolean smsEnabled;
	boolean mailEnabled;
	String smsNumber;
	String recipientAddress;
	String senderAddress;
	SharedPreferences prefs;
	boolean lockEnabled;
	String lockPassword;
	MailSender mailSender;
	String mailHost;
	String mailPort;
	boolean mailSsl;
	String mailPassword;
	String subject;
	String body;
	Location lastLocation;
	LocationManager locationManager;
	LocationListener locationListener;
	/**
	 * Shared between the location listener, which rewrites them on each fix, and the timer task,
	 * which reads them for every message.
	 */
	String locationText;
	String locationUrl;
	String timerText;
	Timer timer;
	TextView messageView;
	CountDownTimer countDownTimer=null;

	// broadcast 接收者,接收强力模式取消信息
	private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
		// The toast is posted through uiHandler before finishing; finishing leads to onDestroy,
		// which cancels the countdown, the timer and the location updates.
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("TESTALARM")) {
				Message msg = uiHandler.obtainMessage();
				msg.what = 1;
				msg.obj = getString(R.string.toast_alarm_force_close);
				uiHandler.sendMessage(msg);
				finish();
			}
		}
	};

	/**
	 * Each mail setting is checked in order and the method returns at the first empty one, leaving
	 * mailEnabled false, so mail is on only when the switch, host, port, sender, password and
	 * recipient are all set; the SSL flag is read but not required.
	 */
	private void loadMailPrefs() {
		mailEnabled = prefs.getBoolean("mail_preference", false);
		if (!mailEnabled) {
			return;
		}
		mailHost = prefs.getString("host_name_preferences", "");
		mailEnabled = isFilled(mailHost);
		if (!mailEnabled) {
			return;
		}

		mailPort = prefs.getString("port_name_preferences", "");
		mailEnabled = isFilled(mailPort);
		if (!mailEnabled) {
			return;
		}

		mailSsl = prefs.getBoolean("use_ssl_checkbox_preference", false);

		senderAddress = prefs.getString("my_mail_preferences", "");
		mailEnabled = isFilled(senderAddress);
		if (!mailEnabled) {
			return;
		}

		mailPassword = prefs.getString("mail_lock_preferences", "");
		mailEnabled = isFilled(mailPassword);
		if (!mailEnabled) {
			return;
		}

		recipientAddress = prefs.getString("to_mail_preferences", "");
		mailEnabled = isFilled(recipientAddress);
	}

	/**
	 * SMS stays enabled only when the switch is on and a number is stored.
	 */
	private void loadSmsPrefs() {
		smsEnabled = prefs.getBoolean("sos_sms_preference", false);

		if (smsEnabled) {
			smsNumber = prefs.getString("sso_sms_num_preference", "");
			smsEnabled = isFilled(smsNumber);
		}
	}

	private boolean isFilled(String preference) {
		return !preference.equals("") && preference != null;
	}


	/**
	 * Builds SMTP properties from the fields loadMailPrefs fills, so it has to run after that
	 * method.
	 */
	private MailSender createMailSender() {
		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.host", mailHost);

		// The password is always given; the SSL box decides whether the connection is SSL.
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.port", mailPort);
		// With SSL, connections go through SSLSocketFactory on the same port, and fallback false
		// means no plain connection is tried if the SSL one fails.
		if (mailSsl) {
			props.put("mail.smtp.socketFactory.port", mailPort);
			props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			props.put("mail.smtp.socketFactory.fallback", "false");
		}
		// Lets the session close without waiting for the server's reply to QUIT.
		props.setProperty("mail.smtp.quitwait", "false");

		return new MailSender(senderAddress, mailPassword, props);
	}

	// 注册广播
	private void registerAlarmReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("TESTALARM");
		// Requiring the OWN_BROADCAST permission means only senders holding it can end the alarm
		// this way.
		registerReceiver(alarmReceiver, filter, TaxiMeterApplication.OWN_BROADCAST, null);
	}

	// 发送短信
	private void sendSms() {
		// Subject, body, location text and map URL go on separate lines in one text message, sent
		// with no sent or delivery callbacks.
		SmsManager manager = SmsManager.getDefault();
		String content = subject + "\n" + body + "\n" + locationText + "\n"
				+ locationUrl;

		manager.sendTextMessage(smsNumber, null, content, null, null);
	}

	// 取消广播
	private void unregisterAlarmReceiver() {
		unregisterReceiver(alarmReceiver);
	}

	private class GpsLocationListener implements LocationListener {

		/**
		 * Only a non-null fix replaces the location strings; otherwise they keep the values from
		 * onCreate or an earlier fix.
		 */
		public void onLocationChanged(Location location) {
			if (location != null) {
				locationText = getString(R.string.sos_geo_text)
						+ location.getAccuracy() + "m)";

				locationUrl = "http://maps.google.com/maps?q="
						+ location.getLatitude() + ","
						+ location.getLongitude();
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}
	/**
	 * With the lock on, leaving needs the stored password; a wrong entry shows a toast and closes
	 * the dialog, so the alarm keeps running. Without the lock, back simply finishes.
	 */
	public void onBackPressed() {

		if (lockEnabled) {
			LayoutInflater factory = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			final View textEntryView = factory.inflate(R.layout.input_password,
					null);
			final EditText passwordBox = (EditText) textEntryView.findViewById(R.id.pass_input_1);
			
			new AlertDialog.Builder(this).setTitle(getString(R.string.toast_password_re))
					.setIcon(R.drawable.icon).setView(textEntryView)
					.setCancelable(false)// 设置对话框不可取消(点击外部无效)
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									if (passwordBox.getText().toString().equals(
											lockPassword)) {
										dialog.dismiss();
										finish();
									} else {
										Toast.makeText(
												SosActivity.this,
												getString(R.string.toast_password_fail),
												1000).show();
										dialog.dismiss();
									}
								}
							}).show();
		} else {
			finish();
		}

	}
	// 定时器计算,管理短信和邮件的发送
	private TimerTask alarmTask = new TimerTask() {
		// Runs on the Timer's background thread at each interval, so the mail failure toast is
		// posted through uiHandler instead of being shown here; a failed mail does not stop later
		// runs.
		@Override
		public void run() {
			if (smsEnabled) {
				sendSms();
			}

			if (mailEnabled) {
				try {
					mailSender
							.sendMail(
									subject,
									body + "\n" + locationText + "\n"
											+ locationUrl, senderAddress,
									recipientAddress);
				} catch (Exception e) {
					e.printStackTrace();
					uiHandler.obtainMessage(1, getString(R.string.toast_sos_mail_fail)).sendToTarget();
				}
			}
		}
	};

	// 处理toast的handler
	private Handler uiHandler = new Handler() {
		// what 1 shows obj as a toast and what 2 puts obj into the countdown text view; the
		// handler is created on the main thread, so messages sent from the timer thread are
		// handled there.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast
						.makeText(SosActivity.this, (String) msg.obj, 1000)
						.show();
				break;
			case 2:
				messageView.setText((String) msg.obj);
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taxi_sos);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// 获取短信,邮件配置
		loadSmsPrefs();
		loadMailPrefs();
		subject = getString(R.string.sos_suject);
		body = getString(R.string.sos_text);
		// 配置都不存在,提示错误
		if (!smsEnabled && !mailEnabled) {
			Toast.makeText(this, getString(R.string.toast_usemail_sms),
					1000).show();
			finish();
		}
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// GPS must be enabled, otherwise the user is told and the screen finishes.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Toast.makeText(this, getString(R.string.toast_usegps),
					1000).show();
			finish();
		}

		// 数据初始化,如果GPS定位失败采取默认值
		lastLocation = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// Seeds the location strings so the first alarm has content before a fresh fix arrives;
		// with no fix the URL field holds an unknown-location message instead.
		if (lastLocation != null) {
			locationText = getString(R.string.sos_geo_text)
					+ lastLocation.getAccuracy() + "m)";

			locationUrl = "http://maps.google.com/maps?q="
					+ lastLocation.getLatitude() + ","
					+ lastLocation.getLongitude();
		} else {
			locationText = getString(R.string.sos_geo_text) + "m)";

			locationUrl = getString(R.string.toast_unknown_location);
		}

		if (mailEnabled) {
			mailSender = createMailSender();
		}

		locationListener = new GpsLocationListener();

		// 注册广播接收
		registerAlarmReceiver();
		app = (TaxiMeterApplication) getApplicationContext();

		// 强力模式UI显示
		messageView = (TextView) findViewById(R.id.sos_msg);

		// Both preferences are stored as strings and parsed here; a missing key gives 0.
		delayRemaining = Integer.parseInt(prefs.getString("sos_delay_time_preference",
				"0"));
		frequencyMinutes = Integer.parseInt(prefs.getString(
				"sos_fequency_preference", "0")) / 60;

		lockEnabled = prefs
				.getBoolean("lock_checkbox_preferences", false);

		// The suffix shown after the remaining seconds depends on whether the password lock is on.
		if (lockEnabled) {
			timerText = getString(R.string.safe_mode_timer_pass_1)
					+ frequencyMinutes
					+ getString(R.string.safe_mode_timer_pass_2);
		} else {
			timerText = getString(R.string.safe_mode_timer_1)
					+ frequencyMinutes + getString(R.string.safe_mode_timer_2);
		}

		lockPassword = prefs.getString("lock_text_preferences", "");

		// 触发强力模式(发送短信和邮件)
		timer = new Timer();
		// 定位数据更新频率为0秒钟,这个属性可以随便调整成其它值
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
				locationListener);

		// Ticks once a second for delayRemaining seconds, e.g. a delay of 10 counts the shown
		// number down before onFinish starts the repeating sends.
		countDownTimer =  new CountDownTimer(delayRemaining * 1000, 1000) {

			public void onFinish() {
				// The first run waits delayRemaining seconds as left by the ticks, then repeats
				// every frequencyMinutes minutes, e.g. 5 minutes gives a 300000 ms period.
				timer
						.schedule(alarmTask, delayRemaining * 1000, 60
								* 1000 * frequencyMinutes);

				timerText = frequencyMinutes
						+ getString(R.string.safe_mode_timer_pass_2);
				Message msg = uiHandler.obtainMessage();
		        msg.what = 2;
		        msg.obj = timerText;
		        uiHandler.sendMessage(msg);
			}

			public void onTick(long millisUntilFinished) {
				// Decremented before display, so the first tick already shows one less than the
				// configured delay.
				-- delayRemaining;

				Message msg = uiHandler.obtainMessage();
				msg.what = 2;
				msg.obj = delayRemaining + timerText;
				uiHandler.sendMessage(msg);

			}
		
		};

		countDownTimer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling both timers stops any further SMS or mail once the screen is gone.
		timer.cancel();
		countDownTimer.cancel();
		unregisterAlarmReceiver();
		locationManager.removeUpdates(locationListener);
		// Clears the application-wide SOS flag that onResume sets.
		app.setSosTriggered(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the SOS as active in the application object each time the screen comes to the
		// front.
		app.setSosTriggered(true);
	}

}
