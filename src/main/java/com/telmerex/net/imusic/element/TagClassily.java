/*
 * Plain holder of one tag's strings and a playing flag that starts false, with no JSON conversion.
 */
package com.telmerex.net.imusic.element;

public class TagClassily {
    public String pic_url;
    public String quantity;
    public String tag_name;
    public String tag_id;
    public String listen_count;
    public String resid;
    public boolean isplaying=false;
}
