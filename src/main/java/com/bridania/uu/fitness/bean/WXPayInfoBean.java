package com.bridania.uu.fitness.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The WeChat pay request made and signed by the server; WXUtil hands it to WeChat.
 */
public class WXPayInfoBean {
    public String appid;
    public String partnerid;
    public String prepayid;
    /** "package" in the JSON, a Java keyword */
    @SerializedName("package")
    public String packageValue;
    public String noncestr;
    public String timestamp;
    public String sign;
}
