package tv.freewheel.utils;

public class StringUtils {
    /** True for null and for strings of only white space. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
