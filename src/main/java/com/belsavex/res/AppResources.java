/*
 * Integer string-resource identifiers for the app name and the error texts about Bluetooth and BLE
 * support, Bluetooth state and connection timeout.
 */
package com.belsavex.res;

public final class AppResources
{
    public static final class StringIds
    {

        public static final int app_name = 2131099735;
        public static final int error_ble_not_supported = 2131099740;
        public static final int error_bluetooth_not_open = 2131099741;
        public static final int error_bluetooth_not_supported = 2131099742;
        public static final int error_connect_timeout = 2131099743;
    }

}
