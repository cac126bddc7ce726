package com.garsalin.common.util;

import java.util.ArrayList;
import java.util.List;

public class StringHelper {

    /**
     * Splits a meal column, where every item ends with '|' ("Oats|Milk|"), into its items. Empty
     * items are skipped and text after the last '|' counts as an item too; null gives an empty list.
     */
    public static List<String> replaceBreaks(String text) {
        List<String> items = new ArrayList<String>();
        if (text == null) {
            return items;
        }
        // split drops trailing empty strings, and the length check drops the other empty ones.
        // Example: "|A||B|" gives [A, B].
        for (String item : text.split("\\|")) {
            if (item.length() > 0) {
                items.add(item);
            }
        }
        return items;
    }
}
