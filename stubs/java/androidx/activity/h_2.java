/*
 * Stand-in for an androidx.activity internal that no registry here serves: the activity's default
 * back action.
 */
package androidx.activity;

import app.host.HostActivity;

public final class h_2 {
    public static void d(HostActivity activity) {
        activity.onBackPressed();
    }
}
