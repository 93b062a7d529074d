/*
 * Keeps the signed-in user's profile as separate keys in the store returned by
 * SharedPreferencesUtil.getInstance(context), which every method fetches again on each call. Login
 * state depends only on whether "user_uid" holds a non-empty string. setUser copies the non-empty
 * fields of a User's response into these keys, getUser rebuilds a User from them, removeUser
 * deletes them, and logout overwrites only the uid, sid and "user" keys with null. Setters,
 * getters, setUser, getUser and removeUser all repeat the same key literals, so renaming a key
 * means changing every place that uses it.
 */
package com.bridania.uu.fitness.util;

import android.content.Context;
import android.text.TextUtils;

import com.bridania.uu.fitness.bean.User;

public class UserUtil {

    /*
     * 检测用户是否登录
     *
     * @param context
     * @return (-1)为没有登录
     */
    public static int checkUserIsLogin(Context context) {
        // 从本地SP读取用户uid
        String uid = SharedPreferencesUtil.getInstance(context)
                .getString("user_uid");

        // 判断用户是否登录 uid
        if (!TextUtils.isEmpty(uid)) {
            // TextUtils.isEmpty treats both null and "" as empty, so a missing or blanked uid
            // gives -1, while any other string gives 0, even whitespace.
            return 0;
        }
        return -1;
    }

    /**
     * 取得用户的uid
     *
     * @param context
     * @return
     */
    public static String getUserUid(Context context) {
        // Returns the stored value without the emptiness check that checkUserIsLogin applies, so
        // callers must handle an absent uid themselves.
        return SharedPreferencesUtil.getInstance(context).getString("user_uid");
    }

    /**
     * 取得用户的sid
     *
     * @param context
     * @return
     */
    public static String getUserSid(Context context) {
        return SharedPreferencesUtil.getInstance(context).getString("user_sid");
    }

    /**
     * 取得用户的昵称
     *
     * @param context
     * @return
     */
    public static String getUserNick(Context context) {
        return SharedPreferencesUtil.getInstance(context).getString(
                "user_nick");
    }

    /**
     * 取得用户的有效期
     *
     * @param context
     * @return
     */
    public static long getValidTime(Context context) {
        // What comes back for an unset "valid_time" is decided by SharedPreferencesUtil.getLong,
        // not here.
        return SharedPreferencesUtil.getInstance(context)
                .getLong("valid_time");
    }

    /**
     * 取得用户的头像
     *
     * @param context
     * @return
     */
    public static String getUserAvatar(Context context) {
        return SharedPreferencesUtil.getInstance(context).getString(
                "user_avatar");
    }

    /**
     * 设置用户的uid
     *
     * @param context
     * @param uid
     */
    public static void setUserUid(Context context, String uid) {
        SharedPreferencesUtil.getInstance(context).putString("user_uid", uid);
    }

    /**
     * 设置用户的sid
     *
     * @param context
     * @param sid
     */
    public static void setUserSid(Context context, String sid) {
        SharedPreferencesUtil.getInstance(context).putString("user_sid", sid);
    }

    /**
     * 设置用户的昵称
     *
     * @param context
     * @param nick
     */
    public static void setUserNick(Context context, String nick) {
        SharedPreferencesUtil.getInstance(context).putString("user_nick", nick);
    }

    /**
     * 设置用户的头像
     *
     * @param context
     * @param avatar
     */
    public static void setUserAvatar(Context context, String avatar) {
        SharedPreferencesUtil.getInstance(context).putString("user_avatar",
                avatar);
    }

    /**
     * 设置用户形体
     *
     * @param context
     * @param shpe
     */
    public static void setUserShape(Context context, String shpe) {
        // The "user_shape" key is also read by getUserShape and getUser, and deleted by
        // removeUser.
        SharedPreferencesUtil.getInstance(context).putString("user_shape",
                shpe);
    }

    /**
     * 取得用户形体
     *
     * @param context
     * @return
     */

    public static String getUserShape(Context context) {
        return SharedPreferencesUtil.getInstance(context).getString(
                "user_shape");
    }

    /**
     * 设置用户等级
     *
     * @param context
     * @param level
     */
    public static void setUserLevel(Context context, String level) {
        // The level is stored as text, so getUserLevel returns it exactly as it was passed in,
        // with no numeric conversion.
        SharedPreferencesUtil.getInstance(context).putString("user_level",
                level);
    }

    /**
     * 设置用户手机号
     *
     * @param context
     * @param mobile
     */
    public static void setUserMobile(Context context, String mobile) {
        SharedPreferencesUtil.getInstance(context).putString("user_mobile",
                mobile);
    }

