/*
 * Stand-in for an androidx.fragment internal that no registry here serves: a fragment manager's
 * queue of pending actions, which e runs.
 */
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class o_2 {
    public final List<Runnable> pendingActions = new ArrayList<>();

    public boolean e(boolean allowStateLoss) {
        boolean didSomething = !pendingActions.isEmpty();
        while (!pendingActions.isEmpty()) {
            pendingActions.remove(0).run();
        }
        return didSomething;
    }
}
