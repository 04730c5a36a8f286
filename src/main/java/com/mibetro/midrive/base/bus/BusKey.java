package com.mibetro.midrive.base.bus;

/**
 * Base of the classes that hold LiveDataBus channel names.
 */
public class BusKey {
}
