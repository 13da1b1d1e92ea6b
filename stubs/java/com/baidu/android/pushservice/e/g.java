/* Stand-in for a Baidu Push SDK internal type (bare, no registry serves the SDK): the bind request whose fields h reads. */
package com.baidu.android.pushservice.e;

abstract class g {
    boolean b;
    d i;
    String a_4;
    String d_3;
    String e;
    a c;
}
