/*
 * Implements ShareDialog.OnShareListener with empty callbacks, for callers that need no reaction.
 */
package com.telmerex.imusic.share;

import com.telmerex.imusic.share.weibo.ShareDialog;

/**
 * 微博分享回调 空
 */
 class NoOpShareListener implements ShareDialog.OnShareListener {
    @Override
    public void onShare(String content) {
    }

    @Override
    public void onDismiss() {
    }
}
