/*
 * Stand-in for an androidx.lifecycle internal that no registry here serves: a lifecycle registry
 * that keeps the events handed to d.
 */
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class r_2 {
    public final List<Lifecycle.Event> events = new ArrayList<>();

    public void d(Lifecycle.Event event) {
        events.add(event);
    }
}
