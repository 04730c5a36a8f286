/*
 * Holds one tire pressure record: battery, charger and the Integer fields CF and CR, plus up to
 * four TirePressureSensor objects, each of which may be null.
 */
package com.mibetro.tirepressure.model;

public class TirePressureData {
    /**
     * All values are boxed, so a missing reading is null rather than zero.
     */
    private Integer Battery;
    private Integer CF;
    private Integer CR;
    private Integer Charger;
    /**
     * Unlike TireAdvertsingData, these four slots carry no position in their names; a sensor's
     * place is read from its own Position value.
     */
    private TirePressureSensor Sensor;
    private TirePressureSensor Sensor1;
    private TirePressureSensor Sensor2;
    private TirePressureSensor Sensor3;

    public Integer getBattery() {
        return Battery;
    }

    public Integer getCF() {
        return CF;
    }

    public Integer getCR() {
        return CR;
    }

    public Integer getCharger() {
        return Charger;
    }

    public TirePressureSensor getSensor() {
        return Sensor;
    }

    public TirePressureSensor getSensor1() {
        return Sensor1;
    }

    public TirePressureSensor getSensor2() {
        return Sensor2;
    }

    public TirePressureSensor getSensor3() {
        return Sensor3;
    }

    public void setBattery(Integer battery) {
        Battery = battery;
    }

    public void setCF(Integer CF) {
        this.CF = CF;
    }

    public void setCR(Integer CR) {
        this.CR = CR;
    }

    public void setCharger(Integer charger) {
        Charger = charger;
    }

    /**
     * Setters store the sensor reference directly, without copying.
     */
    public void setSensor(TirePressureSensor sensor) {
        Sensor = sensor;
    }

    public void setSensor1(TirePressureSensor sensor1) {
        Sensor1 = sensor1;
    }

    public void setSensor2(TirePressureSensor sensor2) {
        Sensor2 = sensor2;
    }

    public void setSensor3(TirePressureSensor sensor3) {
        Sensor3 = sensor3;
    }
}
