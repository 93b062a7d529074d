package com.bridania.uu.fitness.wxapi;

/**
 * The screen WeChat returns to after a payment, answered as WXEntryActivity answers.
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
