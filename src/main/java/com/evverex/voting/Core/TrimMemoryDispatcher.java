/*
 * Application subclass that passes low-memory callbacks on to a static listener list; the base
 * activity adds itself in onResume and removes itself in onPause.
 */
package com.evverex.voting.Core;

import android.annotation.SuppressLint;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("Registered")
public class TrimMemoryDispatcher extends Application {

    public interface TrimMemoryListener {
        void releaseMemory();
    }

    /**
     * Static and shared by the whole process; add does not check for duplicates, and remove drops
     * only the first matching entry.
     */
    private static List<TrimMemoryListener> listeners = new ArrayList<>();

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Acts at TRIM_MEMORY_RUNNING_LOW and every higher level, including the levels sent while
        // the app is in the background.
        if (level >= TRIM_MEMORY_RUNNING_LOW) {
            try {
                // Walks from the end, so a listener that removes itself during the call does not
                // shift the indices that are still to be visited.
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    // Each listener gets its own try, so one failing listener does not stop the
                    // rest from being called.
                    try {
                        listeners.get(i).releaseMemory();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void addListener(TrimMemoryListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(TrimMemoryListener listener) {
        listeners.remove(listener);
    }
}
