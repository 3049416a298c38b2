/*
 * Bundles sixteen integer flags and a long content id for one resource, and converts them to and
 * from a flat JSON object. Every key that toJSON writes is read back by fromJSON under the
 * identical name, so a round trip restores all seventeen fields.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Flag implements JSONAble {
    /** 彩铃标志 */
    public int crFlag;
    /** 下载标志 */
    public int downFlag;
    /** 听彩铃标志 */
    public int crListenFlag;
    /** 听歌标志 */
    public int listenFlag;
    public int zlListenFlag;
    public int priceFlag;
    public int listenPriceFlag;
    /** 我喜欢标志 */
    public int favoriteFlag;
    /** MV视频标志 */
    public int mvFlag;
    /** HQ高品质标志 */
    public int hqFlag;
    /** SQ无损标志 */
    public int sqFlag;
    public int surpassFlag;
    /** 过期标志 */
    public int overdueFlag;
    public int type;
    /** 广告标志 */
    public int advertiseFlag;
    /** 电台标志 */
    public int soundRaidoFlag;

    /** 内容id */
    public long contentId;

    /**
     * All keys are put unconditionally, zero values included; the key strings, such as
     * soundRaidoFlag, must stay spelled exactly as fromJSON reads them.
     */
    @Override
    public JSONObject toJSON(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.put("crFlag", crFlag);
            json.put("downFlag", downFlag);
            json.put("crListenFlag", crListenFlag);
            json.put("listenFlag", listenFlag);
            json.put("zlListenFlag", zlListenFlag);
            json.put("priceFlag", priceFlag);
            json.put("listenPriceFlag", listenPriceFlag);
            json.put("favoriteFlag", favoriteFlag);
            json.put("mvFlag", mvFlag);
            json.put("hqFlag", hqFlag);
            json.put("sqFlag", sqFlag);
            json.put("surpassFlag", surpassFlag);
            json.put("overdueFlag", overdueFlag);
            json.put("type", type);
            json.put("advertiseFlag", advertiseFlag);
            json.put("soundRaidoFlag", soundRaidoFlag);
            json.put("contentId", contentId);
        } catch (JSONException e) {
            // On a JSONException the remaining keys are skipped and the partly filled object is
            // still returned.
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void fromJSON(JSONObject json) {
        // A missing key sets its field to 0, erasing any earlier value; a null object keeps every
        // field unchanged.
        if (json != null) {
            crFlag = JSONUtil.getInt(json, "crFlag", 0);
            downFlag = JSONUtil.getInt(json, "downFlag", 0);
            crListenFlag = JSONUtil.getInt(json, "crListenFlag", 0);
            listenFlag = JSONUtil.getInt(json, "listenFlag", 0);
            zlListenFlag = JSONUtil.getInt(json, "zlListenFlag", 0);
            priceFlag = JSONUtil.getInt(json, "priceFlag", 0);
            listenPriceFlag = JSONUtil.getInt(json, "listenPriceFlag", 0);
            favoriteFlag = JSONUtil.getInt(json, "favoriteFlag", 0);
            mvFlag = JSONUtil.getInt(json, "mvFlag", 0);
            hqFlag = JSONUtil.getInt(json, "hqFlag", 0);
            sqFlag = JSONUtil.getInt(json, "sqFlag", 0);
            surpassFlag = JSONUtil.getInt(json, "surpassFlag", 0);
            overdueFlag = JSONUtil.getInt(json, "overdueFlag", 0);
            type = JSONUtil.getInt(json, "type", 0);
            advertiseFlag = JSONUtil.getInt(json, "advertiseFlag", 0);
            soundRaidoFlag = JSONUtil.getInt(json, "soundRaidoFlag", 0);
            // contentId is read with getLong, so ids above 2147483647 are kept whole.
            contentId = JSONUtil.getLong(json, "contentId", 0);
        }
    }
}
