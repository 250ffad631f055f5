/*
 * Keeps one process-wide instance whose acquire and release move a static counter up and down,
 * beside a static state string that starts empty.
 */
package com.obvovik.dialer.knox.license;

/*
 * Shared reference counter and state string for the license services.
 */

public final class ServiceState {

    private static ServiceState cachedInstance;
    private static int refCount;
    private static String state = "";
    public static final ServiceState instance = new ServiceState();

    public final String getState() {
        return state;
    }

    public final synchronized void setState(String value) {
        state = value;
    }

    /**
     * Returns the same object as instance on every call and adds one to the count, which release
     * takes back off.
     */
    public final synchronized ServiceState acquire() {
        if (cachedInstance == null) {
            cachedInstance = instance;
        }
        refCount++;
        return cachedInstance;
    }


    public final synchronized void release() {
        refCount--;
    }

    private ServiceState() {
    }
}
