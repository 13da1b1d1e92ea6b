/* Stand-in for a Baidu Push SDK internal type (bare, no registry serves the SDK): the key-value store that i writes to. */
package com.baidu.android.pushservice.db;

import java.util.HashMap;
import java.util.Map;

public class a {
    private static final a self = new a();
    private final Map<String, String> values = new HashMap<String, String>();

    public static a a() {
        return self;
    }

    /**
     * Values live only in this in-memory map for the life of the process; nothing here reads them
     * back.
     */
    public void a(String key, String value) {
        values.put(key, value);
    }
}
