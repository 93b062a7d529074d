package com.bridania.uu.fitness.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.bridania.uu.fitness.bean.AliPayInfoBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Pays an order made by the server through Alipay. Alipay's answer comes back to the caller's
 * handler as Message{what = 1, obj = the raw result text}; PayResult reads it.
 */
public class AlipayUtil {
    public static final int SDK_PAY_FLAG = 1;

    public static void pay(final Activity activity, final Handler handler, AliPayInfoBean info) {
        final String payInfo = getOrderInfo(info) + "&sign=\"" + encode(info.sign)
                + "\"&sign_type=\"RSA\"";
        // PayTask waits for the payment, so it must not run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                String result = payTask.pay(payInfo);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The order text in Alipay's key="value"&... form, from the fields the server signed.
     */
    private static String getOrderInfo(AliPayInfoBean info) {
        StringBuilder orderInfo = new StringBuilder();
        orderInfo.append("partner=\"").append(info.partner).append("\"");
        orderInfo.append("&seller_id=\"").append(info.seller_id).append("\"");
        orderInfo.append("&out_trade_no=\"").append(info.out_trade_no).append("\"");
        orderInfo.append("&subject=\"").append(info.subject).append("\"");
        orderInfo.append("&body=\"").append(info.body).append("\"");
        orderInfo.append("&total_fee=\"").append(info.total_fee).append("\"");
        orderInfo.append("&notify_url=\"").append(info.notify_url).append("\"");
        orderInfo.append("&service=\"mobile.securitypay.pay\"");
        orderInfo.append("&payment_type=\"1\"");
        orderInfo.append("&_input_charset=\"utf-8\"");
        return orderInfo.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(String.valueOf(text), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
