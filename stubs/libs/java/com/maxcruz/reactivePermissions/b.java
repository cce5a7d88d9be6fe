// Stand-in for ReactivePermissions (runtime permission requests): asks for permissions through
// ActivityCompat and reports each result to the subscribers as a (name, granted) pair.
package com.maxcruz.reactivePermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.maxcruz.reactivePermissions.entity.Permission;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public class b {

    /** Receives one (permission name, granted) pair per result. */
    public interface ResultListener {
        void accept(Pair<String, Boolean> result) throws Exception;
    }

    /** The stream of results, to subscribe to. */
    public class Results {
        public void a(ResultListener listener) {
            listeners.add(listener);
        }
    }

    private final Activity activity;
    private final int requestCode;
    private final List<ResultListener> listeners = new ArrayList<>();

    public b(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public Results a() {
        return new Results();
    }

    /** Reports the permissions already granted at once and asks the user for the others. */
    public void a(List<Permission> permissions) {
        List<String> toAsk = new ArrayList<>();
        for (Permission permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission.getName())
                    == PackageManager.PERMISSION_GRANTED) {
                report(permission.getName(), true);
            } else {
                toAsk.add(permission.getName());
            }
        }
        if (!toAsk.isEmpty()) {
            ActivityCompat.requestPermissions(activity, toAsk.toArray(new String[0]), requestCode);
        }
    }

    /** Reports the answers the system gave to a request made by {@link #a(List)}. */
    public void a(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            report(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
    }

    private void report(String name, boolean granted) {
        for (ResultListener listener : listeners) {
            try {
                listener.accept(new Pair<>(name, granted));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
