/*
 * Callback for float value updates plus a separate done signal.
 */
package com.belsavex.ichoicetemp.callback;

public interface ValueListener {
    void onValueChanged(float value);

    void onDone();
}
