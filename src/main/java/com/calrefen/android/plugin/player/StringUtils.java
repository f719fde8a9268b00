package com.calrefen.android.plugin.player;

/**
 * Url helpers of the player. A local path is a "file://" url or an absolute file path.
 */
final class StringUtils {
    private static final String FILE_SCHEME = "file://";

    private StringUtils() {
    }

    /** The last path segment, for logs; "null" for no url. */
    static String shortName(String url) {
        if (url == null) {
            return "null";
        }
        int end = url.length();
        int q = url.indexOf('?');
        if (q >= 0) {
            end = q;
        }
        int slash = url.lastIndexOf('/', end - 1);
        return url.substring(slash + 1, end);
    }

    static boolean isLocalPath(String url) {
        return (url != null) && (url.startsWith(FILE_SCHEME) || url.startsWith("/"));
    }

    static String toLocalPath(String url) {
        if ((url != null) && url.startsWith(FILE_SCHEME)) {
            return url.substring(FILE_SCHEME.length());
        }
        return url;
    }
}
