/*
 * Holds a lenient Base64 decoder for text that comes from web pages.
 */
package com.quadavio.webportal.utils;

import android.util.Base64;

public class FormatUtils {

    /**
     * Decodes Base64 from a page: a "data:...;base64," prefix, white space, URL-safe letters and
     * missing padding are all accepted. Text that is not Base64 gives an empty array.
     */
    public static byte[] safeBase64Decode(String base64) {
        if (base64 == null) {
            return new byte[0];
        }
        String data = base64;
        int comma = data.indexOf(',');
        // Only text that starts with data: and contains a comma is cut, keeping everything after
        // the first comma. Any other text is decoded whole.
        if (data.startsWith("data:") && comma >= 0) {
            data = data.substring(comma + 1);
        }
        // Whitespace is stripped, and the URL-safe '-' and '_' become '+' and '/', so both
        // alphabets decode the same way.
        data = data.replaceAll("\\s", "").replace('-', '+').replace('_', '/');
        // Pads the length to a multiple of four. For example, a 6-character string gets two '='
        // and becomes 8 characters.
        while (data.length() % 4 != 0) {
            data += "=";
        }
        try {
            return Base64.decode(data, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}
