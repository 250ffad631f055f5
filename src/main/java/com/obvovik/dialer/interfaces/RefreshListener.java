/*
 * Callback interface with a single no-argument method, onRefresh.
 */
package com.obvovik.dialer.interfaces;

public interface RefreshListener {
    void onRefresh();
}
