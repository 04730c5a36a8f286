package com.mibetro.midrive.base.model;

/**
 * A message of the user's inbox.
 */
public class NotifyMsg {
}
