/*
 * Runs one video call screen for an activity that implements WebRtcCallback. It switches among
 * incoming, outgoing and stream panels, opens the camera and microphone through WebRTC, and
 * renders local and remote video. Call events arrive through the public show, update and dismiss
 * methods, and user actions and lifecycle endings go out through the WebRtcClient. initRenderers
 * must run before startMediaCapture, because the factory, capture thread and renderers all use the
 * EglBase it creates. callState is shared by permission handling, rotation and onDestroy, and on
 * rotation the stream views are re-inflated and the existing sinks are pointed at the new
 * renderers.
 */
package com.mitalia.ui.videocall;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mitalia.bestmodels.R;
import com.mitalia.signaling.AudioRecordErrorLogger;
import com.mitalia.signaling.AudioTrackErrorLogger;
import com.mitalia.signaling.ProxyVideoSink;
import com.mitalia.signaling.WebRtcCallback;
import com.mitalia.signaling.WebRtcClient;
import com.mitalia.ui.alarm.AlarmFragment;
import com.mitalia.ui.view.CameraPreview;
import com.mitalia.ui.view.CircleImageViewGlide;
import com.mitalia.ui.view.DisappearingConstraintLayout;
import com.mitalia.webview.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

public class VideoCallFragment extends AlarmFragment {

  /**
   * Request code for the camera and microphone request, matched again in
   * onRequestPermissionsResult.
   */
  public static int permissionRequestCode = 100;

  private String imageUrl;
  private CircleImageViewGlide modelImage;
  private CameraPreview cameraPreview;
  private PeerConnectionFactory peerConnectionFactory;
  private SurfaceViewRenderer localRenderer;
  private SurfaceViewRenderer remoteRenderer;
  private VideoCapturer videoCapturer;
  private VideoSource videoSource;
  private SurfaceTextureHelper surfaceTextureHelper;
  private ProxyVideoSink localSink;
  private ProxyVideoSink remoteSink;
  private EglBase eglBase;
  /**
   * Sinks handed to callManager.initMedia; after initRenderers it holds only remoteSink.
   */
  private List<VideoSink> videoSinks;
  private String partnerName;
  private TextView outgoingModelName;
  private ImageView outgoingModelImage;
  private TextView priceText;
  private Double price;
  private DisappearingConstraintLayout streamButtons;
  private TextView partnerNameView;
  private TextView lowCreditsText;
  private View lowCreditsView;
  private CountDownTimer countDownTimer;
  /**
   * Null until the first updateCallState; dismissCall uses null to mean that no call has started
   * yet.
   */
  private VideoCallState callState;
  /**
   * Last whole second reported by the low-credits countdown, reused to restart it after rotation.
   */
  private long secondsLeft = 0;
  private ConstraintLayout outgoingHolder;
  private ConstraintLayout streamHolder;
  private WebRtcClient callManager;
  private WebRtcCallback videoCallHandler;
  private View streamParent;
  private View outgoingParent;
  private TextView incomingCallerName;
  private View incomingParent;
  /**
   * Portrait capture size; refreshLayoutForOrientation swaps width and height for landscape.
   */
  private int captureWidth = 720;
  private int captureHeight = 1280;
  private int captureFps = 30;
  private View rootView;
  /**
   * Set when dismissCall runs before any call state exists. The next showIncomingCall
   * consumes it instead of ringing.
   */
  private boolean pendingDismiss = false;

  public VideoCallFragment() {}

  /**
   * Attaches itself to the given activity and sets up the alarm by hand, so WebRtcClient and the
   * callback exist before any view. The activity must implement WebRtcCallback or this throws. The
   * no-argument constructor sets none of this, which leaves videoCallHandler null and makes
   * runOnCallThread only log.
   */
  @SuppressLint("ValidFragment")
  public VideoCallFragment(Activity context) {
    onAttach(context);
    initAlarm(context);
    localSink = new ProxyVideoSink();
    videoSinks = new ArrayList<>();
    callManager = new WebRtcClient(this);

    if (!(context instanceof WebRtcCallback)) {
      throw new RuntimeException(context.toString() + " must implement WebRtcCallback");
    }
    videoCallHandler = (WebRtcCallback) context;
  }

  public static VideoCallFragment newInstance(Activity context) {
    return new VideoCallFragment(context);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_video_call, container, false);
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    findViews(view);

