package com.mibetro.dashcam.model;

/**
 * Lost-mode state of a device (/dashcamApi/lostOn, lostOff, getLostStatus).
 */
public class DeviceTrackStatus {
}
