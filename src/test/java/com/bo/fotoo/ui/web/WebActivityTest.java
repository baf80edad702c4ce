/*
 * Drives WebActivity under Robolectric through a failed load. The activity starts from a VIEW
 * intent, then the test calls the shadow's WebViewClient and WebChromeClient callbacks by hand to
 * act out an error and a finished load. It checks that the error cover and the refresh button
 * show, then clicks refresh and expects one reload, and the cover cleared once the next load
 * completes.
 */
package com.bo.fotoo.ui.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.bo.fotoo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** A page that fails to load stays covered and offers a refresh, which reloads it. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void failedPageOffersRefresh() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.invalid/page"));
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        WebActivity activity = controller.get();
        WebView view = activity.findViewById(R.id.web_view);
        ShadowWebView web = shadowOf(view);
        View error = activity.findViewById(R.id.layout_error);
        View refresh = activity.findViewById(R.id.layout_btn_refresh);
        // The URL comes from the intent's data, and setup() has already passed it to the WebView.
        assertEquals("https://example.invalid/page", web.getLastLoadedUrl());

        // -2 is WebViewClient.ERROR_HOST_LOOKUP; progress 100 follows, as it would after a real
        // failed load, before the cover is checked.
        web.getWebViewClient().onReceivedError(view, -2, "host lookup", "https://example.invalid/page");
        web.getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.VISIBLE, refresh.getVisibility());

        refresh.performClick();
        assertEquals(1, web.getReloadInvocations());
        assertEquals(View.GONE, refresh.getVisibility());
        // Progress 100 after the reload, with no new error, must clear the cover.
        web.getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, error.getVisibility());
        controller.destroy();
    }
}
