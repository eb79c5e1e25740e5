package com.mitalia.di.debugmenu;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.mitalia.debugmenu.DebugMenu;

/**
 * Factory that supplies the {@link DebugMenu} held by {@link DebugMenuModule}.
 */
public final class DebugMenuProvider implements Factory<DebugMenu> {

    private final DebugMenuModule module;


    /**
     * The module is held and read on each provide() call. This class never stores the menu.
     */
    public DebugMenuProvider(DebugMenuModule module) {
        this.module = module;
    }

    /**
     * Returns the same object as provide().
     */
    @Override
    public DebugMenu get() {
        return provide();
    }

    public DebugMenu provide() {
        return provideDebugMenu(module);
    }

    /**
     * Static entry point, so a caller that holds only the module needs no provider instance.
     */
    public static DebugMenu provideDebugMenu(DebugMenuModule instance) {
        return provideNonNull(instance);
    }

    public static DebugMenuProvider create(DebugMenuModule module) {
        return new DebugMenuProvider(module);
    }

    /**
     * Passes the module's menu to Preconditions.checkNotNull together with a fixed message naming non-null
     * provisioning.
     */
    public static DebugMenu provideNonNull(DebugMenuModule instance) {
        return Preconditions.checkNotNull(instance.provideDebugMenu(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
