/*
 * Activity that hosts the app's screens; DispatchRunnable kind 1 runs its default back action.
 */
package app.host;

import android.app.Activity;

public class HostActivity extends Activity {
}
