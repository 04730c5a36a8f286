package com.mibetro.midrive.base.constants;

/**
 * Base of the classes that hold server error codes.
 */
public class BaseErrorCodes {
}
