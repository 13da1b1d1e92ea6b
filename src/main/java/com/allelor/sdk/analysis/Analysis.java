/*
 * Its only effect is one info entry in the log, tagged Analysis.
 */
package com.allelor.sdk.analysis;

import android.util.Log;

/**
 * 统计服务. No statistics service is linked into this SDK, so starting it only notes the start in the log.
 */
public class Analysis {
    public static void init() {
        Log.i("Analysis", "统计服务已启动");
    }
}
