/*
 * Contract of five method names, each overloaded to take a tag and a message with or without a
 * Throwable and to return an int; implementations decide what is done with them.
 */
package com.allelor.sdk.widget.photoview.log;

public interface Logger {

    int v(String tag, String message);

    int v(String tag, String message, Throwable throwable);

    int i(String tag, String message);

    int i(String tag, String message, Throwable throwable);

    int d(String tag, String message);

    int d(String tag, String message, Throwable throwable);

    int w(String tag, String message);

    int w(String tag, String message, Throwable throwable);

    int e(String tag, String message);

    int e(String tag, String message, Throwable throwable);

}
