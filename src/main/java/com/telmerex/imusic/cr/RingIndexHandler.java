/*
 * Handler whose handleMessage reads msg.what and takes no further action.
 */
package com.telmerex.imusic.cr;

import android.os.Handler;
import android.os.Message;

class RingIndexHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int what = msg.what;
    }

}
