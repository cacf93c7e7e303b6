/*
 * Has a single value, so every screen's ad placement is none.
 */
package com.taltatec.twicelyrics;

/** Where a screen places its ad; NONE places no ad. */
public enum AdPosition {
    NONE
}
