/*
 * Base of the map helpers.
 */
package app.base;

public abstract class MapsBase {
}
