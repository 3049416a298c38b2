/*
 * The three lifecycle methods share their activity counterparts' names, and PlayModelChange passes
 * the PlayModel that applies after a song change.
 */
package com.telmerex.imusic.controller.base;

import com.telmerex.imusic.model.PlayModel;

/**
 * A page of the full player (PlayerActivity), told of the activity's life and of each song change.
 */
public interface PlayerPageBase {
    void onResume();

    void onPause();

    void onDestroy();

    void PlayModelChange(PlayModel playModel);
}
