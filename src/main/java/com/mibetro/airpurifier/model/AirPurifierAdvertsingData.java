/*
 * Holds one set of air purifier values as plain mutable properties: a MAC string plus boxed
 * Integer codes for the manufacturer, switch, work mode, PM status and reading, three
 * operating-time counters, filter type and connection state. Nothing is computed here. Each setter
 * stores its argument unchanged, each getter returns it, and toString prints all eleven fields in
 * declaration order.
 */
package com.mibetro.airpurifier.model;

public class AirPurifierAdvertsingData {

    /**
     * Boxed rather than int, so a field left unset reads as null and toString prints the text null
     * for it.
     */
    private Integer Manufacturer_ID;

    private String MAC;
    private Integer switchStatus;
    private Integer workMode;
    private Integer pm_status;
    private Integer pm_25;
    /**
     * The three op_time counters match the fields of AirPurifierRunTime, which carries only these.
     */
    private Integer silent_op_time;
    private Integer standard_op_time;
    private Integer speed_op_time;
    private Integer filterType;
    private Integer connection_state;

    public Integer getConnection_state() {
        return connection_state;
    }

    public void setConnection_state(Integer connection_state) {
        this.connection_state = connection_state;
    }

    public Integer getFilterType() {
        return filterType;
    }

    public void setFilterType(Integer filterType) {
        this.filterType = filterType;
    }

    public String getMAC() {
        return MAC;
    }

    public void setMAC(String MAC) {
        this.MAC = MAC;
    }

    public Integer getManufacturer_ID() {
        return Manufacturer_ID;
    }

    /**
     * The parameter starts lower-case and the field upper-case, so the bare assignment reaches the
     * field; if the two names are made identical, this. is needed to avoid assigning the parameter
     * to itself.
     */
    public void setManufacturer_ID(Integer manufacturer_ID) {
        Manufacturer_ID = manufacturer_ID;
    }

    public Integer getPm_25() {
        return pm_25;
    }

    public void setPm_25(Integer pm_25) {
        this.pm_25 = pm_25;
    }

    public Integer getPm_status() {
        return pm_status;
    }

    public void setPm_status(Integer pm_status) {
        this.pm_status = pm_status;
    }

    public Integer getSilent_op_time() {
        return silent_op_time;
    }

    public void setSilent_op_time(Integer silent_op_time) {
        this.silent_op_time = silent_op_time;
    }

    public Integer getSpeed_op_time() {
        return speed_op_time;
    }

    public void setSpeed_op_time(Integer speed_op_time) {
        this.speed_op_time = speed_op_time;
    }

    public Integer getStandard_op_time() {
        return standard_op_time;
    }

    public void setStandard_op_time(Integer standard_op_time) {
        this.standard_op_time = standard_op_time;
    }

    public Integer getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(Integer switchStatus) {
        this.switchStatus = switchStatus;
    }

    public Integer getWorkMode() {
        return workMode;
    }

    public void setWorkMode(Integer workMode) {
        this.workMode = workMode;
    }

    @Override
    public String toString() {
        // MAC is the only String field and the only value wrapped in single quotes, so a null MAC
        // prints as 'null' with the quotes.
        return "AirPurifierAdvertsingData{" +
                "Manufacturer_ID=" + Manufacturer_ID +
                ", MAC='" + MAC + '\'' +
                ", switchStatus=" + switchStatus +
                ", workMode=" + workMode +
                ", pm_status=" + pm_status +
                ", pm_25=" + pm_25 +
                ", silent_op_time=" + silent_op_time +
                ", standard_op_time=" + standard_op_time +
                ", speed_op_time=" + speed_op_time +
                ", filterType=" + filterType +
                ", connection_state=" + connection_state +
                '}';
    }
}
