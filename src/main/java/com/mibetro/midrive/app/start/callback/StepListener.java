/*
 * Listener notified separately for a first, second and third step.
 */
package com.mibetro.midrive.app.start.callback;

public interface StepListener {

    public void onFirstStep();

    public void onSecondStep();

    public void onThirdStep();
}
