package com.mitalia.network;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * The app's REST calls, made by Retrofit (ApiModule creates it).
 */
public interface RestApi {

    /**
     * Fetches settings.json from the full address given, so the base URL does not apply.
     */
    @GET
    Observable<Settings> getSettings(@Url String settingsUrl);

    /**
     * settings.json: {"apkUrl": "https://.../app.apk"} names the APK of the latest version.
     */
    final class Settings {
        public String apkUrl;
    }
}
