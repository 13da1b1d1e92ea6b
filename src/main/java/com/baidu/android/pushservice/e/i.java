/*
 * Turns a reply code into local updates and a callback. On code 0 with a_4 set, it stores b and c
 * through e and the database helper; with a_4 unset, it passes c to e.a. Then it builds a result
 * string with flag -1 and hands it to d_3.d or d_3.b, chosen by a_4.
 */
package com.baidu.android.pushservice.e;

import java.util.HashMap;

class i implements l {
    final boolean a_4;
    final d e;
    final String b;
    final String c;
    final a d_3;

    i(final d owner, final boolean withUser, final String first, final String second, final a callback) {
        e = owner;
        this.a_4 = withUser;
        this.b = first;
        this.c = second;
        this.d_3 = callback;
    }

    @Override
    public void a(final int code, final HashMap<String, String> map) {
        String errorMsg;
        if ( code == 0 ) {
            if ( a_4 ) {
                e.d( b, c );
                com.baidu.android.pushservice.db.a.a().a( b, c );
                errorMsg = null;
            } else {
                e.a( null, c, false );
                errorMsg = null;
            }
        } else {
            errorMsg = map.get( "error_msg" );
        }
        if ( d_3 != null ) {
            String result = d.access$4400( e, code, null, c, b, null, errorMsg, -1 );

            if ( a_4 ) {
                d_3.d( code, result );
            } else {
                d_3.b( code, result );
            }
        }
    }
}
