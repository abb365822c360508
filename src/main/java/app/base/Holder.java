/*
 * Holds one value.
 */
package app.base;

public class Holder {
    public Object value;
}
