/*
 * Callbacks for a ViewFlow host: flow events, the attached flow, page selection and range changes.
 */
package com.mibetro.midrive.app.view;

public interface ViewFlowCallback extends ViewFlow.FlowListener {

    void setViewFlow(ViewFlow viewFlow);

    void onPageSelected(int position);

    void onRangeChanged(long current, long lower, long upper, long extent);

}
