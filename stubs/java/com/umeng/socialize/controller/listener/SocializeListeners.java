/*
 * Stand-in for the Umeng social SDK (no registry serves it): the share listener. The app's own
 * Share panel (com.jalneto.cbs.widget.share.Share) calls it: onStart when a platform is picked,
 * then onComplete with 200 when the platform's app took the share.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {
    public interface SnsPostListener {
        void onStart();

        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }
}
