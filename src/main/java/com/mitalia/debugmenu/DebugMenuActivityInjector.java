package com.mitalia.debugmenu;

/**
 * Stores the given DebugMenu in the activity's debugMenu field.
 */
public final class DebugMenuActivityInjector {
    public static void setDebugMenu(DebugMenuActivity o, DebugMenu t) {
        o.debugMenu = t;
    }
}
