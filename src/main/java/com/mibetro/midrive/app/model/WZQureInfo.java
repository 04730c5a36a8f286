package com.mibetro.midrive.app.model;

/**
 * The last traffic-violation query form (plate, city, engine and frame numbers), kept as JSON.
 */
public class WZQureInfo {
    private String hphm;
    private JuheCitys.City city;
    private String engine;
    private String clazz;

    public String getHphm() {
        return hphm;
    }

    public void setHphm(String hphm) {
        this.hphm = hphm;
    }

    public JuheCitys.City getCity() {
        return city;
    }

    public void setCity(JuheCitys.City city) {
        this.city = city;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }
}
