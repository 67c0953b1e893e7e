package com.sdk.sun.salesmartyplugin.index;

public class Common {
    public static final String JsInterfaceName = "android_javascript_plugin";
    public static final String JsInterface_function_onLoad = JsInterfaceName + ".onLoad();";
    public static final String JsInterface_function_open = JsInterfaceName + ".openWindows();";
    public static final String JsInterface_function_close = JsInterfaceName + ".closeWindows();";
    public static final String JSInterface_function_unReadMessageCount = JsInterfaceName + ".unReadMessageCount(obj.num);";
    public static final int SALESMARTY_UPLOAD_FILE_REQUEST = 99999;
}
