/*
 * Holds one tire-pressure snapshot: Integer Battery and Charger values, four TirePressureSensor
 * slots named Sensor through Sensor3, and the Integers CR and CF. Every property is a nullable
 * reference with a plain getter and setter that store and return the value unchanged.
 */
package com.mibetro.airpurifier.model;

public class TirePressureData {

    private Integer Battery;
    private Integer Charger;
    /**
     * These are four separate fields rather than a list, so code that walks the sensors must name
     * Sensor, Sensor1, Sensor2 and Sensor3 one by one, and an absent sensor is null.
     */
    private TirePressureSensor Sensor;
    private TirePressureSensor Sensor1;
    private TirePressureSensor Sensor2;
    private TirePressureSensor Sensor3;
    /**
     * CR and CF are copied through as given, with no check or conversion here.
     */
    private Integer CR;
    private Integer CF;

    public Integer getBattery() {
        return Battery;
    }

    public void setBattery(Integer battery) {
        this.Battery = battery;
    }

    public Integer getCharger() {
        return Charger;
    }

    public void setCharger(Integer Charger) {
        this.Charger = Charger;
    }

    public TirePressureSensor getSensor() {
        return Sensor;
    }

    public void setSensor(TirePressureSensor Sensor) {
        this.Sensor = Sensor;
    }

    public TirePressureSensor getSensor1() {
        return Sensor1;
    }

    public void setSensor1(TirePressureSensor Sensor1) {
        this.Sensor1 = Sensor1;
    }

    public TirePressureSensor getSensor2() {
        return Sensor2;
    }

    public void setSensor2(TirePressureSensor Sensor2) {
        this.Sensor2 = Sensor2;
    }

    public TirePressureSensor getSensor3() {
        return Sensor3;
    }

    public void setSensor3(TirePressureSensor Sensor3) {
        this.Sensor3 = Sensor3;
    }

    public Integer getCR() {
        return CR;
    }

    public void setCR(Integer CR) {
        this.CR = CR;
    }

    public Integer getCF() {
        return CF;
    }

    public void setCF(Integer CF) {
        this.CF = CF;
    }
}
