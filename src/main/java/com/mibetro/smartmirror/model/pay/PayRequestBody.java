package com.mibetro.smartmirror.model.pay;

/**
 * Request body for a payment call, carrying the order number and the app type.
 */
public class PayRequestBody {
    /**
     * 订单号
     */
    private String orderNo;

    /**
     * app类型
     */
    private Integer appType;

    /**
     * Returns null when the app type was never set.
     */
    public Integer getAppType() {
        return appType;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setAppType(Integer appType) {
        this.appType = appType;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    @Override
    public String toString() {
        return "AlipayRequestBody{" +
                "orderNo='" + orderNo + '\'' +
                ", appType=" + appType +
                '}';
    }
}
