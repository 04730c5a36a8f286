/*
 * Holds plugin configuration as plain public fields: two parameter groups that each carry a
 * help-page string, plus primary and backup host strings.
 */
package com.mibetro.tirepressure.model;

public class PluginConfigs {
    public ParamList tirepressureParamList;
    public ParamList tirepressureExternalParamList;
    public Interfaces interfaces;

    public static class ParamList {
        public String deviceHelpPage;
    }
    public static class Interfaces {
        public String host;
        public String backupHost;
    }
}
