/* Stand-in for a Baidu Push SDK internal type (bare, no registry serves the SDK): the listener that h and i report a result string to. */
package com.baidu.android.pushservice.e;

interface a {
    void b(int code, String result);

    void c(int code, String result);

    void d(int code, String result);
}
