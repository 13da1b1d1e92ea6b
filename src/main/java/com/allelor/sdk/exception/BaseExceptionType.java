/*
 * Maps integer exception ids to display names in one static table that a static block fills with
 * the SDK's ids. A subclass or a new instance adds more, and getName looks them up.
 */
package com.allelor.sdk.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * Exception ids and their names. The SDK's own ids are here; an app adds its own with addException.
 */
public class BaseExceptionType {
    private static Map<Integer, String> names = new HashMap<Integer, String>();

    static {
        addException(10002, "数据解析异常");
        addException(10007, "网络异常");
        addException(10008, "登录已过期");
    }

    public BaseExceptionType(int value, String name) {
        addException(value, name);
    }

    protected static void addException(int value, String name) {
        // A repeated id replaces the earlier name.
        names.put(value, name);
    }

    /**
     * The name of the id, or "未知异常" for an id nobody added.
     */
    public static String getName(int value) {
        String name = names.get(value);
        return name != null ? name : "未知异常";
    }
}
