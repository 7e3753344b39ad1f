package com.obvelio.fundo;

import android.text.TextUtils;

public class VersionUtils {
    /**
     * Unpacks parseVersionCode: bits 16-23, 8-15 and 0-7, so 0x010203 gives "v1.2.3". Higher bits
     * are ignored, and -1 means no version.
     */
    public static String formatVersion(int version) {
        if (version == -1) return "";

        int vMajor = (version >> 16) & 0xFF;
        int vMinor = (version >> 8) & 0xFF;
        int vPatch = version & 0xFF;
        return "v" + vMajor + "." + vMinor + "." + vPatch;
    }

    /**
     * 版本格式转换，支持格式 "?v1.2.3"
     * @param version 版本号字符串
     * @return 解析出的版本号；为空或无法解析时返回 -1
     */
    public static int parseVersion(String version) {
        if (TextUtils.isEmpty(version)) return -1;
        return parseVersionCode(version);
    }

    /**
     * Converts a version string into a compact integer representation.
     * Extracts all integer components from the version string and packs them
     * into a single integer, 8 bits each.
     * <p>
     * Examples:
     * <ul>
     *   <li>"v1.2.3" -> 0x00010203</li>
     *   <li>"1.2" -> 0x00000102</li>
     * </ul>
     *
     * @param version the version string to convert
     * @return the packed version code, or -1 if no valid version components found
     */
    public static int parseVersionCode(String version) {
        // Only the low 8 bits of later segments are kept. The first segment keeps its full value
        // and is shifted left, so with four or more segments earlier values shift out of the int.
        Integer versionCode = null;
        final int[] indexes = new int[2];
        Integer part;
        while ((part = parseVersionSegment(version, indexes)) != null) {
            if (versionCode == null) {
                // first part
                versionCode = part;
            } else {
                // other parts
                versionCode = (0xFF & part) | (versionCode << 8);
            }
            // indexes are relative to the current string, so each pass scans what remains from its
            // own start.
            version = version.substring(indexes[1]); // remove handled
        }
        if (versionCode == null) return -1; // no correct version, so set to invalid
        return versionCode;
    }

    // result receives [inclusiveStart, exclusiveEnd) of the digit run, relative to start of input string.
    private static Integer parseVersionSegment(String str, int[] result) {
        result[0] = result[1] = -1;
        if (str == null || str.isEmpty()) {
            return null;
        }
        Integer value = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isDigit(c)) {
                if (result[0] == -1) result[0] = i;// first digit char pos
                value = (value * 10 + Character.digit(c, 10));
            } else {
                if (result[0] != -1) {
                    // after digit char
                    result[1] = i;
                    break;
                }
            }
        }
        if (result[0] == -1) {
            // no found version
            result[0] = str.length();
            result[1] = result[0];
        } else if (result[1] < result[0]) {
            // digits run to the end of the string
            result[1] = str.length();
        }
        return (result[1] == result[0] ? null : value);
    }

    /**
     * Null sorts before empty, and empty before non-empty. A leading "v" is ignored in any case.
     * The result is a signed difference, not only -1, 0 or 1.
     */
    public static int compareVersions(String version1, String version2) {
        if (version1 == null && version2 == null) return 0;
        if (version1 == null) return -1;
        if (version2 == null) return 1;

        if (version1.isEmpty() && version2.isEmpty()) return 0;
        if (version1.isEmpty()) return -1;
        if (version2.isEmpty()) return 1;

        String v1 = version1.trim().toLowerCase();
        String v2 = version2.trim().toLowerCase();

        if (v1.isEmpty() && v2.isEmpty()) return 0;
        if (v1.isEmpty()) return -1;
        if (v2.isEmpty()) return 1;

        if (v1.startsWith("v")) {
            v1 = v1.substring(1);
        }

        if (v2.startsWith("v")) {
            v2 = v2.substring(1);
        }

        if (v1.isEmpty() && v2.isEmpty()) return 0;
        if (v1.isEmpty()) return -1;
        if (v2.isEmpty()) return 1;

        // Limit -1 keeps trailing empty parts, so "1." has two parts and the empty one counts as
        // 0.
        String[] parts1 = v1.split("\\.", -1);
        String[] parts2 = v2.split("\\.", -1);

        int minLength = Math.min(parts1.length, parts2.length);

        for (int i = 0; i < minLength; i++) {
            if (parts1[i].isEmpty()) parts1[i] = "0";
            if (parts2[i].isEmpty()) parts2[i] = "0";

            int result;
            try {
                long num1 = Long.parseLong(parts1[i]);
                long num2 = Long.parseLong(parts2[i]);

                // The difference is clamped so its sign survives the int cast.
                long diff = num1 - num2;
                if (diff < Integer.MIN_VALUE) {
                    result = Integer.MIN_VALUE;
                } else if (diff > Integer.MAX_VALUE) {
                    result = Integer.MAX_VALUE;
                } else {
                    result = (int) diff;
                }
            } catch (Throwable t) {
                // Non-numeric segments fall back to string order.
                result = parts1[i].compareTo(parts2[i]);
            }

            if (result != 0) return result;
        }

        // When all shared segments are equal, more segments wins: "1.2.0" > "1.2".
        if (parts1.length < parts2.length) return -1;
        if (parts1.length > parts2.length) return 1;
        return 0;
    }
}
