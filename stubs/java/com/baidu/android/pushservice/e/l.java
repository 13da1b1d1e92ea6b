/* Stand-in for a Baidu Push SDK internal type (bare, no registry serves the SDK): the result callback that the app's h and i implement. */
package com.baidu.android.pushservice.e;

import java.util.HashMap;

interface l {
    void a(int code, HashMap<String, String> map);
}
