package com.bridania.uu.fitness.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of coupon/lists and coupon/usable. A picked Coupon is handed back in an Intent.
 */
public class CouponBean {
    public Response response;

    public static class Response {
        public List<Coupon> lists;
    }

    public static class Coupon implements Serializable {
        private static final long serialVersionUID = 1L;
        public String coupon_id;
        /** yuan, as text */
        public String amount;
        public String title;
        /** "yyyy-MM-dd" */
        public String validtime;
        /** "0" expired, "1" usable, "2" usable but soon expiring */
        public String type;
    }
}
