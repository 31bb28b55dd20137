/*
 * Contract for popup windows: subclasses provide show and view lookup by resource id.
 */
package com.calveria.bypos.dialog;

import android.view.View;

public abstract class BasePopWindow {

    View view;

    public abstract void show();


    public abstract View findViewById(int resId);
}
