/*
 * Contract for widgets that set up, start and stop a loading display.
 */
package com.calveria.bypos.widget;

public interface ProgressNotifiable {
    void init(boolean showPB, boolean showTV);
    void startLoading(boolean clickable);
    void stopLoading(boolean success, boolean clickable);
}
