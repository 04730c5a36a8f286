package com.mibetro.electricscooter.model.pay;

/**
 * The signed WeChat Pay order the cloud returns for an order number.
 */
public class WechatPayRequestInfo {
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    private String timeStamp;
    private String sign;

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        return "WechatPayRequestInfo{partnerId='" + partnerId + "', prepayId='" + prepayId
                + "', nonceStr='" + nonceStr + "', timeStamp='" + timeStamp + "', sign='" + sign + "'}";
    }
}
