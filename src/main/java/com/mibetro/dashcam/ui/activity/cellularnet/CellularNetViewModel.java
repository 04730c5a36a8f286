/*
 * Holds one Boolean LiveData flag, reachable only by code in this package.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class CellularNetViewModel extends ViewModel {
    final MutableLiveData<Boolean> flagLiveData = new MutableLiveData<>();
}
