/*
 * Checks the in-app web page screen. It loads the "url" extra, turns mailto links into a send
 * intent while keeping the current page, and loads other links in its own WebView without starting
 * an activity. The back key steps back through WebView history until none is left, and then
 * finishes the screen.
 */
package com.lorsalin.taximeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HtmlPageViewTest {

    /**
     * Both halves of a key press are sent, so the screen sees a complete back press whichever edge
     * it handles.
     */
    private static void back(HtmlPageView a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void loadsPageMailtoSendsOtherLinksLoadInViewBackStepsHistory() {
        String page = "file:///android_asset/index-en.html";
        HtmlPageView a = Robolectric.buildActivity(HtmlPageView.class,
                new Intent().putExtra("url", page)).setup().get();
        WebView web = a.findViewById(R.id.html_view);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(page, shadow.getLastLoadedUrl());

        // Returning true means the WebView does not load the link itself; the screen handled it.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "mailto: help@mail.example"));
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"help@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(page, shadow.getLastLoadedUrl());

        String thanks = "file:///android_asset/thanksto-en.html";
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, thanks));
        assertEquals(thanks, shadow.getLastLoadedUrl());
        assertNull(shadowOf(a).getNextStartedActivity());

        // The shadow decides what canGoBack reports. After the second press goBack is still
        // counted once, so with no history the press finishes the screen instead of calling
        // goBack.
        shadow.setCanGoBack(true);
        back(a);
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(a.isFinishing());
        shadow.setCanGoBack(false);
        back(a);
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(a.isFinishing());
    }
}
