/*
 * Builds one dependency graph for the app from a set of modules, then fills fields of objects the
 * platform creates, such as activities, receivers and services. The builder collects the modules,
 * fills in fresh defaults for the optional ones, and hands itself to the private constructor,
 * which wires every binding once in initialize(). Each binding is wrapped by DoubleCheck, so the
 * first get() creates the instance and later calls return that same object for the life of this
 * component. Each public inject method hands its target to a private helper, which writes the
 * fields through an injector class for that target type.
 */
package com.mitalia.di;

import com.mitalia.ApiModule;
import com.mitalia.ApiProvider;
import com.mitalia.App;
import com.mitalia.AppInjector;
import com.mitalia.GsonModule;
import com.mitalia.GsonProvider;
import com.mitalia.LoggingModule;
import com.mitalia.LoggingProvider;
import com.mitalia.OkHttpModule;
import com.mitalia.OkHttpProvider;
import com.mitalia.RetrofitModule;
import com.mitalia.RetrofitProvider;
import com.mitalia.debugmenu.DebugMenu;
import com.mitalia.debugmenu.DebugMenuActivity;
import com.mitalia.debugmenu.DebugMenuActivityInjector;
import com.mitalia.debugmenu.DebugMenuFieldInjector;
import com.mitalia.di.debugmenu.DebugMenuModule;
import com.mitalia.di.debugmenu.DebugMenuProvider;
import com.mitalia.di.network.NetworkModule;
import com.mitalia.di.network.NetworkProvider;
import com.mitalia.di.webrtc.PreferencesModule;
import com.mitalia.di.webrtc.PreferencesProvider;
import com.mitalia.firebase.FirebaseTokenReceiverInjector;
import com.mitalia.firebase.FirebaseTokenReceiver;
import com.mitalia.firebase.WebViewManager;
import com.mitalia.firebase.WebViewManagerInjector;
import com.mitalia.network.ApkDownloader;
import com.mitalia.network.ConnectivityReceiver;
import com.mitalia.network.ConnectivityReceiverInjector;
import com.mitalia.network.NetworkFieldInjector;
import com.mitalia.network.RestApi;
import com.mitalia.network.firebase.MitaLiaFirebaseMessagingService;
import com.mitalia.network.firebase.MitaLiaFirebaseMessagingServiceInjector;
import com.mitalia.ui.activity.MainActivity;
import com.mitalia.ui.activity.MainActivityInjector;
import com.mitalia.webview.PreferencesStore;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class AppComponentImpl implements AppComponent {
    /**
     * All eight providers are assigned only in initialize() and are never reassigned; each is a
     * caching DoubleCheck wrapper, so one component holds at most one instance per binding.
     */
    private Provider<PreferencesStore> preferencesProvider;
    private Provider<GsonConverterFactory> gsonConverterFactoryProvider;
    private Provider<HttpLoggingInterceptor> loggingInterceptorProvider;
    private Provider<OkHttpClient> okHttpClientProvider;
    private Provider<Retrofit> retrofitProvider;
    private Provider<RestApi> restApiProvider;
    private Provider<DebugMenu> debugMenuProvider;
    private Provider<ApkDownloader> apkDownloaderProvider;

    /**
     * Reached only from ComponentBuilder.build(), after its checks and defaults, so initialize()
     * can read every module field of the builder without null checks of its own.
     */
    private AppComponentImpl(ComponentBuilder builder) {
        initialize(builder);
    }

    /**
     * Entry point for making a component: chain the setters, then call build().
     */
    public static ComponentBuilder builder() {
        return new ComponentBuilder();
    }

    /**
     * The order of assignments matters, because each dependent captures a provider reference when
     * it is created; moving okHttpClientProvider above loggingInterceptorProvider, for example,
     * would pass it a null. Instances themselves are made lazily, on the first get() of each
     * DoubleCheck wrapper.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ComponentBuilder builder) {
        // One cached PreferencesStore is shared by every inject helper that needs it, so all
        // injected objects see the same store.
        this.preferencesProvider =
                DoubleCheck.provider(
                        PreferencesProvider
                                .create(builder.preferencesModule));

        this.gsonConverterFactoryProvider =
                DoubleCheck.provider(GsonProvider.provideGsonConverterFactory(builder.gsonModule));

        this.loggingInterceptorProvider =
                DoubleCheck.provider(LoggingProvider.provideLoggingInterceptor(builder.loggingModule));

        // The client is built on the cached logging interceptor, so every user of the client
        // shares that one interceptor.
        this.okHttpClientProvider =
                DoubleCheck.provider(OkHttpProvider.provideOkHttpClient(builder.okHttpModule, loggingInterceptorProvider));

        // The Retrofit module has no default; build() throws if it was not set.
        this.retrofitProvider =
                DoubleCheck.provider(
                        RetrofitProvider.provideRetrofit(
                                builder.retrofitModule,
                                gsonConverterFactoryProvider,
                                okHttpClientProvider));

        // RestApi sits at the end of a chain: Retrofit, which uses the cached Gson converter
        // factory and OkHttp client. The first get() here creates every link of that chain that
        // does not yet exist.
        this.restApiProvider =
                DoubleCheck.provider(ApiProvider.provideRestApi(builder.apiModule, retrofitProvider));

        this.debugMenuProvider =
                DoubleCheck.provider(DebugMenuProvider.create(builder.debugMenuModule));

        // ApkDownloader comes from the network module, which build() requires, so this provider
        // always has a module behind it.
        this.apkDownloaderProvider =
                DoubleCheck.provider(NetworkProvider.create(builder.networkModule));
    }

    /**
     * Each public inject overload forwards to a private helper and drops the instance the helper
     * returns.
     */
    @Override
    public void inject(FirebaseTokenReceiver tokenReceiver) {
        injectFirebaseTokenReceiver(tokenReceiver);
    }

    @Override
    public void inject(ConnectivityReceiver connectivityReceiver) {
        injectConnectivityReceiver(connectivityReceiver);
    }

    @Override
    public void inject(MitaLiaFirebaseMessagingService fcmService) {
        injectMessagingService(fcmService);
    }

    @Override
    public void inject(WebViewManager webViewManager) {
        injectWebViewManager(webViewManager);
    }

    @Override
    public void inject(ApkDownloader apkDownloader) {
        injectApkDownloader(apkDownloader);
    }

    @Override
    public void inject(MainActivity mainActivity) {
        injectMainActivity(mainActivity);
    }

    @Override
    public void inject(App app) {
        injectApp(app);
    }

    @Override
    public void inject(DebugMenu debugMenu) {
        injectDebugMenu(debugMenu);
    }

    @Override
    public void inject(DebugMenuActivity debugMenuActivity) {
        injectDebugMenuActivity(debugMenuActivity);
    }

    /**
     * Helpers call get() at injection time, so injecting the first object that needs a binding is
     * what creates that binding.
     */
    private FirebaseTokenReceiver injectFirebaseTokenReceiver(FirebaseTokenReceiver tokenReceiver) {
        FirebaseTokenReceiverInjector.setTokenStore(tokenReceiver, preferencesProvider.get());
        return tokenReceiver;
    }

    private ConnectivityReceiver injectConnectivityReceiver(ConnectivityReceiver connectivityReceiver) {
        ConnectivityReceiverInjector.setPreferencesStore(connectivityReceiver, preferencesProvider.get());
        return connectivityReceiver;
    }

    private MitaLiaFirebaseMessagingService injectMessagingService(MitaLiaFirebaseMessagingService fcmService) {
        MitaLiaFirebaseMessagingServiceInjector.setPreferencesStore(fcmService, preferencesProvider.get());
        return fcmService;
    }

    private WebViewManager injectWebViewManager(WebViewManager webViewManager) {
        WebViewManagerInjector.injectPageTracker(webViewManager, preferencesProvider.get());
        return webViewManager;
    }

    /**
     * Getting restApi here may create Retrofit, OkHttp and the logging interceptor, if nothing has
     * asked for them yet.
     */
    private ApkDownloader injectApkDownloader(ApkDownloader apkDownloader) {
        NetworkFieldInjector.setPreferencesStore(apkDownloader, preferencesProvider.get());
        NetworkFieldInjector.setRestApi(apkDownloader, restApiProvider.get());
        return apkDownloader;
    }

    /**
     * MainActivity, App and DebugMenu all receive the same cached ApkDownloader, and MainActivity
     * and DebugMenuActivity the same DebugMenu.
     */
    private MainActivity injectMainActivity(MainActivity mainActivity) {
        MainActivityInjector.setDebugMenu(mainActivity, debugMenuProvider.get());
        MainActivityInjector.setApkDownloader(mainActivity, apkDownloaderProvider.get());
        return mainActivity;
    }

    private App injectApp(App app) {
        AppInjector.setApkDownloader(app, apkDownloaderProvider.get());
        return app;
    }

    private DebugMenu injectDebugMenu(DebugMenu debugMenu) {
        DebugMenuFieldInjector.setApkDownloader(debugMenu, apkDownloaderProvider.get());

        return debugMenu;
    }
    private DebugMenuActivity injectDebugMenuActivity(DebugMenuActivity debugMenu) {
        DebugMenuActivityInjector.setDebugMenu(debugMenu, debugMenuProvider.get());

        return debugMenu;
    }

    /**
     * Collects modules for build(). Three are required (Preferences, Retrofit, Network); the rest
     * default to new instances.
     */
    public static final class ComponentBuilder {
        /**
         * Each module field stays null until its setter runs; build() then replaces a null
         * optional module with a new instance and throws IllegalStateException for a null required
         * one.
         */
        private PreferencesModule preferencesModule;

        private GsonModule gsonModule;

        private LoggingModule loggingModule;

        private OkHttpModule okHttpModule;

        private RetrofitModule retrofitModule;

        private ApiModule apiModule;

        private DebugMenuModule debugMenuModule;

        private NetworkModule networkModule;

        private ComponentBuilder() {
        }

        /**
         * Checks run in field order, so if both the Preferences and Retrofit modules are missing,
         * the message names only the Preferences module. Defaults are written back into this
         * builder, so a second build() reuses them; each call still makes a new component with its
         * own cached instances.
         */
        public AppComponent build() {
            if (preferencesModule == null) {
                throw new IllegalStateException(PreferencesModule.class.getCanonicalName() + " must be set");
            }
            if (gsonModule == null) {
                this.gsonModule = new GsonModule();
            }
            if (loggingModule == null) {
                this.loggingModule = new LoggingModule();
            }
            if (okHttpModule == null) {
                this.okHttpModule = new OkHttpModule();
            }
            if (retrofitModule == null) {
                throw new IllegalStateException(RetrofitModule.class.getCanonicalName() + " must be set");
            }
            if (apiModule == null) {
                this.apiModule = new ApiModule();
            }
            if (debugMenuModule == null) {
                this.debugMenuModule = new DebugMenuModule();
            }
            if (networkModule == null) {
                throw new IllegalStateException(NetworkModule.class.getCanonicalName() + " must be set");
            }
            return new AppComponentImpl(this);
        }

        /**
         * Every setter rejects null through Preconditions.checkNotNull, which throws
         * NullPointerException, so a module once set cannot be cleared back to the default. Each
         * setter returns this for chaining.
         */
        public ComponentBuilder setOkHttpModule(OkHttpModule okHttpModule) {
            this.okHttpModule = Preconditions.checkNotNull(okHttpModule);
            return this;
        }

        public ComponentBuilder setGsonModule(GsonModule gsonModule) {
            this.gsonModule = Preconditions.checkNotNull(gsonModule);
            return this;
        }

        public ComponentBuilder setLoggingModule(LoggingModule loggingModule) {
            this.loggingModule = Preconditions.checkNotNull(loggingModule);
            return this;
        }

        public ComponentBuilder setApiModule(ApiModule apiModule) {
            this.apiModule = Preconditions.checkNotNull(apiModule);
            return this;
        }

        public ComponentBuilder setRetrofitModule(RetrofitModule retrofitModule) {
            this.retrofitModule = Preconditions.checkNotNull(retrofitModule);
            return this;
        }

        public ComponentBuilder setPreferencesModule(PreferencesModule preferencesModule) {
            this.preferencesModule = Preconditions.checkNotNull(preferencesModule);
            return this;
        }

        public ComponentBuilder setNetworkModule(NetworkModule networkModule) {
            this.networkModule = Preconditions.checkNotNull(networkModule);
            return this;
        }

        public ComponentBuilder setDebugMenuModule(DebugMenuModule debugMenuModule) {
            this.debugMenuModule = Preconditions.checkNotNull(debugMenuModule);
            return this;
        }

    }
}
