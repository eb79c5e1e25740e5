/*
 * Drives the video call screen inside MainActivity with the inputs the app receives: messages from
 * the page fed through page(...), a push delivered to the messaging service, permission answers
 * and rotations. The replies the screen sends back are compared as lists of toPage messages or raw
 * JavaScript. State is read from the call fragment, the visible views, the MediaPlayers created
 * and the shadow Vibrator. A call started from a MAIN intent leaves the activity open when it
 * ends, while one opened by a push finishes it.
 */
package com.mitalia.ui.videocall;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.mitalia.CallTestBase;
import com.google.firebase.messaging.RemoteMessage;
import com.mitalia.bestmodels.R;
import com.mitalia.network.firebase.MitaLiaFirebaseMessagingService;
import com.mitalia.ui.activity.MainActivity;
import com.mitalia.ui.view.CameraPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.Camera1Capturer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest extends CallTestBase {

    /**
     * Null means no call screen is showing, either before one appears or after a call ends.
     */
    private Object callScreen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Job 8: the page starts an outgoing call; the screen's buttons answer through the page. */
    @Test
    public void outgoingCallDrivenByThePage() {
        grantCamera();
        List<MediaPlayer> sounds = new ArrayList<>();
        // Collects every MediaPlayer created from here on. Clearing after start drops the players
        // from the launch, so index 0 is the first call's ringing and index 1 the second's.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        start(new Intent(Intent.ACTION_MAIN));
        sounds.clear();

        page("{'id':'callWillStart','name':'Anna','picture':'http://127.0.0.1:9/anna.jpg','price':1.5}");
        assertTrue(shown(R.id.cl_outgoing_vc_parent));
        assertEquals("Anna", text(R.id.tv_outgoing_model_name));
        // A price of 1.5 is shown with two decimals.
        assertEquals("Price: 1.50", text(R.id.tv_price));
        // DrawableImageViewTarget reads the request Glide set on the view, so non-null only shows
        // that a picture load was started, not that it finished.
        assertNotNull(new DrawableImageViewTarget(activity.findViewById(R.id.iv_outgoing_model_image)).getRequest());
        assertTrue(sounds.get(0).isLooping() && sounds.get(0).isPlaying());
        // click returns what the button sent to the page: exactly one endCall, after which the
        // fragment is removed and the ringing has stopped.
        assertEquals(singletonList(toPage("endCall")), click(R.id.btn_cancel_call));
        assertNull(callScreen());
        assertFalse(sounds.get(0).isPlaying());

        page("{'id':'callWillStart','name':'Anna','price':2}");
        page("{'id':'callAccepted'}");
        // Accepting swaps the outgoing layout for the stream and stops the second call's ringing.
        assertTrue(shown(R.id.cl_stream_parent) && !shown(R.id.cl_outgoing_vc_parent));
        assertEquals("Anna", text(R.id.tv_partner_name));
        assertFalse(sounds.get(1).isPlaying());

        page("{'id':'showLowCreditsAlert','timeLeft':90}");
        assertEquals("Low credits: 90 seconds left", text(R.id.tv_low_credits_text));
        // The countdown runs on main-looper time: one second of idleFor takes 90 to 89.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Low credits: 89 seconds left", text(R.id.tv_low_credits_text));
        assertEquals(singletonList(toPage("openCreditPurchaseDialog")), click(R.id.btn_get_credits));
        // The credits button hides the stream until the page sends showCallView;
        // hideLowCreditsAlert then removes only the banner.
        assertFalse(shown(R.id.cl_stream_parent));
        page("{'id':'showCallView'}");
        page("{'id':'hideLowCreditsAlert'}");
        assertTrue(shown(R.id.cl_stream_parent) && !shown(R.id.cl_low_credits));

        assertEquals(singletonList(toPage("endCall")), click(R.id.btn_end_call));
        assertNull(callScreen());
        // This call began from a MAIN intent, and ending it leaves the activity running.
        assertFalse(activity.isFinishing());
    }

    /** A push of type videocall, as the push service gets it; returns the activity it opens. */
    private Intent videoCallPush() {
        Map<String, String> data = new HashMap<>();
        data.put("type", "videocall");
        data.put("url", "/call/42");
        data.put("title", "Anna");
        // A data-only message with a null notification; "title" reappears in the started intent as
        // the callerName extra.
        Robolectric.setupService(MitaLiaFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(data, null));
        // The service's startActivity is recorded on the application's shadow, not on an
        // activity's.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private List<String> pageLoaded() {
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand with the
        // current URL; the incoming screen and any deferred reply wait for it.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        return sent();
    }

    private void ring() {
        // Each ring starts a fresh activity from a new push, so a test can ring again after a call
        // ends.
        start(videoCallPush());
        pageLoaded();
    }

    private void lockScreen() {
        shadowOf((KeyguardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
    }

    /** The user's answer to the camera and microphone request, as Android delivers it. */
    private List<String> answerPermission(int result) {
        // Both permissions get the same result, under the fragment's own request code, which
        // cameraPermissionAndRotation pins to 100.
        activity.onRequestPermissionsResult(VideoCallFragment.permissionRequestCode,
                new String[] {CAMERA, RECORD_AUDIO}, new int[] {result, result});
        return sent();
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /** Job 10: a push opens the call page over the lock screen, which rings once it has loaded. */
    @Test
    public void incomingCallFromPush() {
        grantCamera();
        lockScreen();
        Intent push = videoCallPush();
        assertEquals(asList(MainActivity.class.getName(), "videocall", "/call/42", "Anna"),
                asList(push.getComponent().getClassName(), push.getStringExtra("type"),
                        push.getStringExtra("url"), push.getStringExtra("callerName")));

        start(push);
        // Over the lock screen the activity shows when locked and turns the screen on. The page
        // loads, but no call screen exists until it finishes.
        assertTrue(shadowOf(activity).getShowWhenLocked() && shadowOf(activity).getTurnScreenOn());
        assertEquals("https://www.demobrand.example/aa/mobile/call/42", webView.getUrl());
        assertNull(callScreen());
        pageLoaded();
        assertTrue(shown(R.id.cl_incoming_vc_parent));
        assertEquals("Anna", text(R.id.tv_incoming_caller_name));
        // Ringing vibrates; accepting sends accept, shows the stream and stops the vibration.
        assertTrue(vibrating());

        assertEquals(singletonList(toPage("accept")), click(R.id.btn_accept_call));
        assertTrue(shown(R.id.cl_stream_parent));
        assertFalse(vibrating());
        // callFinished is answered with endCall, and, unlike the call started from MAIN, the
        // activity finishes.
        assertEquals(singletonList(toPage("endCall")), page("{'id':'callFinished'}"));
        assertNull(callScreen());
        assertTrue(activity.isFinishing());
    }

    /** Job 10: a ringing call declined here, accepted elsewhere or already handled. */
    @Test
    public void ringingCallEnds() {
        grantCamera();
        ring();
        assertEquals(singletonList(toPage("reject")), click(R.id.btn_decline_call));
        assertFalse(vibrating());

        ring();
        // Accepted elsewhere: nothing goes to the page, the screen closes and the vibration stops.
        assertEquals(emptyList(), page("{'id':'callAcceptedOnAnotherInstance'}"));
        assertNull(callScreen());
        assertFalse(vibrating());

        ring();
        // Already handled: the page gets a raw script replacing its location with the root path
        // rather than a toPage message.
        assertEquals(singletonList("document.location.replace('/');"), page("{'id':'callAlreadyHandled'}"));
        assertNull(callScreen());
        assertFalse(vibrating());
    }

    /** A call the page reports handled before the call page has loaded never rings. */
    @Test
    public void callHandledBeforeItRingsIsDismissed() {
        grantCamera();
        lockScreen();
        start(videoCallPush());
        // Arriving before onPageFinished, callAlreadyHandled sends nothing yet; the location
        // replace follows once the page loads, and the incoming screen never appears.
        assertEquals(emptyList(), page("{'id':'callAlreadyHandled'}"));
        assertEquals(singletonList("document.location.replace('/');"), pageLoaded());
        assertFalse(vibrating());
        assertNull(callScreen());
        assertTrue(activity.isFinishing());
    }

    /** Job 11: the call asks for camera and microphone, then follows a rotation. */
    @Test
    public void cameraPermissionAndRotation() {
        // Without grantCamera, callWillStart must ask for both permissions under code 100.
        start(new Intent(Intent.ACTION_MAIN));
        page("{'id':'callWillStart','name':'Anna','price':1}");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[] {CAMERA, RECORD_AUDIO}, request.requestedPermissions);
        grantCamera();
        // Granting in answer ends the pending call with endCall and shows the permission-enabled
        // toast; the next callWillStart then proceeds.
        assertEquals(singletonList(toPage("endCall")), answerPermission(PERMISSION_GRANTED));
        assertEquals(activity.getString(R.string.video_call_permission_enabled), ShadowToast.getTextOfLatestToast());

        List<MediaPlayer> sounds = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        page("{'id':'callWillStart','name':'Anna','price':1}");
        rotate("+land");
        rotate("+port");
        page("{'id':'callAccepted'}");
        // The ringing that each rotation restarted stops with the call's answer.
        for (MediaPlayer sound : sounds) {
            assertFalse(sound.isPlaying());
        }
        page("{'id':'showLowCreditsAlert','timeLeft':90}");
        // Read from the fragment's private videoCapturer field. The capturer records the format it
        // was last given, so its width and height can be compared directly.
        Camera1Capturer camera = ReflectionHelpers.getField(callScreen(), "videoCapturer");
        // Portrait captures at 720 by 1280; landscape swaps the two.
        assertEquals(asList(720, 1280), asList(camera.getCaptureWidth(), camera.getCaptureHeight()));
        int corner = corner();

        rotate("+land");
        assertEquals(asList(1280, 720), asList(camera.getCaptureWidth(), camera.getCaptureHeight()));
        // The camera preview keeps its corner across the rotation, and the stream and low-credits
        // banner stay shown.
        assertEquals(corner, corner());
        assertTrue(shown(R.id.cl_stream_parent) && shown(R.id.cl_low_credits));
        // The countdown goes on from where it was (the rotation takes a few milliseconds).
        assertTrue(text(R.id.tv_low_credits_text).matches("Low credits: (89|90) seconds left"));
        rotate("+port");
        assertEquals(asList(720, 1280), asList(camera.getCaptureWidth(), camera.getCaptureHeight()));
        assertEquals(singletonList(toPage("endCall")), click(R.id.btn_end_call));
    }

    private int corner() {
        return ((CameraPreview) activity.findViewById(R.id.cp_camera_preview)).getCurrentCorner();
    }

    private void rotate(String qualifiers) {
        // The qualifier adds or replaces only the orientation, and configurationChange applies it
        // through the controller. sent() is then called with its result ignored, so messages the
        // rotation causes go unchecked.
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller.configurationChange();
        sent();
    }

    /** Refused camera: a ringing call is declined, any other is hung up. */
    @Test
    public void cameraRefused() {
        ring();
        // Without grantCamera, denying while ringing declines the call with reject.
        assertEquals(singletonList(toPage("reject")), answerPermission(PERMISSION_DENIED));

        start(new Intent(Intent.ACTION_MAIN));
        page("{'id':'callWillStart','name':'Anna'}");
        // Denying during an outgoing call hangs up with endCall instead.
        assertEquals(singletonList(toPage("endCall")), answerPermission(PERMISSION_DENIED));
    }

    /** A missing price or time left still shows the screen. */
    @Test
    public void incompleteCallScreenMessages() {
        grantCamera();
        start(new Intent(Intent.ACTION_MAIN));
        page("{'id':'callWillStart','name':'Anna'}");
        // With no price the text falls back to "Price unknown".
        assertEquals("Price unknown", text(R.id.tv_price));
        page("{'id':'callAccepted'}");
        page("{'id':'showLowCreditsAlert'}");
        // With no timeLeft the countdown starts from 0.
        assertEquals("Low credits: 0 seconds left", text(R.id.tv_low_credits_text));
    }
}
