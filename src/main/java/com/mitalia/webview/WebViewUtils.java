/*
 * Static helpers for the hosting activity and its web content. They cover system UI flags, the
 * navigation bar colour, stripping a URL scheme, a user-agent suffix, Base64 of UTF-8 text, and a
 * check of WebRTC's default encoders for H264.
 */
package com.mitalia.webview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Base64;
import android.view.View;

import com.mitalia.bestmodels.R;

import java.io.UnsupportedEncodingException;

import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoCodecInfo;

public final class WebViewUtils {
    /**
     * Replaces all current system UI visibility flags with the fullscreen flag alone, rather than
     * adding it to them.
     */
    public static void hideSystemUi(Activity ownerActivity) {
        ownerActivity.getWindow().getDecorView().setSystemUiVisibility(getSystemUiFlags());
    }

    private static int getSystemUiFlags() {
        return View.SYSTEM_UI_FLAG_FULLSCREEN;
    }

    /**
     * NoSuchMethodError is caught along with a missing colour resource, so where
     * setNavigationBarColor is absent the error is logged and the call is skipped.
     */
    public static void applyNavigationBarColor(Activity ownerActivity) {
        try {
            ownerActivity.getWindow().setNavigationBarColor(ownerActivity.getResources().getColor(R.color.colorPrimaryDark));
        } catch (Resources.NotFoundException | NoSuchMethodError e) {
            Logger.logThrowable(e);
            e.printStackTrace();
        }
    }

    public static String stripScheme(String server) {
        if (server.contains("http://"))  {
            return server.replace("http://", "");
        }
        if (server.contains("https://"))  {
            return server.replace("https://", "");
        }
        return server;
    }

    public static String getUserAgent(Context context) {
        // Starts with a space so it can be appended to an existing user-agent string; the version
        // may be AppInfo's placeholder.
        return  " dh-webview:sample-site/" + AppInfo.getAppVersion(context);
    }

    public static String base64Encode(String input) {
        // The whole input is written to logcat in chunks before encoding, with no debug check.
        Logger.logLongMessage(input, "Comm.encode: Base64 encoding input: ");
        byte[] data = new byte[0];
        try {
            data = input.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // NO_WRAP keeps the encoded result on one line, without line breaks.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Initializes PeerConnectionFactory and creates a new EGL context on every call, released once
     * the default factory's encoder names are listed; they are matched case-insensitively.
     */
    public static boolean isH264Supported(Context context) {
        PeerConnectionFactory.InitializationOptions initializationOptions = PeerConnectionFactory
                .InitializationOptions
                .builder(context.getApplicationContext())
                .createInitializationOptions();
        // Runs on every call, before any factory use.
        PeerConnectionFactory.initialize(initializationOptions);
        EglBase eglBase = EglBase.create();
        DefaultVideoEncoderFactory defaultVideoEncoderFactory =
                new DefaultVideoEncoderFactory(
                        eglBase.getEglBaseContext(),
                        false /* enableIntelVp8Encoder */,
                        true);
        VideoCodecInfo[] supportedCodecInfo = defaultVideoEncoderFactory.getSupportedCodecs();
        // The context is needed only to list the codecs.
        eglBase.release();
        // An empty list of codecs falls through to false.
        for(VideoCodecInfo info : supportedCodecInfo) {
            if("H264".equalsIgnoreCase(info.name)) {
                return true;
            }
        }
        return false;
    }
}
