package com.mitalia.di;

import com.mitalia.App;
import com.mitalia.AppCallbacks;
import com.mitalia.AppInjector;
import com.mitalia.ApiModule;
import com.mitalia.BaseUrlModule;
import com.mitalia.ConnectivityModule;
import com.mitalia.GsonModule;
import com.mitalia.LoggingModule;
import com.mitalia.OkHttpModule;
import com.mitalia.PreferencesModule;
import com.mitalia.RestApiModule;
import com.mitalia.RetrofitModule;
import com.mitalia.debugmenu.DebugMenu;
import com.mitalia.debugmenu.DebugMenuActivity;
import com.mitalia.debugmenu.DebugMenuActivityInjector;
import com.mitalia.debugmenu.DebugMenuFieldInjector;
import com.mitalia.di.debugmenu.DebugMenuModule;
import com.mitalia.di.debugmenu.DebugMenuProvider;
import com.mitalia.di.network.NetworkModule;
import com.mitalia.di.network.NetworkProvider;
import com.mitalia.di.webrtc.WebRtcModule;
import com.mitalia.di.webrtc.WebRtcProvider;
import com.mitalia.firebase.FirebaseReceiverInjector;
import com.mitalia.firebase.FirebaseTokenReceiver;
import com.mitalia.firebase.WebViewManager;
import com.mitalia.firebase.WebViewManagerInjector;
import com.mitalia.network.ApkDownloader;
import com.mitalia.network.ConnectivityReceiver;
import com.mitalia.network.ConnectivityReceiverInjector;
import com.mitalia.network.NetworkFieldInjector;
import com.mitalia.network.RestApi;
import com.mitalia.network.firebase.MitaLiaFirebaseMessagingService;
import com.mitalia.network.firebase.FirebaseServiceFieldInjector;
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

/**
 * Each provider is wrapped in DoubleCheck, so every dependency is created lazily on first get()
 * and then shared by all injection targets of this component.
 */
public final class AppComponentImpl implements AppComponent {
    private Provider<PreferencesStore> preferencesProvider;
    private Provider<GsonConverterFactory> gsonConverterFactoryProvider;
    private Provider<HttpLoggingInterceptor> loggingInterceptorProvider;
    private Provider<OkHttpClient> okHttpClientProvider;
    private Provider<Retrofit> retrofitProvider;
    private Provider<RestApi> restApiProvider;
    private Provider<DebugMenu> debugMenuProvider;
    private Provider<ApkDownloader> networkProvider;

    /**
     * Reachable only through builder().build(), which guarantees the required modules are present.
     */
    private AppComponentImpl(ComponentBuilder builder) {
        initialize(builder);
    }

    public static ComponentBuilder builder() {
        return new ComponentBuilder();
    }

    /**
     * Order matters: a provider must be assigned before any provider that takes it as an argument,
     * e.g. the logging interceptor before the OkHttp client, and the client and converter before
     * Retrofit.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ComponentBuilder builder) {
        // The preferences store comes from the module passed to setWebRtcModule, not from
        // PreferencesModule.
        this.preferencesProvider =
                DoubleCheck.provider(
                        WebRtcProvider
                                .create(builder.preferencesProvidesModule));

        this.gsonConverterFactoryProvider =
                DoubleCheck.provider(GsonModule.provideGsonConverterFactory(builder.appModule));

        this.loggingInterceptorProvider =
                DoubleCheck.provider(LoggingModule.provideLoggingInterceptor(builder.preferencesModule));

        this.okHttpClientProvider =
                DoubleCheck.provider(OkHttpModule.provideOkHttpClient(builder.connectivityModule, loggingInterceptorProvider));

        // The base URL module has no default; build() throws if it was not set.
        this.retrofitProvider =
                DoubleCheck.provider(
                        RetrofitModule.provideRetrofit(
                                builder.baseUrlModule,
                                gsonConverterFactoryProvider,
                                okHttpClientProvider));

        this.restApiProvider =
                DoubleCheck.provider(RestApiModule.provideRestApi(builder.apiModule, retrofitProvider));

        this.debugMenuProvider =
                DoubleCheck.provider(DebugMenuProvider.create(builder.debugMenuModule));

        // Yields the ApkDownloader given to MainActivity, App and DebugMenu; all three receive the
        // same instance.
        this.networkProvider =
                DoubleCheck.provider(NetworkProvider.create(builder.networkModule));
    }

    /**
     * Each public inject overload delegates to a private method; the returned instance is
     * discarded.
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
    public void inject(ApkDownloader networkManager) {
        injectApkDownloader(networkManager);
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
     * Each injection method below sets fields through static injector helpers and returns the
     * instance it received.
     */
    private FirebaseTokenReceiver injectFirebaseTokenReceiver(FirebaseTokenReceiver tokenReceiver) {
        // The same PreferencesStore instance goes to both receivers, the messaging service, the
        // web view manager and the APK downloader.
        FirebaseReceiverInjector.setTokenStore(tokenReceiver, preferencesProvider.get());
        return tokenReceiver;
    }

