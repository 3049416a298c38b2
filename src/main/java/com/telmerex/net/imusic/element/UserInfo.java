/*
 * Holds a user's account, profile, verification, sign-in and coin data plus a list of badges,
 * converted to and from org.json through the JSONAble pair. toJSON writes each field under its own
 * name and the badges as an array of each Badge's JSON, and fromJSON reads the same keys back
 * through JSONUtil. The fallbacks passed differ by group: empty strings for most profile text,
 * null for images, registration time and location, 0 for codes and ids, and -1 for the coin and
 * sign-in counters.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 *
 */
public class UserInfo  implements JSONAble{

    /**
     * 类型：0为未登录，1为已登录，2为移动默认，3为认证用户，4为移动测试号码,5 注册未激活用户
     */
    public Integer type;

    /**
     * 昵称
     */
    public String nickName;

    /**
     * 手机号
     */
    public String mobile;

    /**
     * 用户编号
     */
    public Long userId;

    /**
     * 账号
     */
    public String userAccount;

    /**
     * 性別 0：保密，1：男，2：女
     */
    public String gender;

    /**
     * 年龄
     */
    public Integer age;

    /**
     * 等级
     */
    public String level;

    /**
     * 会员
     */
    public Integer member;

    /**
     * 资料填写百分比
     */
    public String completePercent;

    /**
     * 登录账号id
     */
    public Long loginAccountId;

    /**
     * 出生日期
     */
    public String birthday;

    /**
     * 电子邮件地址
     */
    public String email;

    /**
     * 邮箱认证状态 0为未认证已，1为认证。
     */
    public Integer emailVerify;

    /**
     * 手机号验证状态;0为未认证，1为激活认证。
     */
    public Integer mobileVerify;

    /**
     * 头像
     */
    public String headImage;

    /**
     * 大头像
     */
    public String bigHeadImage;

    /**
     * 注册时间
     */
    public String registerTime;

    /**
     * 金币数
     */
    public long coinCount;

    /**
     * 签到天数
     */
    public int signinDays;

    /**
     * 是否已经签到1已经签到，0 未签到
     */
    public int isSignin;

    /**
     * 彩铃平台ID号如未知则为-1
     */
    public int mobileSource;

    /**
     * 奖励金币数如未知则为-1
     */
    public int signinCoinCount;

    /**
     * 资产
     */
    public String core;

    /**
     * 省份
     */
    public String province;

    /**
     * 城市
     */
    public String city;

    /**
     * 会员ID
     */
    public String memberId;

    /**
     * 徽章
     */
    public List<Badge> badges;

    /**
     * Fills the given object or a new one. Null String or boxed fields are dropped by put, while
     * the primitive counters and badges, an empty array when the list is null, are always written.
     */
    public JSONObject toJSON(JSONObject obj) {
        if (obj == null) {
            obj = new JSONObject();
        }
        try {
            obj.put("type", type);
            obj.put("nickName", nickName);
            obj.put("mobile", mobile);
            obj.put("userId", userId);
            obj.put("userAccount", userAccount);
            obj.put("gender", gender);
            obj.put("age", age);
            obj.put("level", level);
            obj.put("member", member);
            obj.put("loginAccountId", loginAccountId);
            obj.put("birthday", birthday);
            obj.put("email", email);
            obj.put("emailVerify", emailVerify);
            obj.put("mobileVerify", mobileVerify);
            obj.put("headImage", headImage);
            obj.put("bigHeadImage", bigHeadImage);
            obj.put("registerTime", registerTime);
            obj.put("completePercent", completePercent);
            obj.put("coinCount", coinCount);
            obj.put("signinDays", signinDays);
            obj.put("isSignin", isSignin);
            obj.put("signinCoinCount", signinCoinCount);
            obj.put("mobileSource", mobileSource);
            obj.put("province", province);
            obj.put("city", city);
            obj.put("memberId", memberId);

            JSONArray _badges = new JSONArray();
            if (badges != null) {
                Iterator it = this.badges.iterator();
                while (it.hasNext()) {
                    Badge _badge = (Badge) it.next();
                    _badges.put(_badge.toJSON(null));
                }
            }
            obj.put("badges", _badges);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * A null argument leaves all fields unchanged.
     */
    public void fromJSON(JSONObject obj) {
        if (obj != null) {
            this.type = JSONUtil.getInt(obj, "type", 0);
            // Most profile text fields pass an empty string as the fallback, unlike headImage,
            // registerTime and the location fields below, which pass null.
            this.nickName = JSONUtil.getString(obj, "nickName", "");
            this.mobile = JSONUtil.getString(obj, "mobile", "");
            // Ids and status codes pass 0 or 0L; for type, 0 is the not-logged-in code listed
            // above.
            this.userId = JSONUtil.getLong(obj, "userId", 0L);
            this.userAccount = JSONUtil.getString(obj, "userAccount", "");
            this.gender = JSONUtil.getString(obj, "gender", "");
            this.age = JSONUtil.getInt(obj, "age", 0);
            this.level = JSONUtil.getString(obj, "level", "");
            this.member = JSONUtil.getInt(obj, "member", 0);
            this.completePercent = JSONUtil.getString(obj, "completePercent", "");
            this.loginAccountId = JSONUtil.getLong(obj, "loginAccountId", 0L);
            this.birthday = JSONUtil.getString(obj, "birthday", "");
            this.email = JSONUtil.getString(obj, "email", "");
            this.emailVerify = JSONUtil.getInt(obj, "emailVerify", 0);
            this.mobileVerify = JSONUtil.getInt(obj, "mobileVerify", 0);
            this.headImage = JSONUtil.getString(obj, "headImage", null);
            this.bigHeadImage = JSONUtil.getString(obj, "bigHeadImage", null);
            this.registerTime = JSONUtil.getString(obj, "registerTime", null);
            // Counters pass -1, matching the -1 that the field comments give as unknown for
            // mobileSource and signinCoinCount; isSignin can therefore hold -1 as well as 0 and 1.
            this.coinCount = JSONUtil.getLong(obj, "coinCount", -1L);
            this.signinDays = JSONUtil.getInt(obj, "signinDays", -1);
            this.isSignin = JSONUtil.getInt(obj, "isSignin", -1);
            this.signinCoinCount = JSONUtil.getInt(obj, "signinCoinCount", -1);
            this.mobileSource = JSONUtil.getInt(obj, "mobileSource", -1);
            this.province = JSONUtil.getString(obj, "province", null);
            this.city = JSONUtil.getString(obj, "city", null);
            this.memberId = JSONUtil.getString(obj, "memberId", null);

            // 徽章
            JSONArray _badgeArr = JSONUtil.getJSONArray(obj, "badges");
            // badges is replaced only when the array is present; otherwise the previous list
            // stays.
            if (_badgeArr != null) {
                this.badges = new ArrayList<Badge>();
                for (int i = 0; i < _badgeArr.length(); i++) {
                    Badge _badge = new Badge();
                    try {
                        _badge.fromJSON((JSONObject) _badgeArr.get(i));
                        // The add sits inside the try, so a badge whose element fails to read is
                        // left out and the loop goes on, e.g. a bad element at index 1 of three
                        // leaves two badges.
                        this.badges.add(_badge);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
