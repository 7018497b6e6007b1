/*
 * Callback for integer progress updates plus a separate completion signal.
 */
package com.belsavex.ichoicetemp.callback;

public interface ProgressListener {
    void onProgressChanged(int progress);

    void onComplete();
}
