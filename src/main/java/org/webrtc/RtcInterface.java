/*
 * Wraps a native real-time video-call engine for Android: it sets up the camera, audio routing and
 * the video engine once, then drives session start, activation and teardown, NAT traversal,
 * preview and on-screen renderers. initialize must succeed before almost any other call, because
 * most public methods return early while mInitialized is false. Camera formats are narrowed down
 * into mCaptureSize, mPreviewSize and three VideoInfo profiles, and getSenderVideoInfo later picks
 * one of them. After a session connects with blur on, a 100 ms timer grabs native screenshots and
 * runs face detection on them. The results switch the peer renderer filter and post events on the
 * default EventBus.
 */
package org.webrtc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Surface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.solmetec.dice.App;
import com.solmetec.dice.Logger;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.webrtc.CameraEnumerationAndroid.CaptureFormat;
import org.webrtc.RendererCommon.ScalingType;
import org.webrtc.voiceengine.WebRtcAudioUtils;

import util.DateUtils;

public class RtcInterface {
	public static final String TAG = "RtcInterface";
	/**
	 * Size of every byte buffer that native code fills with an address string in the JniResult
	 * types.
	 */
	public static final int MAX_IOA_ADDR_STRING = 65;
	public static final int DEFAULT_SAMPLING_RATE_HZ = 16000;
	/**
	 * Slot ids passed to nativeSetRenderer: the back slot holds the full view renderer and the
	 * front slot holds the one created in activateSession.
	 */
	public static final int VIDEO_RENDER_ID_BACK = 0;
	public static final int VIDEO_RENDER_ID_FRONT = 1;

	/**
	 * Output holder that nativeGetReflexiveAddr and nativeTurnAlloc fill in place with an address
	 * in ip and its port.
	 */
	public static class JniResult {

		public byte ip[] = new byte[MAX_IOA_ADDR_STRING];
		public int port;
	}

	/**
	 * Output holder for nativeOpenNat, filled in place with a local address and port and a
	 * NAT-side address and port.
	 */
	public static class JniResultOpenNat {

		public byte localIp[] = new byte[MAX_IOA_ADDR_STRING];
		public int localPort;
		public byte localNatIp[] = new byte[MAX_IOA_ADDR_STRING];
		public int localNatPort;
	}

	public native boolean initializeAndroidGlobals(Object context);

	/**
	 * The Java wrappers read the int-returning natives this way: nativeTurnAlloc,
	 * nativePunchThrough and nativeTurnCreatePermission return 0 on success, and
	 * nativeSendRecvPunch succeeds above 0.
	 */
	public native boolean nativeGetReflexiveAddr(int socket, JniResult result);

	public native int nativeTurnAlloc(String turn_server, JniResult result);

	public native int nativePunchThrough(String peer_host, int peer_port, int local_port, String local_host);

	public native int nativeSendRecvPunch(String peer_host, boolean send_alloc);

	public native int nativeTurnCreatePermission(String peer_host, int peer_port);

	public native boolean nativeOpenNat(JniResultOpenNat result);

	public native boolean nativeInitialize(boolean vp8_hw_supported, long videoCapturer);

	/**
	 * Fills the passed JniFrame's width and height and returns the frame's pixels as ARGB ints, or
	 * null when no frame is available.
	 */
	public native int[] nativeGetScreenshot(Object frame);

	public native void nativeStopPreview();

	public native boolean nativeStartPreview(int width, int height);

	public native boolean nativeToggleMute();

	public native int nativeBeginTurnSession(String turn_server, String turn_user, int server_port, int transport,
			boolean is_in_NATED_end);

	/**
	 * Returns 0 on success, as beginSession treats it.
	 */
	public native int nativeBeginSession();

	public native void nativeEndSession();

	public native void nativeActivateSession();

	public native void nativeSetRenderer(long theRenderer, int rendererId);

	public native boolean nativeSetServerIps(String primary, String secondary);

	public native void nativeRemoveAllRenderers();

	public native String nativeGetCryptoKey();

	public native String nativeGetBackendSecret();

	public native String nativeGetPublicKey();

	public native void nativeSetCredentials(String username, String signature);

	public native void nativeSetVideoInfo(int localFps, int localBitrateKbps, int localWidth, int localHeight,
			int rotatedWidth, int rotatedHeight, int remoteFps, int remoteBitrateKbps, int turnFps, int turnBitrateKbps);

	public native int nativeGetDevicePerformance();

	public native void nativeSetCaptureFormat(int fps, int width, int height, int previewWidth, int previewHeight);

	/**
	 * Shared instance; the constructor is not private, so nothing stops a second instance from
	 * being made.
	 */
	public static final RtcInterface instance = new RtcInterface();
	public boolean mHwCoderSupported;
	public boolean mInitialized;
	public GLSurfaceView mSurfaceView;
	public VideoRenderer mRendererFront;
	public VideoRenderer mRendererBack;
	/**
	 * Set by checkDevicePerformance and forced to 0 when only a back camera exists. Value 0
	 * selects 12 fps at 120 kbps for local sending.
	 */
	public int mDevicePerformance;
	/**
	 * Performance used for sending; equals mDevicePerformance on broadband and is capped at 1
	 * otherwise.
	 */
	public int mRtcPerformance;
	public AudioManager mAudioManager;

