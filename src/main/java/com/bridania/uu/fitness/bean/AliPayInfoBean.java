package com.bridania.uu.fitness.bean;

/**
 * The Alipay order made and signed by the server; AlipayUtil joins it into the order text.
 */
public class AliPayInfoBean {
    public String partner;
    public String seller_id;
    public String out_trade_no;
    public String subject;
    public String body;
    /** yuan */
    public String total_fee;
    public String notify_url;
    /** the server's RSA sign of the other fields */
    public String sign;
}
