package cn.com.zennerio.noti;

/**
 * Log utilities.
 */
public class LogUtil {

    public static String makeLogTag(Class cls) {
        return "DownService" + cls.getSimpleName();
    }
}
