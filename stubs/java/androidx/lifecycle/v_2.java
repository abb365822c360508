/*
 * Stand-in for an androidx.lifecycle internal that no registry here serves: a process lifecycle
 * owner's counters (a, b), dispatch flags (c, d) and registry (f).
 */
package androidx.lifecycle;

public class v_2 {
    public int a;
    public int b;
    public boolean c;
    public boolean d;
    public r_2 f = new r_2();
}
