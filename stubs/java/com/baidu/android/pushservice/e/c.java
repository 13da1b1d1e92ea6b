/* Stand-in for a Baidu Push SDK internal type (bare, no registry serves the SDK): the bind request info that h reads. */
package com.baidu.android.pushservice.e;

abstract class c {
    abstract boolean g();
}
