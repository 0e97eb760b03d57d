/*
 * Stand-in for the takt library's listener (no registry here serves it): called on each tick of
 * Takt with the seconds since the tick before.
 */
package jp.wasabeef.takt;

public interface Audience {

    void heartbeat(double timeFrameInSecond);
}
