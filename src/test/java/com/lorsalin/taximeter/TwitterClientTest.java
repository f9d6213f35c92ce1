package com.lorsalin.taximeter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lorsalin.taximeter.util.TwitterClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import twitterstub.TwitterSignInStandIn;

@RunWith(RobolectricTestRunner.class)
public class TwitterClientTest {
    private static HttpServer signIn;
    private static String oauth;

    @BeforeClass
    public static void pointTwitter4jAtTheStandIn() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server's address to
        // build the URLs.
        signIn = TwitterSignInStandIn.start(0);
        oauth = "http://127.0.0.1:" + signIn.getAddress().getPort() + "/oauth/";
        System.setProperty("twitter4j.oauth.requestTokenURL", oauth + "request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", oauth + "authorize");
    }

    @AfterClass
    public static void stopTheStandIn() {
        signIn.stop(0);
    }

    @Test
    public void signInOpensTheAuthorizationUrlOfTheRequestToken() {
        TwitterClient client = Robolectric.buildActivity(TwitterClient.class).setup().get();
        Intent browse = shadowOf(client).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(oauth + "authorize?oauth_token=" + TwitterSignInStandIn.TOKEN, browse.getDataString());
    }

    @Test
    public void onlyATaxiCallbackHasItsVerifierRead() {
        ActivityController<TwitterClient> client = Robolectric.buildActivity(TwitterClient.class).setup();
        // Clears the logs written during setup, so only the two callbacks are counted under the
        // tag "HHHH".
        ShadowLog.clear();
        client.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://grock?oauth_verifier=111")));
        client.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("taxi://grock?oauth_verifier=222")));
        assertEquals(1, ShadowLog.getLogsForTag("HHHH").size());
        assertEquals("PIN NO : 222", ShadowLog.getLogsForTag("HHHH").get(0).msg);
    }
}
