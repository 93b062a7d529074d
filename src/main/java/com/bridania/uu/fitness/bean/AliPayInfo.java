package com.bridania.uu.fitness.bean;

/**
 * Reply of lesson/sign for an Alipay order (pay_type 1 or 3).
 */
public class AliPayInfo {
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        public AliPayInfoBean pay_info;
    }
}
