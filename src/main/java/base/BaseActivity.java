/*
 * Base of the app's activities.
 */
package base;

import app.host.HostActivity;

public class BaseActivity extends HostActivity {
}
