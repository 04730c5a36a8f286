/*
 * Layout base that observes a ManagedObservable snapshot only while attached to a window.
 * setSnapshot swaps the observed object and registers at once if the view is already attached. The
 * attach and detach callbacks add and remove the observer, so a detached view keeps no
 * registration. Subclasses receive changes through Observer.update.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mibetro.midrive.base.ui.controls.ManagedObservable;

import java.util.Observer;

public abstract class DeviceSnapshotView<T extends ManagedObservable>  extends RelativeLayout implements Observer {


    private ManagedObservable snapshot;

    public DeviceSnapshotView(Context context) {
        super(context);
    }

    public DeviceSnapshotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceSnapshotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSnapshot(T snapshot) {
        // The old snapshot is unregistered only when a different object is passed.
        if(this.snapshot != null && !this.snapshot.equals(snapshot)){
            this.snapshot.deleteObserver(this);
        }
        this.snapshot = snapshot;
        if(snapshot == null) return;
        // A non-null window token means the view is attached; otherwise registration waits for
        // onAttachedToWindow.
        if(getWindowToken() != null){
            this.snapshot.addObserver(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(snapshot != null){
            snapshot.addObserver(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(snapshot != null){
            snapshot.deleteObserver(this);
        }
    }
}
