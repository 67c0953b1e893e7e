/*
 * Builds ExampleActivity under Robolectric and checks the plugin through what its WebView was told
 * to load and how its callbacks behave. A shadow captures every loadUrl into one static list that
 * setUp empties before each build, so lastUrl reads the newest loads. Page events are driven by
 * hand: pageLoaded fires the page-finished callback and returns the bridge, whose methods stand in
 * for the page. File picks run through the chooser and the activity's result path.
 */
package com.sdk.sun.salesmartyplugin.index;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.sdk.sun.salesmartyplugin.example.ExampleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Every WebView the activity creates gets RecordingWebView as its shadow, so all its loads land in
 * one list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SaleSmartyInitTest.RecordingWebView.class)
public class SaleSmartyInitTest {
    // Robolectric's WebView keeps only the last URL; this one keeps them all.
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * The list is static and shared by all WebViews and tests, so it must be cleared before
         * each test starts.
         */
        static final List<String> urls = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            urls.add(url);
            // Passing the call on keeps getLastLoadedUrl working, and several checks use it
            // alongside this list.
            super.loadUrl(url);
        }
    }

    private static final List<String> urls = RecordingWebView.urls;
    private ExampleActivity activity;
    private ShadowWebView web;

    @Before
    public void setUp() {
        // The list is cleared before the activity is built, because the loads made in onCreate,
        // ending with the bundled page, belong to this test.
        urls.clear();
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // webView is static in SaleSmartyInit, so this is the view created by the activity built
        // just above.
        web = shadowOf(SaleSmartyInit.webView);
    }

    /**
     * back counts from the newest entry: with loads [a, b, c], lastUrl(0) is c and lastUrl(1) is
     * b.
     */
    private String lastUrl(int back) {
        return urls.get(urls.size() - 1 - back);
    }

    /**
     * Calls the page-finished callback by hand, then returns the bridge registered under
     * Common.JsInterfaceName for tests to call as the page would.
     */
    private JsInterface pageLoaded() {
        web.getWebViewClient().onPageFinished(SaleSmartyInit.webView, web.getLastLoadedUrl());
        return (JsInterface) web.getJavascriptInterface(Common.JsInterfaceName);
    }

    @Test
    public void setUpOpensTheBundledPage() throws Exception {
        WebSettings settings = SaleSmartyInit.webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getAllowFileAccess());
        assertEquals("utf-8", settings.getDefaultTextEncodingName());
        assertEquals("file:///android_asset/salesmarty_plugin1.html", web.getLastLoadedUrl());
        // The bridge is there before the page loads, so the page's own scripts can reach it.
        assertTrue(web.getJavascriptInterface(Common.JsInterfaceName) instanceof JsInterface);
        // The build packages the page where an app's packaging finds assets.
        try (InputStream page = getClass().getResourceAsStream("/assets/salesmarty_plugin1.html")) {
            assertTrue(new String(page.readAllBytes(), UTF_8).contains("<head>"));
        }
    }

    @Test
    public void pageLoadedInjectsTheScriptAndTheBridgeHooksTheEvents() {
        JsInterface bridge = pageLoaded();
        // The injection script is the second-to-last load and the hideIcon setting is the last, so
        // the script is sent first.
        assertTrue(lastUrl(1).contains("_script.src = \"" + ExampleActivity.CHAT_SCRIPT_URL + "\";"));
        assertTrue(lastUrl(1).contains("_script.onload = function() {android_javascript_plugin.onLoad();}"));
        assertEquals("javascript: window.__ssc.setting = { hideIcon: true};", lastUrl(0));

        // Cleared so that only the loads caused by onLoad are counted.
        urls.clear();
        bridge.onLoad();
        // Runs the tasks queued on the main looper, where the loads that onLoad triggers may be
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        // There are four loads: the first three hook onUnRead, onOpenChat and onCloseChat in that
        // order, and the fourth is not checked.
        assertEquals(4, urls.size());
        assertTrue(urls.get(0).contains("ssq.push('onUnRead', function(obj) {android_javascript_plugin.unReadMessageCount(obj.num);})"));
        assertTrue(urls.get(1).contains("ssq.push('onOpenChat', function() {android_javascript_plugin.openWindows();});"));
        assertTrue(urls.get(2).contains("ssq.push('onCloseChat', function() {android_javascript_plugin.closeWindows();});"));
    }

    @Test
    public void showMovesTheViewIntoTheNewContainer() {
        assertSame(activity.chatContainer, SaleSmartyInit.webView.getParent());
        View sibling = new View(activity);
        activity.chatContainer.addView(sibling);
        FrameLayout other = new FrameLayout(activity);
        // addSaleSmartyView returns the view, takes only the view out of chatContainer and
        // attaches it full height to the new container.
        assertSame(SaleSmartyInit.webView, SaleSmartyInit.addSaleSmartyView(other));
        assertSame(other, SaleSmartyInit.webView.getParent());
        assertEquals(1, activity.chatContainer.getChildCount());
        assertSame(sibling, activity.chatContainer.getChildAt(0));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, SaleSmartyInit.webView.getLayoutParams().height);
    }

    @Test
    public void logInInfoIsEscapedForJavaScript() {
        // Each value is escaped for a single-quoted JavaScript string: O'Brien is sent as
        // O\'Brien, 50% as 50\x25, a double quote as \" and a newline as \n.
        SaleSmartyInit.uploadUserMessage("7", "O'Brien", "en", "50%", "a\"b@c.d", "line1\nline2");
        assertEquals("javascript: ssq.push('setLoginInfo',{user_id:'7',user_name:'O\\'Brien',language:'en',"
                + "phone:'50\\x25',email:'a\\\"b@c.d',description:'line1\\nline2'});", lastUrl(0));
        // Null optional fields are sent as empty strings.
        SaleSmartyInit.uploadUserMessage("7", "Ann", null, null, null, null);
        assertEquals("javascript: ssq.push('setLoginInfo',{user_id:'7',user_name:'Ann',language:'',"
                + "phone:'',email:'',description:''});", lastUrl(0));
    }

    @Test
    public void logInInfoWithoutUserIdOrNameSendsNothing() {
        // An empty user id or a null user name loads nothing, so the bundled page from setUp stays
        // the newest load.
        SaleSmartyInit.uploadUserMessage("", "Ann", "en", null, null, null);
        SaleSmartyInit.uploadUserMessage("7", null, "en", null, null, null);
        assertEquals("file:///android_asset/salesmarty_plugin1.html", lastUrl(0));
    }

    @Test
    public void chatButtonLogsInAndOpensTheChatAndBackClosesIt() {
        activity.chatButton.performClick();
        assertTrue(lastUrl(1).startsWith("javascript: ssq.push('setLoginInfo',{user_id:'1001',user_name:'Ann',"));
        assertEquals("javascript: ssq.push('chatOpen');", lastUrl(0));

        // Set by hand: chatOpen only loads JavaScript, and no page here fires the open event that
        // would show the container.
        activity.chatContainer.setVisibility(View.VISIBLE);
        activity.onBackPressed();
        assertEquals("javascript: ssq.push('chatClose');", lastUrl(0));
    }

    @Test
    public void bridgeEventsReachTheListeners() {
        JsInterface bridge = pageLoaded();
        // Checked without running the looper, so these bridge calls reach the listeners within the
        // call itself.
        bridge.openWindows();
        assertEquals(View.VISIBLE, activity.chatContainer.getVisibility());
        bridge.closeWindows();
        assertEquals(View.GONE, activity.chatContainer.getVisibility());
        bridge.unReadMessageCount(3);
        assertEquals("Unread: 3", activity.getTitle().toString());

        // With the unread listener cleared, a new count leaves the title unchanged and raises
        // nothing.
        SaleSmartyInit.setUnReadMessagesListener(null);
        bridge.unReadMessageCount(4);
        assertEquals("Unread: 3", activity.getTitle().toString());
    }

    /**
     * Opens the file chooser in multiple-file mode; the returned list gains one entry each time a
     * value is handed back.
     */
    private List<Uri[]> showFileChooser() {
        List<Uri[]> picked = new ArrayList<>();
        assertTrue(web.getWebChromeClient().onShowFileChooser(SaleSmartyInit.webView, picked::add,
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN_MULTIPLE; }
                    public String[] getAcceptTypes() { return new String[0]; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
                }));
        return picked;
    }

    private ShadowActivity.IntentForResult chooser() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Common.SALESMARTY_UPLOAD_FILE_REQUEST, started.requestCode);
        return started;
    }

    @Test
    public void fileChooserHandsThePickedFilesBack() {
        List<Uri[]> picked = showFileChooser();
        Intent chooser = chooser().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("*/*", pick.getType());
        assertTrue(pick.hasCategory(Intent.CATEGORY_OPENABLE));
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        Uri first = Uri.parse("content://files/1");
        Uri second = Uri.parse("content://files/2");
        // Two URIs in ClipData arrive as one array, in the same order, through a single callback.
        ClipData clip = ClipData.newRawUri("files", first);
        clip.addItem(new ClipData.Item(second));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, data);
        assertEquals(1, picked.size());
        assertArrayEquals(new Uri[]{first, second}, picked.get(0));
    }

    @Test
    public void fileResultOfOneFileOrOfAnotherRequestOrCancelled() {
        List<Uri[]> picked = showFileChooser();
        Intent chooser = chooser().intent;
        // A result under request code 1 is ignored and the callback stays pending; a single URI
        // sent with setData then arrives as a one-element array.
        SaleSmartyInit.upLoadFiles(1, new Intent().setData(Uri.parse("content://files/0")));
        assertTrue(picked.isEmpty());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/1")));
        assertArrayEquals(new Uri[]{Uri.parse("content://files/1")}, picked.get(0));

        picked = showFileChooser();
        // A cancelled pick with no data still answers the callback once, with null.
        shadowOf(activity).receiveResult(chooser().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, picked.size());
        assertEquals(null, picked.get(0));
    }
}
