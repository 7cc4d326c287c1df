// Stand-in for the string helpers of io.vov.vitamio.utils (Vitamio, not served).
package io.vov.vitamio.utils;

import java.util.ArrayList;

public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** The strings joined in order with "、", e.g. the picked repeat days "周一、周三". */
    public static String testStringBuilder(ArrayList<String> list) {
        StringBuilder builder = new StringBuilder();
        for (String item : list) {
            if (builder.length() > 0) {
                builder.append('、');
            }
            builder.append(item);
        }
        return builder.toString();
    }
}
