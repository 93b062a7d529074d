package com.bridania.uu.fitness.alipay;

/**
 * Alipay's raw answer, "resultStatus={9000};memo={...};result={...}". The status is "9000" for
 * paid, "8000" while the payment is being confirmed, anything else for not paid.
 */
public class PayResult {
    private static final String RESULT_STATUS = "resultStatus";
    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith(RESULT_STATUS + "={")) {
                resultStatus = getValue(part, RESULT_STATUS);
            }
        }
    }

    private String getValue(String content, String key) {
        int start = key.length() + "={".length();
        int end = content.lastIndexOf("}");
        return end < start ? content.substring(start) : content.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