	public int mFilterFront = 10;
	public int mFilterPeer = 10;
	/**
	 * True between activateSession and endSession. While true, the headset receiver moves audio
	 * between speaker and headset.
	 */
	public boolean mSpeakerIsActive;

	public boolean mHeadsetPlugged;

	/**
	 * When true, jniSessionConnected runs face detection before posting RtcSessionConnected.
	 */
	public boolean mUseBlur = true;

	/**
	 * Chosen camera resolution, and the smaller size that FindScale derives from it for previews;
	 * both are set in initVideoInfo.
	 */
	public Size mCaptureSize;
	public Size mPreviewSize;

	/**
	 * Full profile, low-bitrate profile and relay profile; getSenderVideoInfo returns one of these
	 * three.
	 */
	public VideoInfo mVideoInfo;
	public VideoInfo mVideoInfoLowBitrate;
	public VideoInfo mVideoInfoTurn;

	/**
	 * Glide pool that getScreenShot takes bitmaps from and recycleBitmap returns them to.
	 */
	public BitmapPool mBitmapPool;

	public HeadsetIntentReceiver mHeadsetReceiver = new HeadsetIntentReceiver();

	/**
	 * Orders formats by width, then height, both descending, so index 0 is the largest. It never
	 * returns 0, so equal formats still get an order.
	 */
	private static class FormatDescCompare implements Comparator<CaptureFormat> {

		@Override
		public int compare(CaptureFormat o1, CaptureFormat o2) {

			if (o1.width == o2.width) {

				return o1.height <= o2.height ? 1 : -1;
			} else {

				return o1.width <= o2.width ? 1 : -1;
			}
		}
	}

	/**
	 * Takes a list already sorted largest first and picks the first format whose height fits
	 * maxHeight; maxWidth is not checked. If none fits it falls back to the last, smallest format.
	 * It returns false only for an empty list.
	 */
	private boolean setVideoInputSize(List<CaptureFormat> formats, int maxWidth, int maxHeight) {

		int i;

		for (i = 0; i < formats.size(); i++) {

			if (formats.get(i).height <= maxHeight) {

				mCaptureSize = new Size(formats.get(i).width, formats.get(i).height);
				Logger.d(TAG, "Capture resolution " + formats.get(i).width + ":" + formats.get(i).height);
				return true;
			}
		}
		if (formats.size() > 0) {

			i = formats.size() - 1;
			mCaptureSize = new Size(formats.get(i).width, formats.get(i).height);
			return true;
		}
		return false;
	}

	/**
	 * Picks from FACTORS the scale whose area comes closest to widthxheight, and never goes below
	 * 120x120. Shortfalls count fully but overshoots are weighted by 0.9, so a slightly larger
	 * output is preferred. Example 640x480 toward 176x144 (25344): 0.375 gives 43200, delta
	 * 16070.4; 0.25 gives 19200, delta 6144 and wins; 0.1875 gives 10800, which is under 14400 and
	 * stops the loop, so the result is 0.25.
	 */
	private float FindScale(int width, int height, int widthxheight) {

		// The trailing 0 ends the loop when no size limit stops it first.
		final float FACTORS[] = { 1, 0.75f, 0.5f, 0.375f, 0.25f, 0.1875f, 0.125f, 0 };
		int previousWidthxheight = width * height;

		float previousFactorWinner = 1;
		float previousDelta = 2147483647;//MAX_INT

		for (int i = 0; FACTORS[i] != 0; i++) {

			float factor = FACTORS[i];
			// Area scales by the square of the linear factor.
			float newWidthxheight = previousWidthxheight * factor * factor;

			if (newWidthxheight < (120 * 120))//minimum size of 120X120
				break;

			float delta = widthxheight - newWidthxheight;
			// Overshoot: negate to make it positive and weight it by 0.9.
			if (delta < 0) {

				delta = delta * -0.9f;
			}
			if (delta < previousDelta) {

				previousFactorWinner = factor;
				previousDelta = delta;
				// An exact match cannot be beaten, so the search stops early. For 352x288 toward
				// 176x144, factor 0.5 gives exactly 25344.
				if (delta == 0)
					break;
			}
		}
		return previousFactorWinner;
	}

	private Size getOutputVideoSize(int widthIn, int heightIn) {

		float factor = FindScale(mCaptureSize.width, mCaptureSize.height, widthIn * heightIn);
		// Adding 0.5 before the int cast rounds to the nearest pixel, so 352 * 0.25 becomes 88.
		int width = (int) (mCaptureSize.width * factor + 0.5f);
		int height = (int) (mCaptureSize.height * factor + 0.5f);
		Logger.d(TAG, "Capture resolution " + mCaptureSize.width + ":" + mCaptureSize.height + " scale:" + factor
				+ " output " + width + ":" + height);
		return new Size(width, height);
	}

