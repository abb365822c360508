/*
 * Stand-in for androidx.appcompat's Toolbar, which no registry here serves: only its menu view a.
 */
package androidx.appcompat.widget;

public class Toolbar {
    public ActionMenuView a;
}
