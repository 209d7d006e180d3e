/*
 * Shared-preference key names kept in one place, so every screen reads and writes user, provider
 * and upload settings under the same strings.
 */
package com.valnerio.helpdesk.application;

/**
 * The values are the stored keys themselves, so changing one leaves data saved under the old
 * string unread.
 */
public class EweiSharedPrefKey {
    //共享参数数据key
    public static final String EWEI_OEM_CONFIG = "oem_config";
    public static final String EWEI_USER_PWD = "user_pwd";
    public static final String EWEI_USER_NAME = "user_name";
    public static final String EWEI_USER_TOKEN = "user_token";
    public static final String EWEI_USER_INFO = "user_info";
    public static final String EWEI_USER_AUTH = "user_auth";
    public static final String EWEI_USER_ID = "user_id";
    public static final String EWEI_USER_CONFIG = "user_config";
    public static final String EWEI_ENGINEER_ID = "engineer_id";
    public static final String EWEI_PROVIDER_NAME = "provider_name";
    public static final String EWEI_PROVIDER_DOMAIN = "provider_domain";
    public static final String EWEI_PROVIDER_ID = "provider_id";
    public static final String EWEI_PROVIDER_SUBDOMAIN = "provider_subdomain";
    public static final String EWEI_PROVIDER_LOGO = "provider_logo";
    public static final String EWEI_PRODUCT_NAME = "product_name";
    public static final String EWEI_GLOBAL_SEARCH = "search_list";
    public static final String QINIU_TOKEN = "qiniu_token";
}