	/**
	 * Needs mDevicePerformance to be set already and needs cameraOrientation as corrected by
	 * getCorrectCameraRotation. It returns false when the capturer reports no formats.
	 */
	private boolean initVideoInfo(VideoCapturerAndroid videoCapturer, int cameraOrientation) {

		List<CaptureFormat> formats = videoCapturer.getSupportedFormats();

		int remoteFps = 12;
		int remoteBitrateKbps = 80;
		int localFps;
		int localBitrateKbps;

		if (formats == null || formats.size() <= 0) {

			return false;
		}
		// setVideoInputSize depends on this largest-first order.
		Collections.sort(formats, new FormatDescCompare());
		if (mDevicePerformance == 0) {
			localFps = 12;
			localBitrateKbps = 120;
		} else {

			localFps = 24;
			localBitrateKbps = 300;
		}

		// Aims for at most 288 lines of height; for example, a camera offering 640x480 and 352x288
		// gets 352x288.
		if (!setVideoInputSize(formats, 352, 288)) {

			return false;
		}

		mVideoInfo = new VideoInfo(localFps, localBitrateKbps);

		mVideoInfo.width = mCaptureSize.width;
		mVideoInfo.height = mCaptureSize.height;
		// Quarter-turn rotations swap the dimensions, so 352x288 at 90 degrees is sent as 288x352.
		if (cameraOrientation == 90 || cameraOrientation == 270) {

			int tmp = mVideoInfo.width;
			mVideoInfo.rotatedWidth = mVideoInfo.height;
			mVideoInfo.rotatedHeight = tmp;
		} else {

			mVideoInfo.rotatedWidth = mVideoInfo.width;
			mVideoInfo.rotatedHeight = mVideoInfo.height;
		}
		mPreviewSize = getOutputVideoSize(176, 144);
		// Independent copy so later changes to one profile do not touch the other. The relay
		// profile keeps the size but uses 12 fps at 80 kbps.
		mVideoInfoLowBitrate = new VideoInfo(mVideoInfo);
		mVideoInfoTurn = new VideoInfo(mVideoInfo, remoteFps, remoteBitrateKbps);
		Logger.d(TAG, "sendSize %d %d", mCaptureSize.width, mCaptureSize.height);
		return true;
	}

	/**
	 * Runs once and returns true on repeat calls after it succeeds. Every failure returns false
	 * with mInitialized still false, so a later call tries again. The order matters: performance
	 * is read before any camera is chosen, the native engine is set up before video info, and
	 * video info must exist before nativeSetCaptureFormat reads mVideoInfo, mCaptureSize and
	 * mPreviewSize.
	 */
	public boolean initialize(Context ctx, Activity ac) {

		if (mInitialized)
			return true;
		checkDevicePerformance();
		mBitmapPool = Glide.get(ctx).getBitmapPool();
		boolean hasFrontCamera = false;
		if (!initializeAndroidGlobals(ctx)) {

			Logger.d(TAG, "initializeAndroidGlobals failed");
			return false;
		}
		// Request to use the front facing camera if available.
		String camDeviceName = CameraEnumerationAndroid.getNameOfFrontFacingDevice();
		// Without a front camera it falls back to the back camera and forces the lowest
		// performance tier.
		if (camDeviceName == null) {

			Logger.d(TAG, "getNameOfFrontFacingDevice not found");
			mDevicePerformance = 0;
			camDeviceName = CameraEnumerationAndroid.getNameOfBackFacingDevice();
			if (camDeviceName == null) {

				Logger.d(TAG, "getNameOfFrontFacingDevice failed");
				return false;
			}
		} else
			hasFrontCamera = true;
		VideoCapturerAndroid videoCapturer = VideoCapturerAndroid.create(camDeviceName,
				new VideoCapturerAndroid.CameraErrorHandler() {

					@Override
					public void onCameraError(String errorDescription) {

						// A camera fault ends the session the same way a native end does, stopping
						// detection and resetting audio.
						Logger.e(TAG, "CameraErrorHandler error:" + errorDescription);
						jniSessionEnded();
					}
				});
		if (videoCapturer == null) {

			Logger.d(TAG, "VideoCapturerAndroid.create failed");
			return false;
		}

		// Returns -1 when camera info cannot be read; that aborts setup and releases the capturer.
		int cameraOrientation = getCorrectCameraRotation(ac, hasFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT
				: Camera.CameraInfo.CAMERA_FACING_BACK);
		if (cameraOrientation == -1) {

			Logger.d(TAG, "getCameraOrientation failed");
			videoCapturer.dispose();
			return false;
		}

		if (!ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {

			Logger.d(TAG, "no microphone");
			videoCapturer.dispose();
			return false;
		}

		mAudioManager = ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE));
		if (mAudioManager == null) {

			Logger.d(TAG, "no AudioManager");
			videoCapturer.dispose();
			return false;
		}

