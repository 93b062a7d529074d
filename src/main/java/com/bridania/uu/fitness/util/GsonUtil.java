package com.bridania.uu.fitness.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds the envelope every request is sent in, and reads replies and assets.
 */
public class GsonUtil {
    private static final Gson GSON = new Gson();

    /**
     * Wraps request (none is sent as {}) with the stored uid and sid, the time and its sign.
     */
    public static JSONObject getJSONObjectForUSer(Context context, JSONObject request) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", UserUtil.getUserUid(context));
            jsonObject.put("sid", UserUtil.getUserSid(context));
            jsonObject.put("ver", "1");
            String time = Long.valueOf(System.currentTimeMillis() / 1000).toString();
            jsonObject.put("time", time);
            jsonObject.put("sign", getMd5AndReverse(time));
            jsonObject.put("request", request == null ? new JSONObject() : request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * @return the bean, or null when json is not one
     */
    public static <T> T json2bean(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A reply succeeds when its ret is 0.
     */
    public static boolean isSuccess(String json) {
        try {
            JsonObject reply = GSON.fromJson(json, JsonObject.class);
            return reply != null && reply.has("ret") && reply.get("ret").getAsInt() == 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * The md5 of text, read backwards.
     */
    public static String getMd5AndReverse(String text) {
        return new StringBuilder(Utils.md5(text)).reverse().toString();
    }

    /**
     * The whole text of an asset file, or null when it can't be read.
     */
    public static String getInfo(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
