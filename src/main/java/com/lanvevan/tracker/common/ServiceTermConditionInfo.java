package com.lanvevan.tracker.common;

/**
 * 服务条款
 * <p>
 * 每个版本(Constants.Config.STORE_FOLDER)的App可以带自己的服务条款页面: 登录页显示条款链接,
 * 用户勾选同意后才能登录. 地址为空表示本版本没有需要用户同意的条款.
 */
public class ServiceTermConditionInfo {

    /**
     * 本版本的服务条款页面地址: 平台服务器上的条款页面, 与其他平台地址一样由Constants.Config.SERVER构成
     */
    private static final String APP_TERM_LINK = Constants.Config.SERVER + "/terms.html";

    public static String getAppTermLink() {
        return APP_TERM_LINK;
    }
}
