package cn.com.zennerio.noti;

/**
 * Constants describing data referenced for notifications.
 */
public class Constants {

    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
    public static final String NOTIFICATION_API_KEY = "NOTIFICATION_API_KEY";
    public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
    public static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";
    public static final String NOTIFICATION_URI = "NOTIFICATION_URI";
    public static final String NOTIFICATION_SIZE = "NOTIFICATION_SIZE";
    public static final String NOTIFICATION_USER = "NOTIFICATION_USER";
    public static final String NOTIFICATION_YUNID = "NOTIFICATION_YUNID";
    
    public static final String ACTION_SHOW_NOTIFICATION =
        "cn.com.zennerio.noti.SHOW_NOTIFICATION";
    public static final String ACTION_NOTIFICATION_CLICKED =
        "cn.com.zennerio.noti.NOTIFICATION_CLICKED";
    public static final String ACTION_NOTIFICATION_CLEARED =
        "cn.com.zennerio.noti.NOTIFICATION_CLEARED";

    public static final String SHARED_PREFERENCE_NAME =
        "cn.com.zennerio.market_preferences";
    
    
    public static final String XMPP_USERNAME = "authname";
    public static final String XMPP_PASSWORD = "authcode";
}
