/*
 * Push set-up helpers: getMetaValue forwards to the SDK's general Utils, and getTagsList splits a
 * tag string.
 */
package com.allelor.sdk.push;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Utils {
    public static String getMetaValue(Context context, String key) {
        return com.allelor.sdk.utils.Utils.getMetaValue(context, key);
    }

    /**
     * The tags of a comma-separated string, trimmed, without empty ones.
     */
    public static List<String> getTagsList(String tags) {
        List<String> list = new ArrayList<String>();
        if (tags == null) return list;
        // E.g. " a, ,b," gives [a, b]: blank pieces are skipped and split drops the trailing empty
        // one.
        for (String tag : tags.split(",")) {
            if (tag.trim().length() > 0) list.add(tag.trim());
        }
        return list;
    }
}
