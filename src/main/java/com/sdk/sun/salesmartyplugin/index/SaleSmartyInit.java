package com.sdk.sun.salesmartyplugin.index;

import a.CloseWindowsListener;
import a.OpenWindowsListener;
import a.UnReadMessageListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class SaleSmartyInit {
    private static final String TAG = SaleSmartyInit.class.getSimpleName();
    public static SaleSmartyInit saleSmartyInstance;
    public static Context saleSmartyContext;
    public static WebView webView;
    public static ValueCallback<Uri[]> uploadFiles;
    public static String saleSmartyPluginUrl_;
    private static JsInterface jsInterface;
    private static Handler mainThreadHandler;
    private static UnReadMessageListener saleSmartlyUnReadMessageListener;
    private static CloseWindowsListener saleSmartlyCloseWindowsListener;
    private static OpenWindowsListener saleSmartlyOpenWindowsListener;

    public static SaleSmartyInit init(Context context, String h5SaleSmartyUrl) {
        synchronized (SaleSmartyInit.class) {
            if (saleSmartyInstance == null) {
                synchronized (SaleSmartyInit.class) {
                    saleSmartyContext = context;
                    saleSmartyInstance = new SaleSmartyInit();
                    saleSmartyPluginUrl_ = h5SaleSmartyUrl;
                    mainThreadHandler = new Handler(Looper.getMainLooper());

                    jsInterface = new JsInterface(new JsInterface.JsInterfaceListener() {
                        @Override
                        public void onLoad() {
                            mainThreadHandler.post(() -> {
                                webView.loadUrl("javascript: " + "ssq.push('onUnRead', function(obj) {" + Common.JSInterface_function_unReadMessageCount + "})");
                                webView.loadUrl("javascript: " + "ssq.push('onOpenChat', function() {" + Common.JsInterface_function_open + "});");
                                webView.loadUrl("javascript: " + "ssq.push('onCloseChat', function() {" + Common.JsInterface_function_close + "});");
                                webView.loadUrl("javascript: window.__ssc.setting = { hideIcon: true};");
                            });
                        }

                        @Override
                        public void onUnReadMessageCount(int num) {
                            if (null != saleSmartlyUnReadMessageListener) {
                                saleSmartlyUnReadMessageListener.onUnReadMessageCount(num);
                            }
                        }

                        @Override
                        public void onCloseWindows() {
                            if(null != saleSmartlyCloseWindowsListener){
                                saleSmartlyCloseWindowsListener.onCloseWindows();
                            }
                        }

                        @Override
                        public void onOpenWindows() {
                            if(null != saleSmartlyOpenWindowsListener){
                                saleSmartlyOpenWindowsListener.onOpenWindows();
                            }
                        }
                    });
                }
            }
        }
        return saleSmartyInstance;
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    public static void initSaleSmartyView(Activity activity) {
        webView = new WebView(saleSmartyContext);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.addJavascriptInterface(jsInterface, Common.JsInterfaceName);

        webView.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.loadUrl("javascript: var _script = document.createElement(\"script\");" +
                        "_script.src = \"" + saleSmartyPluginUrl_ + "\";" +
                        "_script.onload = function() {" +
                        Common.JsInterface_function_onLoad +
                        "};document.head.appendChild(_script);");
                webView.loadUrl("javascript: window.__ssc.setting = { hideIcon: true};");
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadFiles = filePathCallback;
                Intent intent = fileChooserParams.createIntent();//create file chooser
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), Common.SALESMARTY_UPLOAD_FILE_REQUEST);
                return true;
            }

        });//WebChromeClient处理JavaScript的对话框，网站图标，网站标题等等
        webView.loadUrl("file:///android_asset/salesmarty_plugin1.html");
    }

    public static WebView addSaleSmartyView(ViewGroup viewGroup) {
        ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        viewGroup.addView(webView);
        return webView;
    }

    public static void uploadUserMessage(String user_id, String user_name, String language, String phone, String email, String note) {
        if (webView == null) {
            return;
        }
        if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(user_name)) {
            return;
        }
        webView.loadUrl("javascript: ssq.push('setLoginInfo',{" +
                "user_id:'" + escapeJs(user_id) +
                "',user_name:'" + escapeJs(user_name) +
                "',language:'" + escapeJs(language) +
                "',phone:'" + escapeJs(phone) +
                "',email:'" + escapeJs(email) +
                "',description:'" + escapeJs(note) + "'" +
                "});");
    }

    // Makes a value safe to place inside a single-quoted JavaScript string literal of a javascript: URL.
    private static String escapeJs(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '\\':
                    builder.append("\\\\");
                    break;
                case '\'':
                    builder.append("\\'");
                    break;
                case '"':
                    builder.append("\\\"");
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                case '%':
                    builder.append("\\x25");
                    break;
                case '\u2028':
                    builder.append("\\u2028");
                    break;
                case '\u2029':
                    builder.append("\\u2029");
                    break;
                default:
                    builder.append(ch);
                    break;
            }
        }
        return builder.toString();
    }

    public static void setOnOpenSaleSmartyViewListener(OpenWindowsListener openWindowsListener) {
        if(null != openWindowsListener){
            saleSmartlyOpenWindowsListener = openWindowsListener;
        }
    }

    public static void setOnCloseSaleSmartyViewListener(CloseWindowsListener closeWindowsListener) {
        if(null != closeWindowsListener){
            saleSmartlyCloseWindowsListener = closeWindowsListener;
        }
    }

    public static void closeSaleSmartyView() {
        webView.loadUrl("javascript: ssq.push('chatClose');");
    }
    public static void openSaleSmartyView() {
        webView.loadUrl("javascript: ssq.push('chatOpen');");
    }

    public static void setUnReadMessagesListener(UnReadMessageListener unReadMessageListener) {
        saleSmartlyUnReadMessageListener = unReadMessageListener;
    }

    public static void upLoadFiles(int requestCode, Intent intent) {
        if (requestCode != Common.SALESMARTY_UPLOAD_FILE_REQUEST || uploadFiles == null) {
            return;
        }
        Uri[] results = null;
        if (intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadFiles.onReceiveValue(results);
        uploadFiles = null;
    }
}
