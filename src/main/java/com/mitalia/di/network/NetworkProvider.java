package com.mitalia.di.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.mitalia.network.ApkDownloader;

/**
 * Factory that supplies the {@link ApkDownloader} held by {@link NetworkModule}.
 */
public final class NetworkProvider implements Factory<ApkDownloader> {

    private final NetworkModule module;


    /**
     * The downloader is not cached here. Every provide() call asks the module again.
     */
    public NetworkProvider(NetworkModule module) {
        this.module = module;
    }

    /**
     * Returns the same object as provide().
     */
    @Override
    public ApkDownloader get() {
        return provide();
    }

    public ApkDownloader provide() {
        return provideApkDownloader(module);
    }

    /**
     * Static route that needs only the module, not a provider instance.
     */
    public static ApkDownloader provideApkDownloader(NetworkModule instance) {
        return provideNonNull(instance);
    }

    public static NetworkProvider create(NetworkModule module) {
        return new NetworkProvider(module);
    }

    /**
     * Passes the module's downloader to Preconditions.checkNotNull together with a fixed non-null message.
     */
    public static ApkDownloader provideNonNull(NetworkModule instance) {
        return Preconditions.checkNotNull(instance.provideApkDownloader(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
