package com.bridania.uu.fitness.bean;

/**
 * Reply of lesson/sign for a WeChat order (pay_type 2 or 4).
 */
public class WXPayInfo {
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        public WXPayInfoBean pay_info;
        /** the order number, asked about later in lesson/wxorderquery */
        public String out_trade_no;
    }
}
