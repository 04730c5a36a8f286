package com.mibetro.smartmirror.model.pay;

/**
 * Payment payload holding an order id and a payment type code.
 */
public class PaymentToMidrive {
    private String orderId;
    private int paymentType;

    public String getOrderId() {
        return orderId;
    }

    /**
     * The type is a primitive int, so an unset value reads as 0.
     */
    public int getPaymentType() {
        return paymentType;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    @Override
    public String toString() {
        return "PaymentToMidrive{" +
                "orderId='" + orderId + '\'' +
                ", paymentType=" + paymentType +
                '}';
    }
}
