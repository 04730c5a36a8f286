package com.mibetro.midrive.app.model;

import java.util.List;

/**
 * Reply of the traffic-violation query (/wz/query): resultcode "200" with the plate's violations,
 * or error_code with the reason.
 */
public class JuheWZResult {
    private String resultcode;
    private String reason;
    private int error_code;
    private Result result;

    public String getResultcode() {
        return resultcode;
    }

    public void setResultcode(String resultcode) {
        this.resultcode = resultcode;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "JuheWZResult{resultcode=" + resultcode + ", reason=" + reason + ", error_code=" + error_code + "}";
    }

    public static class Result {
        private String city;
        private String hphm;
        private List<WeiZhangItem> lists;

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getHphm() {
            return hphm;
        }

        public void setHphm(String hphm) {
            this.hphm = hphm;
        }

        public List<WeiZhangItem> getLists() {
            return lists;
        }

        public void setLists(List<WeiZhangItem> lists) {
            this.lists = lists;
        }
    }

    /**
     * One violation: date "yyyy-MM-dd HH:mm:ss", place, act, fine (money) and points (fen).
     */
    public static class WeiZhangItem {
        private String date;
        private String area;
        private String act;
        private String fen;
        private String money;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getAct() {
            return act;
        }

        public void setAct(String act) {
            this.act = act;
        }

        public String getFen() {
            return fen;
        }

        public void setFen(String fen) {
            this.fen = fen;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }
    }
}
