package com.mibetro.smartmirror.model;

/**
 * If ordinal() values are stored or compared anywhere, inserting or reordering constants changes
 * their meaning.
 */
public enum SupportSim {
    SIM_PATCH,//支持补丁sim
    SIM_NORMAL,//支持通用sim
    SIM_NO//不支持sim
}
