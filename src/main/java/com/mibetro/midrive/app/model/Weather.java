package com.mibetro.midrive.app.model;

/**
 * One weather forecast from /baseServiceApi/V2/getWeatherForecastInt; createTime is set when it
 * is fetched, so a cached forecast shows the day it was fetched.
 */
public class Weather {
    private Integer temperature;
    private String desc;
    private Integer pm25;
    private long createTime;

    public Integer getTemperature() {
        return temperature;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Integer getPm25() {
        return pm25;
    }

    public void setPm25(Integer pm25) {
        this.pm25 = pm25;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
