/*
 * Holds fixed on/off switches as public static final booleans, all currently true, and offers one
 * method that renders every switch into a single string for logging.
 */
package com.dralanix.xdsplugin;

/**
 * Description: 全局性的配置开关定义
 */
public class GlobalConfig {
    // 释放版本
    public static final boolean IS_FORMAL_VERSION = true;
    // 导航是否使用gps定位
    public static final boolean NAVIGATE_BY_GPS = true;
    // 是否检查高德地图的隐私合规确认
    public static final boolean CHK_GAO_DE_PRIVACY = true;
    // 是否仅允许使用插件版本高德地图Key值
    public static final boolean ONLY_GAO_DE_PLUGIN_KEY = true;
    // 是否需要用户同意使用小迪助理的用户数据授权协议
    public static final boolean CHK_XDS_AGREEMENT = true;
    // 是否使用自定义的alpha字段
    public static final boolean USE_CUSTOM_ALPHA = true;
    // 是否要求严格检查跳转状态信息
    public static final boolean CHK_STATE_STRICT = true;
    // 是否使用小迪平台服务
    public static final boolean USE_XDS_CLOUD_SERVER = true;
    // 是否保存日志到文件
    public static final boolean ENABLE_FILE_LOG = true;
    // 是否加密保存本地日志
    public static final boolean ENCRYPT_LOG = true;
    // 是否关闭logcat输出
    public static final boolean DISABLE_LOGCAT = true;
    // 是否限制日志文件大小
    public static final boolean LIMIT_LOG_SIZE = true;

    /**
     * 获取配置情况
     * @return 表示配置详情的字符串
     */
    public static String getDebugInfo() {
        // Each flag is appended as name=value with a comma before every entry but the first, so
        // the result begins "NAVIGATE_BY_GPS=true,CHK_GAO_DE_PRIVACY=true" and lists
        // IS_FORMAL_VERSION seventh rather than in declaration order; a new flag appears here only
        // if a line is added for it.
        String info = "";
        info += ("NAVIGATE_BY_GPS=" + NAVIGATE_BY_GPS);
        info += (",CHK_GAO_DE_PRIVACY=" + CHK_GAO_DE_PRIVACY);
        info += (",ONLY_GAO_DE_PLUGIN_KEY=" + ONLY_GAO_DE_PLUGIN_KEY);
        info += (",CHK_XDS_AGREEMENT=" + CHK_XDS_AGREEMENT);
        info += (",USE_CUSTOM_ALPHA=" + USE_CUSTOM_ALPHA);
        info += (",CHK_STATE_STRICT=" + CHK_STATE_STRICT);
        info += ",IS_FORMAL_VERSION=" + IS_FORMAL_VERSION;
        info += ",USE_XDS_CLOUD_SERVER=" + USE_XDS_CLOUD_SERVER;
        info += (",ENABLE_FILE_LOG=" + ENABLE_FILE_LOG);
        info += (",ENCRYPT_LOG=" + ENCRYPT_LOG);
        info += (",DISABLE_LOGCAT=" + DISABLE_LOGCAT);
        info += (",LIMIT_LOG_SIZE=" + LIMIT_LOG_SIZE);
        return info;
    }
}
