/*
 * Shared string and int constants used across the app: homepage shortcut and tab keys, activity
 * request codes, intent extra keys, global search types, MIME strings, token error codes, push and
 * tag keys, custom field types and verification code kinds. The class holds no state; values are
 * read by other classes and compared by equality, so changing a value changes what those
 * comparisons match.
 */
package com.valnerio.helpdesk.constants;

public class CommonValue {

    public static final String HOMEPAGE_SHORTCUT_TYPE_TICKET = "ticket";
    public static final String HOMEPAGE_SHORTCUT_TYPE_CHAT = "chat";
    public static final String HOMEPAGE_SHORTCUT_TYPE_USER = "user";
    public static final String HOMEPAGE_SHORTCUT_TYPE_DASHBOARD = "dashboard";
    public static final String HOMEPAGE_SHORTCUT_TYPE_COMMUNITY = "community";

    /**
     * Every int request code here is distinct from the others and from the literal codes 3100 and
     * 3108 used in ClientManageActivity, because a result handler tells results apart only by this
     * number.
     */
    public static final int REQUEST_CODE_CAMERA = 410;
    public static final int REQUEST_CODE_PHOTO = 420;
    public static final int REQUEST_CODE_CAMERA_VIDEO = 430;
    public static final int REQUEST_CODE_VIDEO = 431;
    public static final int REQUEST_CODE_SCAN = 440;
    public static final int REQUEST_CODE_LOCATION = 450;
    public static final int REQUEST_CODE_FASTREPLY = 460;
    public static final int REQUEST_CODE_SUGGEST = 480; //注意 不能与其他requestCode重复
    /**
     * Out of numeric order after 480, but still distinct from every other code.
     */
    public static final int REQUEST_CODE_HELPDOC = 470;
    public static final int REQUEST_CODE_SIGNATURE = 490; //电子签名编辑 的 requestCode
    /**
     * 4100, 4110 and 4120 step by ten like the three-digit codes, leaving room between them.
     */
    public static final int REQUEST_CODE_PROPERTY = 4100;
    public static final int REQUEST_CODE_REVIEW  = 4110; //评论
    public static final int REQUEST_CODE_MERGE = 4120;  // 合并工单
    /**
     * These three are String values despite the prefix, so unlike the ints above they cannot be
     * passed as a request code.
     */
    public static final String REQUEST_CODE_VIDEO_INFO = "code_video";
    public static final String REQUEST_CODE_VIDEO_IS_BACK = "code_video_is_back";
    public static final String REQUEST_CODE_MERGE_INFO = "merge_info";

    /**
     * Key under which one of the three type values below is put; ClientManageActivity sends GROUP
     * or CLIENT under it.
     */
    public static final String GLOBAL_SEARCH_TYPE = "type";
    public static final String GLOBAL_SEARCH_KEY = "searchKey";
    /**
     * Equal to HOMEPAGE_SHORTCUT_TYPE_TICKET, so an equals check against either constant matches
     * the same string.
     */
    public static final String GLOBAL_SEARCH_TYPE_TICKET = "ticket";
    public static final String GLOBAL_SEARCH_TYPE_GROUP = "clientgroup";
    public static final String GLOBAL_SEARCH_TYPE_CLIENT = "client";

    public static final String BING_IS_FIRST_SHOW = "isFirstShowAccountAndProvider";

    public static final String APP_CUSTOMIZED_VERSION_EWEI = "publicVersion";
    public static final String APP_CUSTOMIZED_VERSION_SNEH = "sneh";
    public static final String APP_CUSTOMIZED_VERSION_YTONG = "ytong";

    /**
     * Standard type/subtype MIME strings, compared as exact text.
     */
    public static final String FILE_TYPE_IMAGE_PNG = "image/png";
    public static final String FILE_TYPE_IMAGE_JPEG = "image/jpeg";
    public static final String FILE_TYPE_VIDEO_MP4 = "video/mp4";
    public static final String FILE_TYPE_AUDIO_AMR = "audio/amr";

    /**
     * Three keys that together carry one location: latitude, longitude and address.
     */
    public static final String LOCATION_LATITUDE = "location_latitude";
    public static final String LOCATION_LONGITUDE = "location_longitude";
    public static final String LOCATION_ADDRESS = "location_address";

    /**
     * Keys for a view's type and title; the four TITLE_TYPE values are the title-bar modes.
     */
    public static final String HOMEPAGE_VIEW_TYPE = "viewType";
    public static final String HOMEPAGE_VIEW_TITLE = "viewTitle";
    public static final String TITLE_TYPE_ONLY = "only";
    public static final String TITLE_TYPE_MORE = "more";
    public static final String TITLE_TYPE_SET = "set";
    public static final String TITLE_TYPE_FINISH = "finish";

    /**
     * Matched as exact strings, so a reply whose code differs in case or spelling will not match
     * any of them.
     */
    public static final String TOKEN_TYPE_EXPIRED_TOKEN = "expired_token";           // token过期
    public static final String TOKEN_TYPE_TOKEN_EMPTY = "token_empty";               // token为空
    public static final String TOKEN_TYPE_INVALID_TOKEN = "invalid_token";           // token无效
    public static final String TOKEN_TYPE_AUTHORIZE_ERROR = "authorize_error";     // 授权错误
    public static final String TOKEN_TYPE_EXCEEDING_TOKEN = "exceeding_token";     // token超出限制

