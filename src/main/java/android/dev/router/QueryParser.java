/*
 * Converts query strings to primitives, returning zero instead of throwing when the text is null
 * or malformed.
 */
package android.dev.router;

public final class QueryParser {

    /**
     * Null, non-numeric or out-of-range text such as "3000000000" yields 0, so callers cannot tell
     * a failure from a real zero.
     */
    public static int parseInt(String val) {
        try {
            return Integer.parseInt(val);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Takes only the first character, so "abc" gives 'a'; null or empty text gives the char 0.
     */
    public static char parseChar(String val) {
        try {
            return val.charAt(0);
        } catch (Exception e) {
            return 0;
        }
    }

    public static long parseLong(String val) {
        try {
            return Long.parseLong(val);
        } catch (Exception e) {
            return 0;
        }
    }

    public static float parseFloat(String val) {
        try {
            return Float.parseFloat(val);
        } catch (Exception e) {
            return 0;
        }
    }

    public static double parseDouble(String val) {
        try {
            return Double.parseDouble(val);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Out-of-range input such as "200" falls outside the byte range and returns 0.
     */
    public static byte parseByte(String val) {
        try {
            return Byte.parseByte(val);
        } catch (Exception e) {
            return 0;
        }
    }

    public static short parseShort(String val) {
        try {
            return Short.parseShort(val);
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * No try is needed: Boolean.parseBoolean never throws and is true only for "true" ignoring
     * case, so null gives false.
     */
    public static boolean parseBoolean(String val) {
        return Boolean.parseBoolean(val);
    }

}
