/*
 * View whose drawable-state refresh can be queued as a DispatchRunnable of kind 4.
 */
package app.widget;

import android.content.Context;
import android.view.View;

public class DrawableStateView extends View {
    public Runnable pendingStateTask;

    public DrawableStateView(Context context) {
        super(context);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
    }
}