    /**
     * PUSH_INDEX_KEY names the entry; the four PUSH_INDEX_TYPE values are what it can hold, with
     * TYPE_NONE for no target.
     */
    public static final String PUSH_INDEX_KEY = "indexKey";
    public static final String PUSH_INDEX_TYPE_NONE = "type_none";
    public static final String PUSH_INDEX_TYPE_CHAT = "type_chat";
    public static final String PUSH_INDEX_TYPE_TICKET = "type_ticket";
    public static final String PUSH_INDEX_TYPE_NOTIFY = "type_notify";

    /**
     * All three tag types end in the same suffix and differ only in the entity they name.
     */
    public static final String TAG_TYPE_TICKET = "ticket_r_tag";
    public static final String TAG_TYPE_USER = "user_r_tag";
    public static final String TAG_TYPE_USER_GROUP = "user_group_r_tag";
    /**
     * Keys for attachment data and its delete and all-URL flags.
     */
    public static final String ATTACHMENT_INFO = "attachment_info";
    public static final String ATTACHMENT_IS_DELETE = "isDelete";
    public static final String ATTACHMENT_IS_ALL_URL = "is_all_url";

    /**
     * The four-letter text "null", not a Java null reference: a string equal to it is non-null, so
     * a null check and a check against this constant catch different cases.
     */
    public static final String TYPE_NULL = "null";

    // 首页标签的key值,请不要大胆更改.
    public static final String HOMEPAGE_TYPE_KEY_SERVICE_DESK = "service_desk";             //系统筛选; 工作台
    public static final String HOMEPAGE_TYPE_KEY_ENGINEER = "engineer";
    public static final String HOMEPAGE_TYPE_KEY_CHAT_NEW = "chat_new";                     //系统筛选; 服务台   新会话
    public static final String HOMEPAGE_TYPE_KEY_CHAT_OPEN = "chat_open";                   //系统筛选; 服务台   服务中
    public static final String HOMEPAGE_TYPE_KEY_CHAT_CLOSED = "chat_closed";               //系统筛选; 服务台   已完成
    public static final String HOMEPAGE_TYPE_KEY_USER_NEW = "user_new";                     //系统筛选; 客户台   新用户
    public static final String HOMEPAGE_TYPE_KEY_USER_ALL = "user_all";                     //系统筛选; 客户台   全部客户
    public static final String HOMEPAGE_TYPE_KEY_USER_GROUP = "user_group";                 //系统筛选; 客户台   客户分组
    public static final String HOMEPAGE_TYPE_KEY_USER_BLACKLIST = "user_blacklist";         //系统筛选; 客户台   黑名单

    // 自定义字段类型
    public static final String CUSTOMFIELD_TYPE_TEXT = "text";                              //单行文本
    /**
     * Values must match the field type strings they are compared with, so renaming one breaks that
     * field type.
     */
    public static final String CUSTOMFIELD_TYPE_TEXTAREA = "textarea";                      //多行文本
    public static final String CUSTOMFIELD_TYPE_NUMBER = "number";                          //整型数字
    public static final String CUSTOMFIELD_TYPE_OPTIONS = "options";                        //下拉框
    public static final String CUSTOMFIELD_TYPE_CHECKBOX = "checkbox";                      //复选框
    public static final String CUSTOMFIELD_TYPE_EMAIL = "email";                            //邮箱
    public static final String CUSTOMFIELD_TYPE_DECIMAL = "decimal";                        //小数
    public static final String CUSTOMFIELD_TYPE_URL = "url";                                //超链接
    public static final String CUSTOMFIELD_TYPE_DATE = "date";                              //日期
    public static final String CUSTOMFIELD_TYPE_DATE_TO_DATE = "date_to_date";              //起止日期
    public static final String CUSTOMFIELD_TYPE_DATE_TIME = "date_time";                    //日期时间
    public static final String CUSTOMFIELD_TYPE_CURRENCY = "currency";                      //货币
    public static final String CUSTOMFIELD_TYPE_PHONE = "phone";                            //电话号码
    public static final String CUSTOMFIELD_TYPE_IP = "ip";                                  //IP地址
    public static final String CUSTOMFIELD_TYPE_MOBILE_PHONE = "mobile_phone";              //手机号码
    public static final String CUSTOMFIELD_TYPE_CASCADE_OPTIONS = "cascade_options";        //级联选项
    public static final String CUSTOMFIELD_TYPE_MULTI_OPTIONS = "multi_options";
    public static final String CUSTOMFIELD_TYPE_REGEXP = "regexp";                          //正则

    /**
     * Consecutive ints from 0, one for each verification purpose.
     */
    public static final int VERIFICATION_CODE_REGISTER = 0;
    public static final int VERIFICATION_CODE_PASSWORD = 1;
    public static final int VERIFICATION_CODE_BINDING = 2;
}
