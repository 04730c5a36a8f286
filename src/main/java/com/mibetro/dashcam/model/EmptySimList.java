package com.mibetro.dashcam.model;

/**
 * Sent to the home card's observers when the cloud knows no SIM card for the device.
 */
public class EmptySimList {
}