    /**
     * 取得用户手机号
     *
     * @param context
     * @return
     */

    public static String getUserMobile(Context context) {
        return SharedPreferencesUtil.getInstance(context).getString(
                "user_mobile");
    }

    /**
     * 取得用户等级
     *
     * @param context
     * @return
     */
    public static String getUserLevel(Context context) {
        return SharedPreferencesUtil.getInstance(context).getString("user_level");
    }

    /**
     * 设置用户的有效期
     *
     * @param context
     * @param validtime
     */
    public static void setValidTime(Context context, long validtime) {
        // setUser calls this only when the response's validtime is positive.
        SharedPreferencesUtil.getInstance(context).putLong("valid_time",
                validtime);
    }

    /**
     * 保存用户信息
     *
     * @param context
     * @param user
     */
    public static void setUser(Context context, User user) {
        // Each field is written only when it is non-empty, so a partial response never clears
        // earlier values: a response with uid "a" and an empty nick updates the uid and keeps the
        // old nick. user and user.response must be non-null, or the first access throws
        // NullPointerException.
        if (!TextUtils.isEmpty(user.response.uid)) {
            setUserUid(context, user.response.uid);
        }
        if (!TextUtils.isEmpty(user.response.sid)) {
            setUserSid(context, user.response.sid);
        }
        if (!TextUtils.isEmpty(user.response.mobile)) {
            setUserMobile(context, user.response.mobile);
        }
        if (!TextUtils.isEmpty(user.response.avatar)) {
            setUserAvatar(context, user.response.avatar);
        }
        if (!TextUtils.isEmpty(user.response.nick)) {
            setUserNick(context, user.response.nick);
        }
        // A zero or negative validtime is skipped, so the previously stored expiry remains.
        if (user.response.validtime > 0) {
            setValidTime(context, user.response.validtime);
        }
        if (!TextUtils.isEmpty(user.response.age)) {
            // Age and gender have no setter methods; their literal keys must match those in
            // getUser and removeUser.
            SharedPreferencesUtil.getInstance(context).putString("user_age",
                    user.response.age);
        }
        if (!TextUtils.isEmpty(user.response.shape)) {
            setUserShape(context, user.response.shape);
        }
        if (!TextUtils.isEmpty(user.response.level)) {
            setUserLevel(context, user.response.level);
        }
        if (!TextUtils.isEmpty(user.response.gender)) {
            SharedPreferencesUtil.getInstance(context).putString(
                    "user_gender",
                    user.response.gender);
        }
    }

    /**
     * 移除用户信息
     *
     * @param context
     */
    public static void removeUser(Context context) {
        // These calls delete each of the ten keys that setUser can write, including "valid_time".
        SharedPreferencesUtil preferencesUtil = SharedPreferencesUtil.getInstance(context);
        preferencesUtil.remove("user_uid");
        preferencesUtil.remove("user_sid");
        preferencesUtil.remove("user_mobile");
        preferencesUtil.remove("user_age");
        preferencesUtil.remove("user_avatar");
        preferencesUtil.remove("user_nick");
        preferencesUtil.remove("user_shape");
        preferencesUtil.remove("user_level");
        preferencesUtil.remove("user_gender");
        preferencesUtil.remove("valid_time");
    }

    /**
     * 说明：获取用户信息
     *
     * @param context
     * @return
     */
    public static User getUser(Context context) {
        User user = new User();
        // The syntax user.new Response() shows that Response is a non-static inner class, so it
        // has to be created through an existing User instance.
        user.response = user.new Response();
        // Only uid, nick, mobile, avatar, age, shape, level and gender are read back; sid and
        // validtime keep whatever values a new Response starts with.
        user.response.uid = getUserUid(context);
        user.response.nick = getUserNick(context);
        user.response.mobile = getUserMobile(context);
        user.response.avatar = getUserAvatar(context);
        user.response.age = SharedPreferencesUtil.getInstance(context).getString(
                "user_age");
        user.response.shape = getUserShape(context);
        user.response.level = getUserLevel(context);
        user.response.gender = SharedPreferencesUtil.getInstance(context).getString(
                "user_gender");

        return user;
    }

    /**
     * 说明：退出登陆
     *
     * @param context
     */
    public static void logout(Context context) {
        // Unlike removeUser, this leaves the nick, mobile, avatar and the other profile keys
        // stored; "user" is a key that no other method here writes.
        SharedPreferencesUtil sharedPreferencesUtils = SharedPreferencesUtil
                .getInstance(context);
        sharedPreferencesUtils.putString("user", null);
        sharedPreferencesUtils.putString("user_uid", null);
        sharedPreferencesUtils.putString("user_sid", null);
    }
}
