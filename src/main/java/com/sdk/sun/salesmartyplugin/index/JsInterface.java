package com.sdk.sun.salesmartyplugin.index;

import android.webkit.JavascriptInterface;

class JsInterface {
    private static final String TAG = JsInterface.class.getSimpleName();
    private JsInterfaceListener jsInterfaceListener;

    public JsInterface(JsInterfaceListener jsInterfaceListener) {
        this.jsInterfaceListener = jsInterfaceListener;
    }

    @JavascriptInterface
    public void onLoad() {
        jsInterfaceListener.onLoad();
    }

    @JavascriptInterface
    public void openWindows() {
        jsInterfaceListener.onOpenWindows();
    }

    @JavascriptInterface
    public void closeWindows() {
        jsInterfaceListener.onCloseWindows();
    }

    @JavascriptInterface
    public void unReadMessageCount(int num) {
        jsInterfaceListener.onUnReadMessageCount(num);
    }

    public interface JsInterfaceListener {
        void onLoad();

        void onUnReadMessageCount(int num);

        void onCloseWindows();

        void onOpenWindows();
    }
}
