/*
 * Single-method callback interface; implementers receive onEnterPressed with no arguments or
 * result.
 */
package com.elbetra.sweekandroid.utils.customEditor;

public interface OnEnterPressedListener {
    void onEnterPressed();
}