    // Both permissions are needed; if either is missing, capture waits for the system dialog
    // instead of starting.
    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
        || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat
          .requestPermissions(getActivity(), new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
              VideoCallFragment.permissionRequestCode);
    } else {
      initRenderers();
      startMediaCapture();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Results follow the request order, camera then microphone, so both of the first two entries
    // must be granted. An empty or one-entry array counts as denied.
    if (requestCode == VideoCallFragment.permissionRequestCode && grantResults.length > 1
        && grantResults[0] == PackageManager.PERMISSION_GRANTED
        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
      Toast.makeText(getActivity(), getString(R.string.video_call_permission_enabled), Toast.LENGTH_LONG)
          .show();
      callManager.disconnect();
    } else {
      Toast.makeText(getActivity(), getString(R.string.video_call_permission_denied), Toast.LENGTH_LONG)
          .show();
      // A denied incoming call is rejected, which also silences the ring; any other state
      // disconnects.
      if (callState == VideoCallState.INCOMING) {
        declineCall();
      } else {
        callManager.disconnect();
      }
    }
  }

  private void findViews(View view) {
    outgoingHolder = view.findViewById(R.id.cl_outgoing_vc_holder);
    streamHolder = view.findViewById(R.id.cl_vc_stream_holder);
    ImageButton acceptButton = view.findViewById(R.id.btn_accept_call);
    ImageButton cancelButton = view.findViewById(R.id.btn_cancel_call);
    ImageButton declineButton = view.findViewById(R.id.btn_decline_call);
    ImageButton endButton = view.findViewById(R.id.btn_end_call);
    streamParent = view.findViewById(R.id.cl_stream_parent);
    outgoingParent = view.findViewById(R.id.cl_outgoing_vc_parent);
    outgoingModelName = view.findViewById(R.id.tv_outgoing_model_name);
    modelImage = view.findViewById(R.id.civ_model_image);
    outgoingModelImage = view.findViewById(R.id.iv_outgoing_model_image);
    priceText = view.findViewById(R.id.tv_price);
    incomingParent = view.findViewById(R.id.cl_incoming_vc_parent);
    incomingCallerName = view.findViewById(R.id.tv_incoming_caller_name);
    cameraPreview = view.findViewById(R.id.cp_camera_preview);
    streamButtons = view.findViewById(R.id.cl_stream_buttons);
    partnerNameView = view.findViewById(R.id.tv_partner_name);
    lowCreditsView = view.findViewById(R.id.cl_low_credits);
    lowCreditsText = view.findViewById(R.id.tv_low_credits_text);
    Button getCreditsButton = view.findViewById(R.id.btn_get_credits);

    ImageView cancelCredits = view.findViewById(R.id.iv_icon_cancel);
    // Each lambda reads callManager when clicked, so the listeners always use the current client.
    cancelCredits.setOnClickListener(v -> hideLowCredits());
    getCreditsButton.setOnClickListener(v -> {
      callManager.sendOpenCreditPurchaseDialog();
      setFragmentVisible(false);
    });

    // The state is set to STREAM before the accept is sent, so callState already reads STREAM when
    // callManager handles it.
    acceptButton.setOnClickListener(v -> {
      VideoCallFragment.this.updateCallState(VideoCallState.STREAM);
      callManager.sendAccept();
      stopRingtone();
      stopVibration();
    });

    declineButton.setOnClickListener(v -> declineCall());

    cancelButton.setOnClickListener(v -> callManager.disconnect());

    // findViews also runs again after re-inflation, so the preview corner is recomputed for the
    // new orientation each time.
    updateCornerPosition();

    streamParent.setOnClickListener(v -> {
      // The preview boundary follows the buttons: toggleButtons returns their new visibility.
      boolean buttonsVisible = streamButtons.toggleButtons();
      cameraPreview.setBoundaryVisibility(buttonsVisible);
    });

    // These fields are replaced whenever findViews runs, so any renderer kept elsewhere must be
    // re-initialised afterwards.
    localRenderer = view.findViewById(R.id.local_gl_surface_view);
    remoteRenderer = view.findViewById(R.id.remote_gl_surface_view);

    endButton.setOnClickListener(v -> callManager.disconnect());
  }

  private void declineCall() {
    callManager.sendReject();
    stopRingtone();
    stopVibration();
  }

  public void showOutgoingCall(String imageUrl, String partnerName, Double price) {
    // State is stored at once; the views change later on the UI thread.
    updateCallState(VideoCallState.OUTGOING);
    if (getActivity() != null) {
      getActivity().runOnUiThread(() -> {
        // Values are cached so refreshLayoutForOrientation can replay this call with the same
        // arguments. A null name falls back to the model_name string.
        VideoCallFragment.this.partnerName = partnerName == null
            ? getString(R.string.model_name)
            : partnerName;
        VideoCallFragment.this.imageUrl = imageUrl;
        VideoCallFragment.this.price = price;
        try {
          if (imageUrl != null) {
            modelImage.setImageUrl(imageUrl);
            // requireNonNull throws when there is no context; the catch below only logs it, and
            // the name and price are still set.
            Glide.with(Objects.requireNonNull(getContext()))
                .load(imageUrl)
                .into(outgoingModelImage);
          } else {
            modelImage.setImageResource(android.R.color.transparent);
            outgoingModelImage.setImageResource(android.R.color.transparent);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        outgoingModelName.setText(VideoCallFragment.this.partnerName);
        priceText.setText(
            price == null ? getString(R.string.unknown_price) : getString(R.string.vc_price, price));
      });
    } else {
      Logger.logError(
          "VideoCallFragment.showOutgoingCall(): getActivity() was null");
    }
  }

  public void showIncomingCall(String callerName) {
    // A call action arrived before any call state was set; handle it instead of ringing
    if (pendingDismiss) {
      callManager.releaseConnections();
      callManager.navigateToHome();
      pendingDismiss = false;
      return;
    }
    // Ringing starts before the state change; the accept and decline paths stop it.
    startRingtone();
    startVibration();
    updateCallState(VideoCallState.INCOMING);
    this.partnerName = callerName == null ? getString(R.string.unknown_caller) : callerName;
    // Null before the views are found; the name is still kept in partnerName for the stream panel.
    if (incomingCallerName != null) {
      incomingCallerName.setText(this.partnerName);
      return;
    }
    Logger.logError("tv_incoming_caller_name was null in showIncomingCall");
  }

  public void updateCallState(VideoCallState state) {
    // The state is stored synchronously before the UI post. Readers such as the permission result
    // and onDestroy() see it at once, even when no activity is present and no view changes.
    this.callState = state;
    if (getActivity() != null) {
      getActivity().runOnUiThread(() -> {
        // OUTGOING starts the looping sound and STREAM stops it; INCOMING only swaps panels.
        switch (state) {
          case OUTGOING:
            incomingParent.setVisibility(View.GONE);
            outgoingParent.setVisibility(View.VISIBLE);
            streamParent.setVisibility(View.GONE);
            playLoopingSound();
            break;
          case STREAM:
            if (getActivity() != null) {
              // Orientation is released for the stream so the device can rotate, which triggers
              // onConfigurationChanged.
              getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            incomingParent.setVisibility(View.GONE);
            outgoingParent.setVisibility(View.GONE);
            streamParent.setVisibility(View.VISIBLE);
            localRenderer.setVisibility(View.VISIBLE);
            partnerNameView.setText(
                partnerName == null ? getString(R.string.unknown_partner) : partnerName);
            stopLoopingSound();
            break;
          case INCOMING:
            incomingParent.setVisibility(View.VISIBLE);
            outgoingParent.setVisibility(View.GONE);
            streamParent.setVisibility(View.GONE);
            break;
          default:
            break;
        }
      });
    } else {
      Logger.logError(
          "VideoCallFragment.updateCallState(): getActivity() was null");
    }
  }

  public void initRenderers() {
    // New sinks and a new EglBase on each call, replacing those made by the constructor.
    remoteSink = new ProxyVideoSink();
    localSink = new ProxyVideoSink();
    videoSinks = new ArrayList<>();
    videoSinks.add(remoteSink);
    remoteSink.setTarget(remoteRenderer);
    eglBase = EglBase.create();

    localRenderer.init(eglBase.getEglBaseContext(), null);
    remoteRenderer.init(eglBase.getEglBaseContext(), null);

    // Remote video fills the view when its orientation matches and fits inside it when it does
    // not.
    remoteRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL,
        RendererCommon.ScalingType.SCALE_ASPECT_FIT);
    // The local renderer is drawn over the remote one.
    localRenderer.setZOrderMediaOverlay(true);
    remoteRenderer.setZOrderMediaOverlay(false);
  }

  private void updateCornerPosition() {
    streamButtons.post(() -> {
      // Posted so it runs after layout. It is skipped when isAdded() is false or the activity is gone.
      if (!isAdded() || getActivity() == null) return;

      boolean isPortrait =
          getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

      // Corner of the local camera preview relative to the stream buttons
      int corner = isPortrait ? CameraPreview.ABOVE_ANCHOR : CameraPreview.BESIDE_ANCHOR;
      cameraPreview.attachToCorner(corner, streamButtons);
    });
  }

  public void startMediaCapture() {
    if (getContext() != null) {
      AudioManager audioManager = ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE));
      if (audioManager != null) {
        audioManager.setSpeakerphoneOn(true);
      }
    }

    // Global WebRTC setup must come before building the factory.
    PeerConnectionFactory
        .initialize(PeerConnectionFactory.InitializationOptions.builder(getActivity()).createInitializationOptions());
    PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
    createPeerConnectionFactory(options);
    CameraEnumerator enumerator = new Camera1Enumerator(false);

    videoCapturer = findCapturer(enumerator);

    MediaConstraints audioConstraints = new MediaConstraints();
    // Without a camera no capturer exists and only audio is created.
    if (videoCapturer != null) {
      videoSource = peerConnectionFactory.createVideoSource(videoCapturer.isScreencast());
    }
    AudioSource audioSource = peerConnectionFactory.createAudioSource(audioConstraints);
    AudioTrack localAudioTrack = peerConnectionFactory.createAudioTrack("101", audioSource);

    VideoTrack localVideoTrack = createVideoTrack(videoCapturer);

    // Hidden until updateCallState(STREAM) shows it.
    localRenderer.setVisibility(View.INVISIBLE);
    localRenderer.setMirror(true);
    remoteRenderer.setMirror(true);
    // The client receives the tracks and videoSinks; a null video track means the call has no
    // local video.
    callManager.initMedia(peerConnectionFactory, localVideoTrack, localAudioTrack, videoSinks);
  }

  private void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
    AudioDeviceModule adm = createAudioDeviceModule();
    final VideoEncoderFactory encoderFactory;
    final VideoDecoderFactory decoderFactory;

    // The encoder and decoder share the renderers' EGL context, so eglBase must already exist.
    encoderFactory = new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(),
        false,
        true);
    decoderFactory = new DefaultVideoDecoderFactory(eglBase.getEglBaseContext());

    peerConnectionFactory = PeerConnectionFactory.builder()
        .setOptions(options)
        .setAudioDeviceModule(adm)
        .setVideoEncoderFactory(encoderFactory)
        .setVideoDecoderFactory(decoderFactory)
        .createPeerConnectionFactory();
    // The factory is built with this module before it is released here.
    if (adm != null) {
      adm.release();
    }
  }

  /**
   * Builds the audio module with hardware echo cancelling and noise suppression, and logs record
   * and playback errors. The samples callback does nothing. Returns null without an activity.
   */
  AudioDeviceModule createAudioDeviceModule() {
    if (getActivity() == null) {
      Logger.logError("VideoCallFragment.createAudioDeviceModule: getActivity() was null");
      return null;
    }

    return JavaAudioDeviceModule.builder(getActivity().getApplicationContext())
        .setSamplesReadyCallback(audioSamples -> {
        })
        .setUseHardwareAcousticEchoCanceler(true)
        .setUseHardwareNoiseSuppressor(true)
        .setAudioRecordErrorCallback(new AudioRecordErrorLogger())
        .setAudioTrackErrorCallback(new AudioTrackErrorLogger())
        .createAudioDeviceModule();
  }

  private VideoTrack createVideoTrack(VideoCapturer capturer) {
    if (getActivity() == null) {
      Logger.logError("VideoCallFragment.createVideoTrack: getActivity() was null");
      return null;
    }
    if (capturer == null) {
      // No camera could be opened: the call goes on without local video.
      Logger.logError("VideoCallFragment.createVideoTrack: no camera capturer");
      return null;
    }
    // The sink is pointed at the renderer before frames start flowing.
    localSink.setTarget(localRenderer);
    surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());
    videoSource = peerConnectionFactory.createVideoSource(capturer.isScreencast());
    // The capturer needs the texture helper and the source's observer before startCapture; frames
    // then flow capturer to source to track to localSink.
    capturer.initialize(surfaceTextureHelper, getActivity()
        .getApplicationContext(), videoSource.getCapturerObserver());
    capturer.startCapture(captureWidth, captureHeight, captureFps);
    VideoTrack videoTrack = peerConnectionFactory.createVideoTrack("ARDAMSv0", videoSource);
    videoTrack.setEnabled(true);
    videoTrack.addSink(localSink);
    return videoTrack;
  }

  private VideoCapturer findCapturer(CameraEnumerator enumerator) {
    // Two passes: any front camera first, then any other. Returns null when the list is empty or
    // every createCapturer call returns null.
    final String[] deviceNames = enumerator.getDeviceNames();

    Logger.logDebug("Looking for front facing cameras.");

    for (String deviceName : deviceNames) {
      if (enumerator.isFrontFacing(deviceName)) {
        Logger.logDebug("Creating front facing camera capturer.");
        CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

        if (videoCapturer != null) {
          return videoCapturer;
        }
      }
    }

    Logger.logDebug("Looking for other cameras.");
    for (String deviceName : deviceNames) {
      if (!enumerator.isFrontFacing(deviceName)) {
        Logger.logDebug("Creating other camera capturer.");
        CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
        if (videoCapturer != null) {
          return videoCapturer;
        }
      }
    }
    return null;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    refreshLayoutForOrientation();
  }

  private void refreshLayoutForOrientation() {
    // View state is read before inflation replaces these views, then reapplied to the new ones.
    boolean buttonsVisible = streamButtons.getButtonsVisible();
    int currentCorner = cameraPreview.getCurrentCorner();
    boolean lowCreditsVisible = lowCreditsView.getVisibility() == View.VISIBLE;

    // INCOMING and a call with no state change no layout here.
    switch (callState) {
      case OUTGOING:
        inflateOutgoingLayout();
        inflateStreamLayout();

        // Replays the cached arguments to fill the new outgoing views.
        showOutgoingCall(imageUrl, partnerName, price);
        break;
      case STREAM:
        inflateStreamLayout();

        updateCallState(callState);
        // secondsLeft is the countdown's last tick; for example 42 restarts the banner at 42
        // seconds.
        applyStreamState(buttonsVisible, currentCorner, lowCreditsVisible, secondsLeft);
        break;
      default:
        break;
    }

    // Portrait captures 720x1280. Landscape captures 1280x720. Without a camera there is no
    // capture to change.
    if (videoCapturer == null) {
      return;
    }
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      videoCapturer.changeCaptureFormat(captureWidth, captureHeight, captureFps);
    } else {
      videoCapturer.changeCaptureFormat(captureHeight, captureWidth, captureFps);
    }
  }

  private void applyStreamState(boolean buttonsVisible, int corner, boolean lowCreditsVisible,
      long secondsLeft) {
    // Posted so it runs after the new preview is laid out.
    cameraPreview.post(() -> {
      cameraPreview.setBoundaryVisibility(buttonsVisible);
      cameraPreview.moveToCorner(corner);
    });
    if (!buttonsVisible) {
      streamButtons.post(() -> streamButtons.hideButtons());
    }
    if (lowCreditsVisible) {
      try {
        // intValueExact throws if the long is outside int range, such as 3000000000, and the
        // banner then restarts at 0.
        int secondsInt = new BigDecimal(secondsLeft).intValueExact();
        showLowCredits(secondsInt);
      } catch (ArithmeticException e) {
        Logger.logThrowable(e);
        showLowCredits(0);
      }
    }
  }

  private void inflateOutgoingLayout() {
    outgoingHolder.removeAllViews();
    outgoingHolder.addView(getLayoutInflater().inflate(R.layout.component_outgoing_video_call, outgoingHolder, false));
  }

  private void inflateStreamLayout() {
    // The renderers about to be dropped are released, or their render threads and EGL resources
    // leak.
    localRenderer.release();
    remoteRenderer.release();
    streamHolder.removeAllViews();
    streamHolder.addView(getLayoutInflater().inflate(R.layout.component_video_call_stream, streamHolder, false));
    // findViews rebinds every field to the new views, so it must come before the renderers below
    // are initialised.
    findViews(rootView);

    // The existing eglBase and sinks are reused, so the running tracks draw into the new renderers
    // without being rebuilt.
    initLocalRenderer();
    initRemoteRenderer();
  }

  private void initLocalRenderer() {
    localRenderer.init(eglBase.getEglBaseContext(), null);
    localRenderer.setZOrderMediaOverlay(true);
    localSink.setTarget(localRenderer);
  }

  private void initRemoteRenderer() {
    remoteRenderer.init(eglBase.getEglBaseContext(), null);
    remoteRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL,
        RendererCommon.ScalingType.SCALE_ASPECT_FIT);
    remoteRenderer.setZOrderMediaOverlay(false);
    remoteSink.setTarget(remoteRenderer);
  }

  public void releaseMedia() {
    if (localRenderer != null) {
      localRenderer.release();
    }

    if (remoteRenderer != null) {
      remoteRenderer.clearImage();
      remoteRenderer.release();
    }

    // stopCapture can be interrupted; the error is printed and teardown goes on.
    try {
      if (videoCapturer != null) {
        videoCapturer.stopCapture();
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    // The factory is nulled below, so a second call skips this block.
    if (peerConnectionFactory != null) {
      // Without a camera, capture was never set up.
      if (videoCapturer != null) {
        videoCapturer.dispose();
        videoSource.dispose();
        surfaceTextureHelper.dispose();
      }
      localSink = null;
      videoSinks = null;
      peerConnectionFactory.dispose();
      peerConnectionFactory = null;
      // Released after the factory and texture helper, which were built on its context.
      eglBase.release();
      PeerConnectionFactory.stopInternalTracingCapture();
      PeerConnectionFactory.shutdownInternalTracer();
    }
    stopRingtone();
    stopVibration();
  }

  public void showLowCredits(int secondsLeft) {
    // Runs through the activity callback's post; the countdown is restarted each time.
    runOnCallThread(() -> {
      lowCreditsView.setVisibility(View.VISIBLE);
      lowCreditsText.setText(getString(R.string.vc_time_left, secondsLeft));
      startCountdown(secondsLeft);
    });
  }

  private void startCountdown(int secondsLeft) {
    cancelCountdown();
    // A 90-second warning gives 90000 ms with a tick each second; a tick at 89500 ms stores and
    // shows 89.
    countDownTimer = new CountDownTimer(secondsLeft * 1000, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        VideoCallFragment.this.secondsLeft = millisUntilFinished / 1000;
        lowCreditsText.setText(getString(R.string.vc_time_left, VideoCallFragment.this.secondsLeft));
      }

      @Override
      public void onFinish() {
        // onTick is not called at zero, so the final 0 is written here.
        lowCreditsText.setText(getString(R.string.vc_time_left, 0));
      }
    }.start();
  }

  private void cancelCountdown() {
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
  }

  public void hideLowCredits() {
    runOnCallThread(() -> lowCreditsView.setVisibility(View.GONE));
  }

  public void setFragmentVisible(boolean visible) {
    // Hides the whole fragment view, as after the credit purchase button.
    runOnCallThread(() -> rootView.setVisibility(visible ? View.VISIBLE : View.GONE));
  }

  public void attachWebView(WebView webView) {
    callManager.attachWebView(webView, this);
  }

  public void showCallScreen(boolean show) {
    videoCallHandler.showCallScreen(show);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
    if (getActivity() != null) {
      getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
    cancelCountdown();
  }

  @Override
  public void onDestroy() {
    stopLoopingSound();
    stopRingtone();
    stopVibration();
    // A screen removed because its call has already ended (hideAlarmFragment) sends nothing more.
    if (callState != null && !isRemoving()) {
      // A live stream is disconnected and a ringing call is rejected; an outgoing call sends
      // nothing here.
      switch (callState) {
        case STREAM:
          callManager.disconnect();
          break;
        case INCOMING:
          callManager.sendReject();
          break;
        default:
          break;
      }
    }
    super.onDestroy();
  }

  /**
   * Actions are dropped, with an error logged, when no callback activity was given.
   */
  public void runOnCallThread(Runnable action) {
    if (videoCallHandler != null) {
      videoCallHandler.post(action);
      return;
    }
    Logger.logError("VideoCallFragment.runOnCallThread: videoCallHandler was null");
  }

  public void endCall() {
    videoCallHandler.release();
  }

  /**
   * Once any state is set the call is closed at once; before that, the next showIncomingCall
   * closes it instead of ringing.
   */
  public void dismissCall() {
    if (callState != null) {
      callManager.releaseConnections();
      callManager.navigateToHome();
    } else {
      pendingDismiss = true;
    }
  }
}
