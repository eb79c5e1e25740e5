package com.mitalia.debugmenu;

/**
 * Stores the given DebugMenu in the activity's debugManager field.
 */
public final class DebugMenuActivityInjector {
    public static void setMenu(DebugMenuActivity o, DebugMenu t) {
        o.debugManager = t;
    }
}
