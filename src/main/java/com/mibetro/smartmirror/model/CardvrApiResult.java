package com.mibetro.smartmirror.model;

/**
 * Reply of the mirror's hotspot server to a command or an upload segment: status.code 0 is
 * success.
 */
public class CardvrApiResult {
    private Status status;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public static class Status {
        private Integer code;
        private String message;

        public Integer getCode() {
            return code;
        }

        public void setCode(Integer code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
