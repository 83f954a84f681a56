package util;

public class StringUtils {
    /**
     * Returns the service address as AppConfig keeps it.
     */
    public static String getValue(String value) {
        return value;
    }
}
