/*
 * Callback contract with a general result hook, an end hook and progress reports tagged with a
 * SynDataEnum data type.
 */
package com.calveria.bypos.ui;

import com.calveria.bypos.util.SynDataEnum;

public interface ICallback {
    public void onCallback(Object... args);

    public void onEnd(Object... args);

    public void onProcess(SynDataEnum dataType, Object... args);
}
