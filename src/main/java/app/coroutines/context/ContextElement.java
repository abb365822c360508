/*
 * Marker Element type that ContextFolder keeps at the outer end.
 */
package app.coroutines.context;

public interface ContextElement extends Element {
}
