/*
 * Tests SosActivity with settings written just before each start: closing with a toast when no
 * channel or GPS is available, the countdown and then an SMS carrying the location, mail through
 * local GreenMail servers over SMTPS and plain SMTP, closing on an alarm broadcast, and back
 * handling with and without a lock password. The main looper is paused, so every test advances it
 * by hand with idle or idleFor. Preferences written by one start call stay set for later starts in
 * the same test.
 */
package com.lorsalin.taximeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.security.cert.X509Certificate;
import java.time.Duration;

import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SosActivityTest {
    /**
     * Built from fix(): accuracy 5 gives "within 5.0m", and latitude 37.5 and longitude 127.0 go
     * into the map query.
     */
    private static final String WHERE = "My location (within 5.0m)\nhttp://maps.google.com/maps?q=37.5,127.0";
    private final Context app = RuntimeEnvironment.getApplication();
    private final LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Holds the most recently started screen, so a test or a finally block can destroy it; each
     * start call replaces it.
     */
    private ActivityController<SosActivity> controller;

    // Stores the settings (String or Boolean values), then starts the SOS screen.
    private SosActivity start(Object... keysAndValues) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // Arguments come in key/value pairs; an odd count throws ArrayIndexOutOfBoundsException,
        // and a value that is neither Boolean nor String throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] instanceof Boolean) e.putBoolean((String) keysAndValues[i], (Boolean) keysAndValues[i + 1]);
            else e.putString((String) keysAndValues[i], (String) keysAndValues[i + 1]);
        }
        // Committed before the activity is built, so onCreate already reads the new values.
        e.commit();
        controller = Robolectric.buildActivity(SosActivity.class).setup();
        return controller.get();
    }

    private static Location fix() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(37.5);
        l.setLongitude(127.0);
        l.setAccuracy(5);
        return l;
    }

    private void assertClosedWithToast(SosActivity sos, int toast) {
        // The finish and the toast may be posted, so the looper runs before either is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sos.isFinishing());
        assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closesWithAToastWithoutSmsOrMailOrWithoutGps() {
        // With no settings at all, the screen closes at once with the mail/SMS toast.
        assertClosedWithToast(start(), R.string.toast_usemail_sms);
        // Mail turned on with only a sender and a password still counts as no usable channel.
        assertClosedWithToast(start("mail_preference", true, "my_mail_preferences", "me@taxi.test",
                "mail_lock_preferences", "pw"), R.string.toast_usemail_sms);
        // With GPS off, the screen closes even though an SMS number is configured.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertClosedWithToast(start("sos_sms_preference", true, "sso_sms_num_preference", "0101234"), R.string.toast_usegps);
    }

    @Test
    public void countsDownThenSendsTheSmsWithLocationToTheNumber() throws InterruptedException {
        // A frequency of 360 seconds is shown as every 6 minutes (360 / 60).
        SosActivity sos = start("sos_sms_preference", true, "sso_sms_num_preference", "0101234",
                "sos_fequency_preference", "360");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9 seconds left. Then an SOS is sent every 6 minutes.",
                ((TextView) sos.findViewById(R.id.sos_msg)).getText().toString());
        // One second of clock time takes the countdown from 9 to 8.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((TextView) sos.findViewById(R.id.sos_msg)).getText().toString().startsWith("8 seconds left."));
        // The fix arrives only after the countdown has begun.
        shadowOf(gps).simulateLocation(fix());
        // Nine more seconds (10 in total) pass the end of the 9-second countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Polls for up to 5 seconds (50 × 100 ms) in real time, because the send may finish off
        // the main looper.
        for (int i = 0; i < 50 && sms.getLastSentTextMessageParams() == null; i++) Thread.sleep(100);
        assertEquals("0101234", sms.getLastSentTextMessageParams().getDestinationAddress());
        // The SMS joins subject, body and location text with newlines.
        assertEquals(app.getString(R.string.sos_suject) + "\n" + app.getString(R.string.sos_text) + "\n" + WHERE,
                sms.getLastSentTextMessageParams().getText());
        // After sending, the label shows the minutes until the next SOS, 360 / 60 = 6, followed by
        // the resource text.
        assertEquals("6" + app.getString(R.string.safe_mode_timer_pass_2),
                ((TextView) sos.findViewById(R.id.sos_msg)).getText().toString());
        controller.destroy();
    }

    // GreenMail's SMTPS socket needs the JVM's own TLS provider, not Robolectric's Conscrypt.
    @ConscryptMode(ConscryptMode.Mode.OFF)
    @Test
    public void sendsTheMailOverSslOrPlainFromTheSenderToTheRecipientWithTheCurrentSettings() throws Exception {
        // Accepts every certificate chain, so the TLS handshake with the local GreenMail SMTPS
        // server does not fail on certificate checks.
        SSLContext trustAll = SSLContext.getInstance("TLS");
        trustAll.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] c, String a) {}
            public void checkServerTrusted(X509Certificate[] c, String a) {}
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        // The default SSLContext is JVM-wide, so it is saved here and restored in the finally
        // block; otherwise it would carry into other tests.
        SSLContext jvmDefault = SSLContext.getDefault();
        // Dynamic ports avoid clashes; the real port is read back from the server when the
        // settings are written.
        GreenMail first = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS).dynamicPort());
        GreenMail second = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        // Sets the account the app logs in with: address, login and password.
        first.setUser("me@taxi.test", "me@taxi.test", "pw");
        second.setUser("new@taxi.test", "new@taxi.test", "pw2");
        first.start();
        second.start();
        try {
            // Set as the JVM default before the screen starts, so TLS sockets made from the
            // default context accept GreenMail's certificate.
            SSLContext.setDefault(trustAll);
            // Unlike the SMS test, the location is already known when the screen opens.
            shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix());
            start("mail_preference", true, "host_name_preferences", "127.0.0.1",
                    "port_name_preferences", String.valueOf(first.getSmtps().getPort()),
                    "use_ssl_checkbox_preference", true, "my_mail_preferences", "me@taxi.test",
                    "mail_lock_preferences", "pw", "to_mail_preferences", "friend@taxi.test");
            // Runs through the whole 10-second countdown in clock time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // Delivery happens over a real socket, so the test waits up to 10 seconds in real
            // time.
            assertTrue(first.waitForIncomingEmail(10000, 1));
            MimeMessage mail = first.getReceivedMessages()[0];
            assertEquals("me@taxi.test", mail.getFrom()[0].toString());
            assertEquals("friend@taxi.test", mail.getAllRecipients()[0].toString());
            assertEquals(app.getString(R.string.sos_suject), mail.getSubject());
            // Line endings are normalized and the text trimmed, so only the body content is
            // compared.
            assertEquals(app.getString(R.string.sos_text) + "\n" + WHERE,
                    mail.getContent().toString().replace("\r\n", "\n").trim());
            // The first screen is destroyed before the second one is built.
            controller.destroy();

            // Only the port, SSL, sender and password change; mail_preference, host and recipient
            // carry over from the first start, so the second mail proves the screen uses the
            // settings as they stand when it opens.
            start("port_name_preferences", String.valueOf(second.getSmtp().getPort()), "use_ssl_checkbox_preference", false,
                    "my_mail_preferences", "new@taxi.test", "mail_lock_preferences", "pw2");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertTrue(second.waitForIncomingEmail(10000, 1));
            assertEquals("new@taxi.test", second.getReceivedMessages()[0].getFrom()[0].toString());
        } finally {
            // Runs on failure too, so the servers and the JVM default never outlive this test.
            controller.destroy();
            first.stop();
            second.stop();
            SSLContext.setDefault(jvmDefault);
        }
    }

    @Test
    public void testAlarmClosesIt() {
        SosActivity sos = start("sos_sms_preference", true, "sso_sms_num_preference", "0101234");
        // Sent from the application context, not from the screen.
        app.sendBroadcast(new Intent("TESTALARM"));
        assertClosedWithToast(sos, R.string.toast_alarm_force_close);
    }

    @Test
    public void backClosesItUnlockedAndAsksForThePasswordLocked() {
        SosActivity sos = start("sos_sms_preference", true, "sso_sms_num_preference", "0101234");
        // Without a lock, back finishes the screen at once.
        sos.onBackPressed();
        assertTrue(sos.isFinishing());
        // The SMS settings from the first start still apply; now the lock is on as well.
        sos = start("lock_checkbox_preferences", true, "lock_text_preferences", "1234");
        // A wrong password leaves the screen open, and the right one closes it.
        for (String password : new String[] {"0000", "1234"}) {
            sos.onBackPressed();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.pass_input_1)).setText(password);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(password.equals("1234"), sos.isFinishing());
        }
        // The latest toast is still the failure toast from "0000", so the correct password shows
        // no toast after it.
        assertEquals(app.getString(R.string.toast_password_fail), ShadowToast.getTextOfLatestToast());
    }
}
