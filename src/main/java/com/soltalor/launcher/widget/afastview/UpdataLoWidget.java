package com.soltalor.launcher.widget.afastview;

/**
 * 抽象widget
 *
 */
public interface UpdataLoWidget {

}
