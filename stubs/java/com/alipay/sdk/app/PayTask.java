/*
 * Stand-in for the Alipay SDK (not served by any registry). No payment can be made here: every
 * order answers unpaid, with Alipay's "order failed" status 4000.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "Alipay is not available; the order was not paid");
        result.put("result", "");
        return result;
    }
}
