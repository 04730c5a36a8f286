package com.mibetro.electricscooter.model;

/**
 * Answer of the scooter camera's HTTP API, e.g. one segment of /update/file: {"status":{"code":0}}.
 */
public class ElstApiResult {
    private Status status;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public static class Status {
        private Integer code;

        public Integer getCode() {
            return code;
        }

        public void setCode(Integer code) {
            this.code = code;
        }
    }
}
