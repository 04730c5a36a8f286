/*
 * Declares six distinct int constants, valued one through six, in an interface.
 */
package com.mibetro.dashcam.model;

public interface State {
    int FINISHED = 1;
    int DOWNLOADING = 2;
    int PAUSE = 3;
    int WAITING = 4;
    int FAILED = 5;
    int CAN_DOWNLOAD = 6;
}
