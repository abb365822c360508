/*
 * Ramp of an auto-scroll's speed: valueAt rises from 0 to 0.5 over rampUpDuration after
 * startTime, holds 0.5, and from stopTime goes from 1 - stopValue up to 1 over rampDownDuration.
 * A stopTime below 0 means no stop is scheduled. Velocity scales each step's distance.
 */
package app.autoscroll;

public class RampScroller {
    public long startTime;
    public long stopTime = -1L;
    public long lastTickTime;
    public float stopValue;
    public int rampUpDuration = 500;
    public int rampDownDuration = 500;
    public float velocity;

    public float valueAt(long now) {
        if (now < startTime) {
            return 0.0f;
        }
        if (stopTime < 0 || now < stopTime) {
            return 0.5f * Math.min(1.0f, (now - startTime) / (float) rampUpDuration);
        }
        return (1.0f - stopValue) + stopValue * Math.min(1.0f, (now - stopTime) / (float) rampDownDuration);
    }
}
