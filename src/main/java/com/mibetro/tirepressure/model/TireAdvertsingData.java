/*
 * Holds one set of advertised tire data: battery and charger values, a connection state, a MAC
 * string, a manufacturer id, two Integer fields named CF and CR, and four TirePressureSensor
 * objects. Every field is boxed or an object, so an unset value reads as null.
 */
package com.mibetro.tirepressure.model;

public class TireAdvertsingData {
    private Integer Battery;
    private Integer CF;
    private Integer CR;
    private Integer Charger;
    private Integer Connection_state;
    /**
     * Each of the four sensor fields holds a full TirePressureSensor, which also carries its own
     * Position; nothing here checks that the field and that value agree.
     */
    private TirePressureSensor LF_Sensor;
    private TirePressureSensor LR_Sensor;
    /**
     * Kept as a String in whatever format the caller supplies; nothing here parses or validates
     * it.
     */
    private String MAC;
    private Integer Manufacturer_ID;
    private TirePressureSensor RF_Sensor;
    private TirePressureSensor RR_Sensor;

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

    public Integer getConnection_state() {
        return Connection_state;
    }

    public TirePressureSensor getLF_Sensor() {
        return LF_Sensor;
    }

    public TirePressureSensor getLR_Sensor() {
        return LR_Sensor;
    }

    public String getMAC() {
        return MAC;
    }

    public Integer getManufacturer_ID() {
        return Manufacturer_ID;
    }

    public TirePressureSensor getRF_Sensor() {
        return RF_Sensor;
    }

    public TirePressureSensor getRR_Sensor() {
        return RR_Sensor;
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

    public void setConnection_state(Integer connection_state) {
        Connection_state = connection_state;
    }

    /**
     * Sensor setters keep the object passed in, not a copy, so later edits to that sensor show
     * through this record.
     */
    public void setLF_Sensor(TirePressureSensor LF_Sensor) {
        this.LF_Sensor = LF_Sensor;
    }

    public void setLR_Sensor(TirePressureSensor LR_Sensor) {
        this.LR_Sensor = LR_Sensor;
    }

    public void setMAC(String MAC) {
        this.MAC = MAC;
    }

    public void setManufacturer_ID(Integer manufacturer_ID) {
        Manufacturer_ID = manufacturer_ID;
    }

    public void setRF_Sensor(TirePressureSensor RF_Sensor) {
        this.RF_Sensor = RF_Sensor;
    }

    public void setRR_Sensor(TirePressureSensor RR_Sensor) {
        this.RR_Sensor = RR_Sensor;
    }
}
