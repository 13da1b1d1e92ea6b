/*
 * Handles a reply code and string map. A null map is ignored; otherwise it reads the channel and
 * user ids, reports the outcome through b.c when that is set, and on code 0 updates b.i.
 */
package com.baidu.android.pushservice.e;

import java.util.HashMap;

class h implements l {
    final c a;
    final g b;

    h(final g owner, final c info) {
        b = owner;
        a = info;
    }

    @Override
    public void a(final int code, final HashMap<String, String> map) {
        if ( null == map ) {
            return;
        }
        final String channelId = map.get( "channel_id" );
        final String userId = map.get( "user_id" );

        String errorMsg;
        boolean enabled;
        int status;
        // On code 0, b.i.a(b.a_4, a) runs before the report is built; the report flag is 0 when
        // a.g() and b.b both hold, else 1.
        if ( code == 0 ) {
            errorMsg = null;
            status = code;
            b.i.a( b.a_4, a );
            enabled = a.g() && b.b;
        } else {
            errorMsg = map.get( "error_msg" );
            status = code;
            enabled = a.g() && b.b;
        }

        if ( b.c != null ) {
            b.c.c( status, d.access$4400( b.i, status, channelId, b.d_3, b.e, userId, errorMsg, enabled ? 0 : 1 ) );
        }

        if ( status == 0 ) {
            b.i.a( enabled, b.a_4, a );
        }
    }
}
