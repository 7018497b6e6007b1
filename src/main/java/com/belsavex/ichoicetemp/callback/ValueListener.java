package com.belsavex.ichoicetemp.callback;

public interface ValueListener {
    void onValueChanged(float values);

    void onDone();
}
