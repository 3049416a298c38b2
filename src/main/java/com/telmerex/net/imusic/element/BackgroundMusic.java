/*
 * Holds one background music entry as plain string fields plus a local isPlaying flag with its
 * getter and setter, and supports Java serialization.
 */
package com.telmerex.net.imusic.element;

import java.io.Serializable;

public class BackgroundMusic implements Serializable {
    public String bgMusicNo;
    public String bgMusicName;
    public String status;
    public String bgMusicUrl;
    public String createdTime;
    public String bgMusicFileFormatNo;
    public String bgMusicFileName;

    public boolean isPlaying = false;

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }
}