    private ConnectivityReceiver injectConnectivityReceiver(ConnectivityReceiver connectivityReceiver) {
        ConnectivityReceiverInjector.setListener(connectivityReceiver, preferencesProvider.get());
        return connectivityReceiver;
    }

    private MitaLiaFirebaseMessagingService injectMessagingService(MitaLiaFirebaseMessagingService fcmService) {
        FirebaseServiceFieldInjector.setListener(fcmService, preferencesProvider.get());
        return fcmService;
    }

    private WebViewManager injectWebViewManager(WebViewManager webViewManager) {
        WebViewManagerInjector.injectPageTracker(webViewManager, preferencesProvider.get());
        return webViewManager;
    }

    /**
     * The first restApiProvider.get() builds the whole interceptor, OkHttp client and Retrofit
     * chain if it does not exist yet.
     */
    private ApkDownloader injectApkDownloader(ApkDownloader networkManager) {
        NetworkFieldInjector.setListener(networkManager, preferencesProvider.get());
        NetworkFieldInjector.setRestApi(networkManager, restApiProvider.get());
        return networkManager;
    }

    private MainActivity injectMainActivity(MainActivity mainActivity) {
        MainActivityInjector.setDebugMenu(mainActivity, debugMenuProvider.get());
        MainActivityInjector.setUpdateChecker(mainActivity, networkProvider.get());
        return mainActivity;
    }

    private App injectApp(App app) {
        AppCallbacks.setApkDownloader(app, networkProvider.get());
        return app;
    }

    private DebugMenu injectDebugMenu(DebugMenu debugMenu) {
        DebugMenuFieldInjector.setNetworkManager(debugMenu, networkProvider.get());

        return debugMenu;
    }
    private DebugMenuActivity injectDebugMenuActivity(DebugMenuActivity debugMenu) {
        DebugMenuActivityInjector.setMenu(debugMenu, debugMenuProvider.get());

        return debugMenu;
    }

    /**
     * Collects modules for build(). Three are required (WebRtc, BaseUrl, Network); the rest
     * default to new instances.
     */
    public static final class ComponentBuilder {
        private WebRtcModule preferencesProvidesModule;

        private AppInjector appModule;

        private PreferencesModule preferencesModule;

        private ConnectivityModule connectivityModule;

        private BaseUrlModule baseUrlModule;

        private ApiModule apiModule;

        private DebugMenuModule debugMenuModule;

        private NetworkModule networkModule;

        private ComponentBuilder() {
        }

        /**
         * Required modules are checked and defaults created before construction, so initialize()
         * never sees a null module.
         */
        public AppComponent build() {
            if (preferencesProvidesModule == null) {
                throw new IllegalStateException(WebRtcModule.class.getCanonicalName() + " must be set");
            }
            if (appModule == null) {
                // Defaults are fresh instances per build call and are stored back into this
                // builder.
                this.appModule = new AppInjector();
            }
            if (preferencesModule == null) {
                this.preferencesModule = new PreferencesModule();
            }
            if (connectivityModule == null) {
                this.connectivityModule = new ConnectivityModule();
            }
            if (baseUrlModule == null) {
                throw new IllegalStateException(BaseUrlModule.class.getCanonicalName() + " must be set");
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
         * Setters reject null at call time, so a missing module can only come from never calling
         * its setter; calling a setter twice keeps the last value.
         */
        public ComponentBuilder setConnectivityModule(ConnectivityModule connectivityModule) {
            this.connectivityModule = Preconditions.checkNotNull(connectivityModule);
            return this;
        }

        public ComponentBuilder setAppModule(AppInjector appModule) {
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        public ComponentBuilder setPreferencesModule(PreferencesModule preferencesModule) {
            this.preferencesModule = Preconditions.checkNotNull(preferencesModule);
            return this;
        }

        public ComponentBuilder setApiModule(ApiModule apiModule) {
            this.apiModule = Preconditions.checkNotNull(apiModule);
            return this;
        }

        public ComponentBuilder setBaseUrlModule(BaseUrlModule baseUrlModule) {
            this.baseUrlModule = Preconditions.checkNotNull(baseUrlModule);
            return this;
        }

        /**
         * Despite the setter's name, this module feeds the preferences store provider.
         */
        public ComponentBuilder setWebRtcModule(WebRtcModule preferencesProvidesModule) {
            this.preferencesProvidesModule = Preconditions.checkNotNull(preferencesProvidesModule);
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