		// The hardware VP8 check only runs on KitKat and later; older versions keep false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			mHwCoderSupported = MediaCodecVideoEncoder.isVp8HwSupported();
		}
		WebRtcAudioUtils.setDefaultSampleRateHz(DEFAULT_SAMPLING_RATE_HZ);

		Logger.d(TAG, "VP8 hw supported:" + mHwCoderSupported);
		// Gives the capturer's native handle to the engine; after this point the failure paths no
		// longer call videoCapturer.dispose.
		if (!nativeInitialize(mHwCoderSupported, videoCapturer.takeNativeVideoCapturer())) {

			Logger.e(TAG, "RtcInterface initialize failed");
			return false;
		}

		if (!initVideoInfo(videoCapturer, cameraOrientation)) {

			Logger.e(TAG, "RtcInterface initVideoInfo failed");
			return false;
		}

		nativeSetCaptureFormat(mVideoInfo.fps, mCaptureSize.width, mCaptureSize.height, mPreviewSize.width,
				mPreviewSize.height);

		// Registers the onEventBackgroundThread handlers. The check avoids registering twice when
		// an earlier attempt got this far and then failed.
		if (!EventBus.getDefault().isRegistered(this)) {

			EventBus.getDefault().register(this);
		}

		// Tracking is on, and faces smaller than 0.15 of the image are ignored.
		final FirebaseVisionFaceDetectorOptions options = new FirebaseVisionFaceDetectorOptions.Builder()
				.enableTracking()
				.setMinFaceSize(0.15f)
				.build();
		faceDetector = FirebaseVision.getInstance().getVisionFaceDetector(options);

		{

			IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
			ctx.registerReceiver(mHeadsetReceiver, filter);
		}

		// Set last, so every earlier return leaves the object uninitialized. It also guarantees
		// mAudioManager is non-null whenever mInitialized is true.
		mInitialized = true;
		return true;
	}

	/**
	 * Keeps mHeadsetPlugged in line with headset broadcasts. During an active session it turns the
	 * speakerphone off while a headset is in and on while none is.
	 */
	private class HeadsetIntentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {

				// A missing extra reads as -1 and is treated as unplugged.
				int state = intent.getIntExtra("state", -1);

				switch (state) {

					case 0:

						mHeadsetPlugged = false;
						Log.d("Headset", "Headset is unplugged");
						break;

					case 1:

						mHeadsetPlugged = true;
						Log.d("Headset", "Headset is plugged");
						break;

					default:

						mHeadsetPlugged = false;
						Log.d("Headset", "I have no idea what the headset state is");
				}
				if (mSpeakerIsActive) {

					if (mAudioManager != null) {

						try {

							mAudioManager.setSpeakerphoneOn(!mHeadsetPlugged);
						} catch (SecurityException e) {

							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * On a non-broadband network the cap of 1 makes getSenderVideoInfo choose the low-bitrate
	 * profile, because its check needs at least 2.
	 */
	public void switchedNetworkToBroadband(boolean broadband) {

		if (broadband) {

			mRtcPerformance = mDevicePerformance;
		} else {

			mRtcPerformance = Math.min(mDevicePerformance, 1);
		}
	}

	/**
	 * Reads a performance tier from native code. 32-bit x86 or mips ABIs, and devices where
	 * DateUtils.isLollipop() is false, get 0. The method always returns true.
	 */
	@SuppressLint("NewApi")
	public boolean checkDevicePerformance() {

		if (DateUtils.isLollipop()) {

			if (Build.SUPPORTED_32_BIT_ABIS != null && Build.SUPPORTED_32_BIT_ABIS.length > 0) {

				for (String abi : Build.SUPPORTED_32_BIT_ABIS) {

					if (abi.equalsIgnoreCase("x86") || abi.equalsIgnoreCase("mips")) {

						mDevicePerformance = 0;
						return true;
					}
				}
			}

			mDevicePerformance = nativeGetDevicePerformance();
		} else {

			mDevicePerformance = 0;
		}
		mRtcPerformance = mDevicePerformance;
		return true;
	}

	public boolean isInitialized() {

		return mInitialized;
	}

	/**
	 * EventBus delivers this on a background thread and passes the credentials to the engine once
	 * it is initialized.
	 */
	public void onEventBackgroundThread(SetCredentials event) {

		if (!mInitialized)
			return;
		nativeSetCredentials(event.username, event.password);
	}

	/**
	 * Rejects null addresses before they reach native code.
	 */
	public boolean setServerIps(String primary, String secondary) {

		if (primary == null || secondary == null)
			return false;
		return nativeSetServerIps(primary, secondary);
	}

	public void setVideoInfo(int fps, int bitrateKbps, int width, int height, int rotatedWidth, int rotatedHeight,
			int remoteFps, int remoteBitrateKbps,int turnFps,int turnBitrateKbps) {

		if (!mInitialized)
			return;
		nativeSetVideoInfo(fps, bitrateKbps, width, height, rotatedWidth, rotatedHeight, remoteFps, remoteBitrateKbps,turnFps,turnBitrateKbps);
	}

	public boolean toggleMute() {

		return mInitialized && nativeToggleMute();
	}

	/**
	 * Stores the blur choice and the normalized filters for this session and applies them to
	 * existing renderers. It then starts the native session, where 0 means success.
	 */
	public boolean beginSession(int localFilter, int remoteFilter, boolean useBlur) {

		if (!mInitialized)
			return false;

		mUseBlur = useBlur;
		mFilterFront = VideoRendererGui.Filter.getValidFilter(localFilter);
		mFilterPeer = VideoRendererGui.Filter.getValidFilter(remoteFilter);
		if (mSurfaceView != null) {

			if (mRendererBack != null)
				mRendererBack.setFilters(false, mFilterPeer);
			if (mRendererFront != null)
				mRendererFront.setFilters(false, mFilterFront);
		}
		return nativeBeginSession() == 0;
	}

	/**
	 * Teardown started from Java: stops face detection, returns audio to normal mode with the mic
	 * muted, and ends the native session. Clearing mFilterPeer makes restorePeerFilter do nothing
	 * afterwards.
	 */
	public void endSession() {

		if (!mInitialized)
			return;
		mFilterPeer = 0;
		stopFaceDetector();
		Logger.d(TAG, "speaker off");
		mSpeakerIsActive = false;
		if (mAudioManager != null) {

			mAudioManager.setSpeakerphoneOn(false);
			mAudioManager.setMicrophoneMute(true);
			mAudioManager.setMode(AudioManager.MODE_NORMAL);
		}
		nativeEndSession();
		removeFrontRenderer();
	}

	/**
	 * Routes audio for a call, using the speaker unless a headset is in. It then adds a front
	 * renderer at the layout given to createGui, when a surface exists, and activates the native
	 * session.
	 */
	public void activateSession() {

		if (!mInitialized)
			return;
		mSpeakerIsActive = true;
		Logger.d(TAG, "activateSession++");
		mAudioManager.setSpeakerphoneOn(!mHeadsetPlugged);
		mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		mAudioManager.setMicrophoneMute(false);
		if (mSurfaceView != null) {

			try {

				// A renderer failure is only logged, so the session still activates without the
				// front view.
				mRendererFront = VideoRendererGui.createGui(2, 87, 16, 12, ScalingType.SCALE_ASPECT_FIT, true,
						mFilterFront);
				nativeSetRenderer(mRendererFront.nativeVideoRenderer, VIDEO_RENDER_ID_FRONT);
				Logger.e(TAG, "VideoRendererGui front created");
			} catch (Exception e) {
				Logger.e(TAG, "VideoRendererGui failed " + e);
			}
		}
		nativeActivateSession();
		Logger.d(TAG, "activateSession--");
	}

	/**
	 * With blur on, RtcSessionConnected is posted later by the face detector after the first frame
	 * is checked; without blur it is posted right away.
	 */
	public void jniSessionConnected() {

		Logger.d(TAG, "jniSessionActivated");
		if (mUseBlur)
			startFaceDetector();
		else
			EventBus.getDefault().post(new RtcSessionConnected());
	}

	public boolean didFindFaceOnFirstFrame() {

		return mDetectedFaceFromFirstFrame;
	}

	/**
	 * Same setup as beginSession, but starts a relayed session using the given server, port and
	 * transport.
	 */
	public boolean beginTurnSession(String turnServer, String username, int turnPort, int transport, boolean isClient,
			int localFilter, int remoteFilter, boolean useBlur) {

		if (!mInitialized)
			return false;

		mUseBlur = useBlur;
		mFilterFront = VideoRendererGui.Filter.getValidFilter(localFilter);
		mFilterPeer = VideoRendererGui.Filter.getValidFilter(remoteFilter);
		if (mSurfaceView != null) {

			if (mRendererBack != null)
				mRendererBack.setFilters(false, mFilterPeer);
			if (mRendererFront != null)
				mRendererFront.setFilters(false, mFilterFront);
		}
		return nativeBeginTurnSession(turnServer, username, turnPort, transport, isClient ? true : false) == 0;
	}

	/**
	 * Ends a session without calling nativeEndSession. SecurityException from audio calls is
	 * caught so RtcSessionEnded is still posted.
	 */
	private void jniSessionEnded() {

		Logger.d(TAG, "jniSessionEnded");
		mFilterPeer = 0;
		stopFaceDetector();
		if (mAudioManager != null) {

			try {

				mAudioManager.setSpeakerphoneOn(false);
				mAudioManager.setMicrophoneMute(true);
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
			} catch (SecurityException e) {

				e.printStackTrace();
			}
		}
		EventBus.getDefault().post(new RtcSessionEnded());
	}

	/**
	 * Synchronized with removeFrontRenderer because both replace and dispose renderers. Switching
	 * views removes all native renderers, disposes both Java renderers and the GUI, and then
	 * builds a new back renderer on the new view.
	 */
	public synchronized void setSurfaceView(final GLSurfaceView view, final boolean renderIsUsedForCamera, int contentMode) {

		if (!mInitialized)
			return;

		// Setting the same view again does nothing, so renderers survive repeated calls.
		if (view == mSurfaceView)
			return;
		mSurfaceView = view;
		nativeRemoveAllRenderers();
		if (mRendererBack != null) {

			mRendererBack.dispose();
			mRendererBack = null;
		}

		if (mRendererFront != null) {
			mRendererFront.dispose();
			mRendererFront = null;
		}

		VideoRendererGui.dispose();
		view.setKeepScreenOn(true);
		// The callback starts the camera preview at preview size only when this view shows the
		// camera.
		VideoRendererGui.setView(view, new Runnable() {

			@Override
			public void run() {

				if (renderIsUsedForCamera) {
					nativeStartPreview(mPreviewSize.width, mPreviewSize.height);
				}
			}
		});

		try {

			// On failure mRendererBack stays null, and the later null checks skip filter updates.
			mRendererBack = VideoRendererGui.createGui(0, 0, 100, 100, ScalingType.SCALE_ASPECT_FILL,
					renderIsUsedForCamera, contentMode);
			nativeSetRenderer(mRendererBack.nativeVideoRenderer, VIDEO_RENDER_ID_BACK);
			Logger.e(TAG, "VideoRendererGui created");
		} catch (Exception e) {

			Logger.e(TAG, "VideoRendererGui failed");
		}
	}

	/**
	 * Filter 0 previews at the smaller mPreviewSize; any other filter uses the full capture size,
	 * for example 352x288.
	 */
	public void onEventBackgroundThread(StartPreview event) {

		if (!mInitialized)
			return;
		int filter = event.filter;
		Size size = filter == 0 ? mPreviewSize : mCaptureSize;
		Log.d(TAG, "StartPreview " + size.width + ":" + size.height);
		nativeStartPreview(size.width, size.height);
		if (mSurfaceView != null) {

			if (mRendererBack != null)
				mRendererBack.setFilters(true, filter);
		}
	}

	public void onEventBackgroundThread(StopPreview event) {

		if (!mInitialized)
			return;
		nativeStopPreview();
	}

	/**
	 * Disposes the front renderer and asks for a redraw, so the view drops the stale frame.
	 */
	private synchronized void removeFrontRenderer() {

		if (!mInitialized)
			return;
		if (mSurfaceView == null || mRendererFront == null)
			return;
		Logger.d(TAG, "removeFrontRenderer");
		mRendererFront.dispose();
		mRendererFront = null;
		mSurfaceView.requestRender();
	}

	/**
	 * Applies a filter to the back renderer outside a session, with true as setFilters' first
	 * argument, unlike the session calls.
	 */
	public void onEventBackgroundThread(SetFilter event) {

		if (!mInitialized)
			return;
		int filter = event.filter;
		if (mSurfaceView != null) {

			if (mRendererBack != null)
				mRendererBack.setFilters(true, filter);
		}
	}

	/**
	 * Puts the session's peer filter back after face detection has removed it; 0 means there is
	 * none to restore.
	 */
	public void restorePeerFilter() {

		if (mFilterPeer != 0) {

			mRendererBack.setFilters(false, mFilterPeer);
		}
	}

	public boolean punchThrough(String host, int port, int local_port, String local_ip) {

		if (!mInitialized)
			return false;
		return nativePunchThrough(host, port, local_port, local_ip) == 0;
	}

	public boolean sendRecvPunch(String host, boolean send_allocate) {

		if (!mInitialized)
			return false;
		// Unlike the other wrappers, success here is any positive result.
		return nativeSendRecvPunch(host, send_allocate) > 0;
	}

	public boolean turnAlloc(String host, JniResult result) {

		if (!mInitialized)
			return false;
		if (host == null)
			return false;
		return nativeTurnAlloc(host, result) == 0;
	}

	public boolean turnCreatePermission(String host, int port) {

		if (!mInitialized)
			return false;
		return nativeTurnCreatePermission(host, port) == 0;
	}

	/**
	 * These two call native code even before initialize.
	 */
	public boolean getReflexiveAddr(int socket, JniResult result) {

		return nativeGetReflexiveAddr(socket, result);
	}

	public boolean openNat(JniResultOpenNat result) {

		return nativeOpenNat(result);
	}

	/**
	 * Output holder that nativeGetScreenshot fills with the frame's size.
	 */
	private static class JniFrame {
		public int rotation;
		public int width;
		public int height;
	}

	/**
	 * Returns null when uninitialized or when no frame is available. The caller owns the bitmap,
	 * which may come from mBitmapPool and should go back through recycleBitmap.
	 */
	public Bitmap getScreenShot() {

		if (!mInitialized)
			return null;
		Logger.d(TAG, "getScreenShot");
		JniFrame frame = new JniFrame();
		int ret[] = nativeGetScreenshot(frame);
		if (ret == null)
			return null;
		Bitmap screenShot = mBitmapPool.get(frame.width, frame.height, Bitmap.Config.ARGB_8888);
		if (null == screenShot)
			screenShot = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_8888);
		if (screenShot == null)
			return null;
		// Stride equals width because the native array holds rows packed back to back.
		screenShot.setPixels(ret, 0, frame.width, 0, 0, frame.width, frame.height);
		return screenShot;
	}

	/**
	 * Combines the camera sensor orientation with the display rotation into a clockwise
	 * correction. It returns -1 when the camera cannot be queried.
	 */
	public int getCorrectCameraRotation(Activity ac, int type) {

		try {

			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(type, info);
			int displayAngle = 0;
			int rotation = ac.getWindowManager().getDefaultDisplay().getRotation();

			switch (rotation) {
				case Surface.ROTATION_0:
					displayAngle = 0;
					break;
				case Surface.ROTATION_90:
					displayAngle = 90;
					break;
				case Surface.ROTATION_180:
					displayAngle = 180;
					break;
				case Surface.ROTATION_270:
					displayAngle = 270;
					break;
			}

			// Example: sensor 270 with display 0 gives (360 - 270) % 360 = 90; sensor 90 with
			// display 90 gives (360 - 180) % 360 = 180. The outer modulo turns 360 into 0.
			int camDegree = (360 - (info.orientation + displayAngle) % 360) % 360;
			Logger.d(TAG, "surfaceRotation:" + displayAngle + " cameraOrientation:" + info.orientation
					+ " correctRotation:" + camDegree);
			return camDegree;
		} catch (Exception e) {

			Logger.e(TAG, "getCameraInfo failed", e);
			return -1;
		}
	}

	public int getDevicePerformance() {

		return mDevicePerformance;
	}

	/**
	 * The relay always wins. Otherwise, if either side's tier is below 2 the low-bitrate profile
	 * is chosen; for example, a local tier of 2 with a remote tier of 1 gives low bitrate.
	 */
	public VideoInfo getSenderVideoInfo(int remote_device_perfomance, boolean is_server_used) {

		if (is_server_used)
			return mVideoInfoTurn;
		if (Math.min(mRtcPerformance, remote_device_perfomance) < 2)
			return mVideoInfoLowBitrate;
		return mVideoInfo;
	}

	public static class SetCredentials {

		public String password;
		public String username;

		public SetCredentials(String username, String password) {
			this.username = username;
			this.password = password;
		}
	}

	public static class SetFilter {

		public int filter;

		public SetFilter(int filter) {

			this.filter = filter;
		}
	}

	public static class StartPreview {

		public int filter;

		public StartPreview(int front) {

			filter = front;
		}
	}

	public static class StopPreview {
	}

	public static class RtcSessionConnected {
	}

	public static class RtcSessionEnded {
	}

	/**
	 * Posted when the detector finds that a face has appeared or gone during a session.
	 */
	public static class FaceDetect {

		public boolean detected;

		public FaceDetect(boolean detected) {
			this.detected = detected;
		}
	}

	public FirebaseVisionFaceDetector faceDetector;

	/**
	 * Holds the timer subscription and doubles as the lock for starting and stopping detection.
	 */
	public final CompositeDisposable disposable = new CompositeDisposable();
	/**
	 * True while one screenshot is being analyzed; timer ticks arriving meanwhile are dropped.
	 */
	public boolean detectingFace = false;
	public DisposableObserver<Long> timerSubscription = null;
	public boolean mDetectedFaceFromFirstFrame = false;
	/**
	 * Run counter: positive values count face frames in a row and negative values count misses in
	 * a row.
	 */
	public int mDetectCount = 0;

	public void stopFaceDetector() {

		synchronized (disposable) {

			if (timerSubscription != null) {

				// Removing from the CompositeDisposable also disposes the observer, which stops
				// the timer.
				disposable.remove(timerSubscription);
				timerSubscription = null;

				Logger.d(TAG, "faceDetector Stopped");
			}
		}
	}

	/**
	 * Returns the bitmap to Glide's pool and falls back to a plain recycle if that throws.
	 */
	private void recycleBitmap(final Bitmap bm) {

		if (bm != null) {

			BitmapPool bitmapPool = Glide.get(App.getInstance()).getBitmapPool();
			try {

				BitmapResource resource = BitmapResource.obtain(bm, bitmapPool);
				resource.recycle();
			} catch (Exception e) {

				bm.recycle();
			}
		}
	}

	/**
	 * Starts the timer only if none is running and resets the run counter. Each tick takes a
	 * screenshot and sends it to faceDetector. The first tick decides mDetectedFaceFromFirstFrame
	 * and posts RtcSessionConnected, whatever the result. Later ticks update the peer filter with
	 * hysteresis.
	 */
	private void startFaceDetector() {

		synchronized (disposable) {

			if (timerSubscription == null) {

				mDetectCount = 0;

				// emit every 100 milliseconds on computation-thread
				Observable<Long> timerObservable = Observable.interval(0, 100, TimeUnit.MILLISECONDS, Schedulers.computation())
						.observeOn(Schedulers.computation());

				DisposableObserver<Long> observer = new DisposableObserver<Long>() {

					@Override
					public void onNext(final Long elapsed) {

						// Skips this tick so at most one detection runs at a time.
						if (detectingFace) {

							return;
						}
						detectingFace = true;
						final Bitmap bm = getScreenShot();

						if (bm != null) {

							Task<List<FirebaseVisionFace>> result = faceDetector.detectInImage(FirebaseVisionImage.fromBitmap(bm));
							result.addOnSuccessListener(new OnSuccessListener<List<FirebaseVisionFace>>() {


								@Override
								public void onSuccess(List<FirebaseVisionFace> faces) {

									recycleBitmap(bm);
									boolean detectedFace = faces.size() > 0;
									Logger.d(TAG, "face detected " + detectedFace);
									// Tick 0 is the first emission, because the interval starts
									// with no delay and counts from 0.
									if (elapsed == 0) {

										mDetectedFaceFromFirstFrame = detectedFace;
										if (mDetectedFaceFromFirstFrame) {
											mRendererBack.setFilters(false, mFilterPeer);
										}
										EventBus.getDefault().post(new RtcSessionConnected());
									} else if (detectedFace) {
										// Face after misses restarts the run at 1. The filter
										// comes back at exactly 2 in a row, so the event fires
										// once per run: 0, 1, then 2 posts, and 3 does not.
										if (mDetectCount < 0) {

											mDetectCount = 1;
										} else {

											mDetectCount++;
										}
										if (mDetectCount == 2) {

											mRendererBack.setFilters(false, mFilterPeer);
											EventBus.getDefault().post(new FaceDetect(true));
										}
									} else {
										// The first miss after any face or after a reset reaches
										// -1, and that step alone removes the filter and posts;
										// further misses only count down.
										if (mDetectCount > 0) {

											mDetectCount = -1;
										} else {

											mDetectCount--;
										}
										if (mDetectCount == -1) {

											mRendererBack.setFilters(false, 0);
											EventBus.getDefault().post(new FaceDetect(false));
										}
									}
									// Cleared only after the result is handled, so the next tick
									// can take a new frame.
									detectingFace = false;
								}
							});
							// On failure the frame is still recycled and the flag cleared; a
							// failure on the first tick still posts RtcSessionConnected, with no
							// face recorded.
							result.addOnFailureListener(TaskExecutors.MAIN_THREAD, new OnFailureListener() {

								@Override
								public void onFailure(@NonNull Exception e) {

									Logger.d(TAG, "face detect failed " + e.getMessage());
									recycleBitmap(bm);
									detectingFace = false;
									if (elapsed == 0) {

										mDetectedFaceFromFirstFrame = false;
										EventBus.getDefault().post(new RtcSessionConnected());
									}
								}
							});
						} else {


							// No frame available: release the flag, and on the first tick still
							// report the connection so callers are not left waiting.
							detectingFace = false;
							if (elapsed == 0) {

								mDetectedFaceFromFirstFrame = false;
								EventBus.getDefault().post(new RtcSessionConnected());
							}
						}
					}

					@Override
					public void onComplete() {

					}

					// Only the busy flag is reset; the timer does not restart on its own after an
					// error.
					@Override
					public void onError(final Throwable throwable) {

						detectingFace = false;
					}
				};
				timerObservable.subscribe(observer);
				timerSubscription = observer;
				disposable.add(timerSubscription);
				Logger.d(TAG, "faceDetector Started");
			}
		}
	}

	/**
	 * A sending profile: frame rate, bitrate, capture size, and the size after rotation.
	 */
	public static class VideoInfo {

		public int fps;
		public int bitrateKbps;
		public int width;
		public int height;
		public int rotatedWidth;
		public int rotatedHeight;

		/**
		 * Copies every field.
		 */
		public VideoInfo(VideoInfo info) {

			fps = info.fps;
			bitrateKbps = info.bitrateKbps;
			width = info.width;
			height = info.height;
			rotatedWidth = info.rotatedWidth;
			rotatedHeight = info.rotatedHeight;
		}

		/**
		 * Copies the size fields and uses the given frame rate and bitrate.
		 */
		public VideoInfo(VideoInfo info, int fps, int bitrateKbps) {

			this.fps = fps;
			this.bitrateKbps = bitrateKbps;
			width = info.width;
			height = info.height;
			rotatedWidth = info.rotatedWidth;
			rotatedHeight = info.rotatedHeight;
		}

		/**
		 * Leaves all size fields at 0 until the caller fills them in.
		 */
		public VideoInfo(int fps, int bitrateKbps) {

			this.fps = fps;
			this.bitrateKbps = bitrateKbps;
		}
	}

	public static class Size {

		public int width;
		public int height;

		public Size(int width, int height) {

			this.width = width;
			this.height = height;
		}
	}
}
