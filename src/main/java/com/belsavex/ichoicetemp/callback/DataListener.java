/*
 * Callback that delivers one untyped piece of data together with an integer index.
 */
package com.belsavex.ichoicetemp.callback;

public interface DataListener {
    void onDataReceived(int index, Object data);
}
