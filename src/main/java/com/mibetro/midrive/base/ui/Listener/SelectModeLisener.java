/*
 * Declares three callbacks: item click, creation and teardown of a selection mode.
 */
package com.mibetro.midrive.base.ui.Listener;

/**
 * 选择模式监听
 *
 */
public interface SelectModeLisener {

    void OnSelectModeItemClick();

    void OnSelectModeDestory();

    void OnSelectModeCreat();
}
