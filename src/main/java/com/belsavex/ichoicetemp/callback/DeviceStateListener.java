package com.belsavex.ichoicetemp.callback;

public interface DeviceStateListener {
    void onTemperatureChanged(float temperature);

    void onStateChanged(int state);

    void onConnectionChanged(boolean connected);

    void onModeChanged(int mode);
}
