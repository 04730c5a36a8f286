/*
 * Declares reading device information and sending a command string, each returning a String.
 */
package com.mibetro.electricscooter.model;

public interface ElectricScooterModel {
    String getDeviceInfo();
    String sendCommand(String command);
}
