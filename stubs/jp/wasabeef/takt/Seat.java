/*
 * Stand-in for the takt library's Seat (no registry here serves it): where the meter would sit.
 */
package jp.wasabeef.takt;

public enum Seat {
    BOTTOM_RIGHT
}
