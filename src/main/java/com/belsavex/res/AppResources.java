/*
 * Integer string-resource identifiers for the app name and the error texts about Bluetooth and BLE
 * support, Bluetooth state and connection timeout.
 */
package com.belsavex.res;

import com.belsavex.hdftemperature.R;

public final class AppResources
{
    public static final class StringIds
    {

        public static final int app_name = R.string.app_name;
        public static final int error_ble_not_supported = R.string.error_ble_not_supported;
        public static final int error_bluetooth_not_open = R.string.error_bluetooth_not_open;
        public static final int error_bluetooth_not_supported = R.string.error_bluetooth_not_supported;
        public static final int error_connect_timeout = R.string.error_connect_timeout;
    }

}
