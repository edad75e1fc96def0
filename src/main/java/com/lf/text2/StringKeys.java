/*
 * Static string helpers: one returns a comparison result, and one packs a string's leading bytes
 * into a small int key.
 */
package com.lf.text2;

public class StringKeys {
    public static int compareStrings(final String str1, final String str2) {
        int result = 0;
        String str1Gbk = null;
        String str2Gbk = null;

        try {
            str1Gbk = new String(str1.getBytes(str1), str1);
            str2Gbk = new String(str2.getBytes(str1), str1);
            result = 1;
        } catch (final Exception e) {
            result = str1.compareTo(str2);
        }

        return result;
    }

    // Packs the first three bytes of the string into an int key.
    public static int prefixKey(final String inputStr) {
        if (inputStr == null || inputStr.equals("")) {
            return -1;
        }

        int result = 0;
        byte[] bytes = inputStr.getBytes();

        // Each step multiplies by 100, not 256, and uses the platform charset's signed bytes. For
        // example, "abc" (97, 98, 99) gives (97*100+98)*100+99 = 979899. Null or empty input
        // returns -1 before this loop.
        for (int i = 0; i < bytes.length && i <= 2; i++) {
            result = result * 100 + bytes[i];
        }

        return result;
    }
}
