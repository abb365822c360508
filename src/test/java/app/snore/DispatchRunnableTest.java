/*
 * Robolectric tests of DispatchRunnable, where an integer kind chooses what run does with the
 * single argument. Each test builds the argument for one kind, runs the runnable directly once and
 * checks the effect on that argument. The kinds covered are 1 for a host's back action, 2 for
 * pending actions, 3 for lifecycle events, 4 for drawable state, 5 for a toolbar overflow and 7
 * for auto-scroll.
 */
package app.snore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.o_2;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.v_2;

import app.autoscroll.AutoScroller;
import app.host.HostActivity;
import app.widget.DrawableStateView;
import app.widget.OverflowPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DispatchRunnableTest {
    @Test
    public void backActionFinishesTheHostUnlessItsStateIsSaved() {
        // A host built through setup is expected to be finishing after its back action runs.
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        new DispatchRunnable(1, host).run();
        assertTrue(host.isFinishing());

        // A back action that throws with the onSaveInstanceState message is expected to be
        // swallowed. An IllegalStateException with any other message must propagate out of run.
        new DispatchRunnable(1, failingHost("Can not perform this action after onSaveInstanceState")).run();
        assertThrows(IllegalStateException.class, () -> new DispatchRunnable(1, failingHost("other")).run());
    }

    private static HostActivity failingHost(String message) {
        // Unattached host whose onBackPressed throws with the given message, so the two cases
        // differ only in that text.
        return new HostActivity() {
            @Override
            public void onBackPressed() {
                throw new IllegalStateException(message);
            }
        };
    }

    @Test
    public void runsTheFragmentManagersPendingActions() {
        o_2 manager = new o_2();
        List<String> ran = new ArrayList<>();
        // Actions are added in the order a, b, and the test expects them to run in that same
        // order.
        manager.pendingActions.add(() -> ran.add("a"));
        manager.pendingActions.add(() -> ran.add("b"));
        new DispatchRunnable(2, manager).run();
        assertEquals(List.of("a", "b"), ran);
    }

    @Test
    public void dispatchesPauseAndStopOnlyWhenTheirCountersAreZero() {
        // The three runs differ only in which of a and b are set to 1. The events expected through
        // f shrink from ON_PAUSE and ON_STOP, to ON_PAUSE alone, to none. c and d are both
        // expected true in the first case, and d false in the second.
        v_2 idle = new v_2();
        new DispatchRunnable(3, idle).run();
        assertEquals(List.of(Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP), idle.f.events);
        assertTrue(idle.c && idle.d);

        v_2 started = new v_2();
        started.a = 1;
        new DispatchRunnable(3, started).run();
        assertEquals(List.of(Lifecycle.Event.ON_PAUSE), started.f.events);
        assertFalse(started.d);

        v_2 resumed = new v_2();
        resumed.a = 1;
        resumed.b = 1;
        new DispatchRunnable(3, resumed).run();
        assertEquals(Collections.emptyList(), resumed.f.events);
    }

    @Test
    public void refreshesTheDrawableStateAndClearsTheTask() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DrawableStateView view = new DrawableStateView(activity);
        // The runnable is stored in the view's own field before it runs, because running it is
        // expected to set that field back to null.
        view.pendingStateTask = new DispatchRunnable(4, view);
        view.pendingStateTask.run();
        assertNull(view.pendingStateTask);
    }

    @Test
    public void showsTheToolbarsOverflow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Toolbar toolbar = new Toolbar();
        // With a still unset, this first run must not throw. Only after a and a.t are filled does
        // the second run show the popup.
        new DispatchRunnable(5, toolbar).run();
        toolbar.a = new ActionMenuView();
        toolbar.a.t = new OverflowPresenter(new PopupMenu(activity, activity.getWindow().getDecorView()));
        new DispatchRunnable(5, toolbar).run();
        assertTrue(shadowOf(ShadowPopupMenu.getLatestPopupMenu()).isShowing());
    }

    @Test
    public void autoScrollsTheListFrameByFrame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        // A hundred rows, with the looper idled after setContentView, give a laid-out list that
        // can still scroll down. That makes the positive velocity a usable direction.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(100, "row")));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        AutoScroller scroller = new AutoScroller(list, list);
        scroller.scroller.velocity = 10;

        // With animating set but needsReset not, the run is expected to throw.
        scroller.animating = true;
        assertThrows(RuntimeException.class, () -> new DispatchRunnable(7, scroller).run());

        // Once needsReset is also set, the run proceeds, and advancing the looper 300 ms lets
        // later frames move the list past its first row.
        scroller.needsReset = true;
        new DispatchRunnable(7, scroller).run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(list.getFirstVisiblePosition() > 0);
    }
}
