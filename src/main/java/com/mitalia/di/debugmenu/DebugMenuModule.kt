/*
 * Provides one DebugMenu per component, so every injection point shares its testUrl.
 */
package com.mitalia.di.debugmenu

import com.mitalia.debugmenu.DebugMenu
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class DebugMenuModule {

    @Provides
    @Singleton
    fun provideDebugMenu(): DebugMenu {
        return DebugMenu()
    }
}
