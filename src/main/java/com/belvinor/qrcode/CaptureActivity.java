/*
 * Scans QR codes from the back camera. onResume checks for a camera and the permission, starts a
 * background decode thread and opens the camera. The preview starts once the camera is open and
 * the surface exists, whichever comes last. Frames are asked for one at a time: the callback posts
 * each to the decode thread, handleFrame tries to decode it, and after a failure the main thread
 * asks for the next. The atomic mDecoded flag stops frames once a code is found; in stamp mode a
 * refused code clears it and scanning goes on. onPause releases the camera and stops the thread.
 */
package com.belvinor.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Branch;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.StampInfo;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.Md5;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The QR code scanner. It shows the camera preview and decodes its frames until one holds a QR
 * code, then finishes with result code 1 (RESULT_FIRST_USER) and the code's text in the
 * QR_RESULT extra. Back finishes it without a result. Started for stamps (tab_type
 * "tab_type_stamps"), it also offers to type the branch's passcode instead, and a scanned code is
 * the passcode of the branch on the stamp card page shown (GlobalVariables' current page): it is
 * sent to get_stamp.php as PasscodeActivity sends a typed one, and the screen finishes only once
 * the stamp is given.
 *
 * The camera is opened only on a device that has one, once the camera permission is granted.
 * Frames can also be handed to handleFrame directly.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	public static final String QR_RESULT = "QR_RESULT";
	/** The result code its callers check for a scan. */
	public static final int RESULT_SCANNED = RESULT_FIRST_USER;

	/**
	 * Compared with the tab_type extra both when the passcode button is built and when a decoded
	 * code is handled, so one intent extra decides both.
	 */
	private static final String TAB_TYPE_STAMPS = "tab_type_stamps";
	/**
	 * Named by string and started with setClassName, so this class holds no compile-time reference
	 * to that screen.
	 */
	private static final String PASSCODE_ACTIVITY = "com.belvinor.ui.PasscodeActivity";
	/**
	 * Matched in onRequestPermissionsResult; answers with any other request code are ignored
	 * there.
	 */
	private static final int CAMERA_PERMISSION_REQUEST = 7;

	/**
	 * One reader shared by every frame; handleFrame locks on it and resets it after each decode
	 * attempt.
	 */
	private final QRCodeReader mReader = new QRCodeReader();
	/**
	 * Filled in onCreate: only QR_CODE is looked for, and TRY_HARDER has zxing spend more time
	 * searching each frame.
	 */
	private final Map<DecodeHintType, Object> mHints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
	/**
	 * compareAndSet on this flag lets only one decoded frame win, even if two finish together;
	 * scanAgain clears it.
	 */
	private final AtomicBoolean mDecoded = new AtomicBoolean(false);

	private SurfaceView mPreview;
	private TextView mStatusText;
	private Camera mCamera;
	private boolean mSurfaceReady;
	/**
	 * Set on refusal, so later onResume calls do not ask again and the status text stays as the
	 * permission callback left it.
	 */
	private boolean mPermissionDenied;
	private HandlerThread mDecodeThread;
	/**
	 * Null while the decode thread is not running; frames arriving then are dropped.
	 */
	private Handler mDecodeHandler;

	/**
	 * Registered as a one-shot callback, so the camera delivers one frame per requestFrame call;
	 * the next frame is asked for only after a failed decode, which keeps at most one frame in
	 * flight.
	 */
	private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(final byte[] data, Camera camera) {
			final Camera.Size size;
			try {
				size = camera.getParameters().getPreviewSize();
			} catch (RuntimeException e) {
				// The camera was released meanwhile.
				return;
			}
			final int width = size.width;
			final int height = size.height;
			// A null handler means stopDecodeThread has run; the frame is dropped and no new frame
			// is requested.
			Handler decoder = mDecodeHandler;
			if (decoder == null) {
				return;
			}
			decoder.post(new Runnable() {
				@Override
				public void run() {
					// requestFrame goes back to the main thread because mCamera is opened, used
					// and released there.
					if (!handleFrame(data, width, height)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								requestFrame();
							}
						});
					}
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		mHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		setContentView(buildViews());
	}

	private View buildViews() {
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);

		mPreview = new SurfaceView(this);
		mPreview.getHolder().addCallback(this);
		root.addView(mPreview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout bottom = new LinearLayout(this);
		bottom.setOrientation(LinearLayout.VERTICAL);
		bottom.setGravity(Gravity.CENTER_HORIZONTAL);
		// 16 dp in pixels: a density of 2.0 gives 32 px, 1.5 gives 24 px.
		int padding = Math.round(16 * getResources().getDisplayMetrics().density);
		bottom.setPadding(padding, padding, padding, padding);
		// Semi-transparent black (alpha 0x99), so the preview stays visible behind the text.
		bottom.setBackgroundColor(0x99000000);

		mStatusText = new TextView(this);
		mStatusText.setTextColor(Color.WHITE);
		mStatusText.setGravity(Gravity.CENTER);
		mStatusText.setText("Place a QR code inside the camera view to scan it.");
		bottom.addView(mStatusText);

		if (TAB_TYPE_STAMPS.equals(getIntent().getStringExtra("tab_type"))) {
			Button passcodeButton = new Button(this);
			passcodeButton.setText("Enter passcode");
			passcodeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// finish() follows at once, so this screen sets no result and leaves the stack
					// when the passcode screen opens.
					startActivity(new Intent().setClassName(CaptureActivity.this, PASSCODE_ACTIVITY));
					finish();
				}
			});
			bottom.addView(passcodeButton);
		}

		root.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		return root;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returns before the permission check, so a device without a camera is never asked for
		// camera access.
		if (!hasCamera()) {
			mStatusText.setText("This device has no camera to scan with.");
			return;
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			// Without this flag a refusal would bring a new request each time the activity
			// resumes, including right after the permission dialog closes.
			if (!mPermissionDenied) {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA },
						CAMERA_PERMISSION_REQUEST);
			}
			return;
		}
		// Thread first, so the handler exists before the preview that openCamera may start
		// delivers a frame.
		startDecodeThread();
		openCamera();
	}

	@Override
	protected void onPause() {
		// The camera is closed before the thread stops, so no new frame is posted to a handler
		// whose looper has quit.
		closeCamera();
		stopDecodeThread();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != CAMERA_PERMISSION_REQUEST) {
			return;
		}
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// A grant arrives after onResume has already returned early, so the camera is started
			// here.
			startDecodeThread();
			openCamera();
		} else {
			mPermissionDenied = true;
			mStatusText.setText("The camera may not be used, so no code can be scanned.");
		}
	}

	private boolean hasCamera() {
		PackageManager pm = getPackageManager();
		boolean feature = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
				|| pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
		// Needs both a camera feature flag and at least one camera counted; either alone is not
		// enough.
		return feature && Camera.getNumberOfCameras() > 0;
	}

	private void startDecodeThread() {
		if (mDecodeThread == null) {
			// Created only once; a later call while the thread runs keeps it.
			mDecodeThread = new HandlerThread("QRDecode");
			mDecodeThread.start();
			mDecodeHandler = new Handler(mDecodeThread.getLooper());
		}
	}

	private void stopDecodeThread() {
		if (mDecodeThread != null) {
			// quit discards decode tasks still queued, so a frame posted just before onPause may
			// never be decoded.
			mDecodeThread.quit();
			mDecodeThread = null;
			mDecodeHandler = null;
		}
	}

	private void openCamera() {
		// Already open, for example when both the permission callback and onResume reach here.
		if (mCamera != null) {
			return;
		}
		// Stays 0 when no camera faces back, for example on a device with only a front camera.
		int cameraId = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
				break;
			}
		}
		try {
			mCamera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			mCamera = null;
			mStatusText.setText("The camera could not be opened.");
			return;
		}
		// Read again for cameraId, because when no back camera was found the loop left info
		// holding the last camera examined.
		Camera.getCameraInfo(cameraId, info);
		mCamera.setDisplayOrientation(displayOrientation(info));
		try {
			Camera.Parameters parameters = mCamera.getParameters();
			// Continuous picture focus is set only where the camera lists it; otherwise the
			// parameters stay as they were.
			if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
					.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				mCamera.setParameters(parameters);
			}
		} catch (RuntimeException e) {
			// Keep the camera's own focus.
		}
		// Does nothing until surfaceCreated has run; that callback then starts the preview.
		startPreview();
	}

	/**
	 * Combines the sensor's mounting angle with the screen rotation. Back camera at 90 with
	 * ROTATION_90: (90 - 90 + 360) % 360 = 0. Front camera at 270 with ROTATION_0: (360 - 270 %
	 * 360) % 360 = 90.
	 */
	private int displayOrientation(Camera.CameraInfo info) {
		int degrees;
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		default:
			degrees = 0;
			break;
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	private void startPreview() {
		if (mCamera == null || !mSurfaceReady) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mPreview.getHolder());
			mCamera.startPreview();
			// The first frame is asked for here; later ones only after a failed decode.
			requestFrame();
		} catch (Exception e) {
			mStatusText.setText("The camera preview could not start.");
		}
	}

	private void requestFrame() {
		// Once a code is decoded, no frame is asked for: the preview keeps running but decoding
		// stops.
		if (mCamera != null && !mDecoded.get()) {
			mCamera.setOneShotPreviewCallback(mPreviewCallback);
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			// The frame callback is cleared before release, so none is delivered to a released
			// camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera stays open; only the preview stops, and surfaceCreated restarts it on a new
		// surface.
		mSurfaceReady = false;
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	/**
	 * Looks for a QR code in one camera frame (NV21: its first width * height bytes are the
	 * luminance). When one is found, the screen finishes with its text, on the main thread.
	 *
	 * @return whether the frame held a QR code
	 */
	public boolean handleFrame(byte[] yuv, int width, int height) {
		// The array must hold the whole luminance plane: a 640x480 frame needs at least 307200
		// bytes.
		if (mDecoded.get() || yuv == null || yuv.length < width * height) {
			return false;
		}
		Result result;
		// Locked because handleFrame is public and may run on any thread, while the single reader
		// keeps state between calls, hence the reset in finally.
		synchronized (mReader) {
			try {
				// The crop is the whole width x height frame, not mirrored (last argument false).
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0,
						width, height, false);
				result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)), mHints);
			} catch (ReaderException e) {
				result = null;
			} finally {
				mReader.reset();
			}
		}
		if (result == null || !mDecoded.compareAndSet(false, true)) {
			return false;
		}
		final String text = result.getText();
		// Moves to the main thread, since what follows reads the intent, changes views and may
		// finish the activity.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (TAB_TYPE_STAMPS.equals(getIntent().getStringExtra("tab_type"))) {
					collectStamp(text);
				} else {
					finishWithResult(text);
				}
			}
		});
		return true;
	}

	private void finishWithResult(String text) {
		Intent data = new Intent();
		data.putExtra(QR_RESULT, text);
		setResult(RESULT_SCANNED, data);
		finish();
	}

	/** Scans again after a code that gave no stamp. */
	private void scanAgain() {
		// Cleared before requestFrame, which asks for no frame while the flag is set.
		mDecoded.set(false);
		requestFrame();
	}

	/** Sends a scanned branch code to get_stamp.php, as PasscodeActivity sends a typed passcode. */
	private void collectStamp(final String code) {
		// The stamp goes to the branch at the current page index, which must be a valid position
		// in the branch list.
		final int position = GlobalVariables.getInstance().getCurrentPageIndex();
		final Branch branch = GlobalVariables.getInstance().getBranchInfo().getBranchList().get(position);
		mStatusText.setText("Verifying the code...");

		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("udid", ALCUtils.getDeviceID()));
		postData.add(new BasicNameValuePair("rid", GlobalVariables.getInstance().getRestaurantId()));
		postData.add(new BasicNameValuePair("bid", branch.getBranchID()));
		// The server gets the upper-cased output of Md5.md5(code), not the scanned text.
		postData.add(new BasicNameValuePair("pcode", Md5.md5(code).toUpperCase()));
		postData.add(new BasicNameValuePair("cid", branch.getStampInfo().getStampCardID()));

		// Bound to the main looper, so the answer is handled on the UI thread; message codes other
		// than the three tested are ignored.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == HttpConnection.DID_SUCCEED) {
					onStampAnswer(code, (String) message.obj, branch.getStampInfo(), position);
				} else if (message.what == HttpConnection.DID_ERROR || message.what == HttpConnection.NO_NETWORK_CONNECTIVITY) {
					onStampRefused("passcode_failed");
				}
			}
		};
		new HttpConnection(handler, getApplicationContext())
				.post(String.format("%sv2/get_stamp.php?", ALCSettings.API_SERVER_URL), postData);
	}

	/**
	 * The answer's Error: 0 stamped, 1 passcode expired, 2 passcode incorrect, else failed. A stamp
	 * that fills the card (none left on it afterwards) earns the offer, as in PasscodeActivity.
	 */
	private void onStampAnswer(String code, String response, StampInfo stampInfo, int position) {
		JSONResponseParseHandler parser = new JSONResponseParseHandler(getBaseContext());
		switch (parser.parseAndGetPasscodeErrorCode(response)) {
		case 0:
			GlobalVariables.isFromPasscodeSuccess = true;
			if (stampInfo != null) {
				// Example: a card of 8 with 7 collected gives 7 + 1 == 8. If the answer also
				// reports 0 collected, the offer is flagged; otherwise the branch's stamps are
				// updated from the answer.
				if (stampInfo.getStampCollected() + 1 == stampInfo.getStampCardType()
						&& parser.parseAndGetNoOfStampsCollected(response) == 0) {
					stampInfo.setIsValidForOffer(true);
				} else {
					parser.parseAndUpadateBranchStamps(response, position);
				}
			}
			playStampRedeemSound();
			// Finishes with the scanned text as any scan does, once the sound has started.
			finishWithResult(code);
			break;
		case 1:
			onStampRefused("passcode_expired");
			break;
		case 2:
			onStampRefused("passcode_incorrect");
			break;
		default:
			onStampRefused("passcode_failed");
			break;
		}
	}

	private void onStampRefused(String messageName) {
		// messageName is a string resource name resolved at run time through
		// ALCUtils.getResourceId.
		String message = getString(ALCUtils.getResourceId("string", messageName));
		mStatusText.setText(message);
		AlertUtils.showToastInCenter(this, message);
		// Scanning resumes right after the reason is shown.
		scanAgain();
	}

	private void playStampRedeemSound() {
		// MediaPlayer.create returns null when the sound cannot be prepared; then no sound plays
		// and the stamp still completes.
		MediaPlayer player = MediaPlayer.create(this, ALCUtils.getResourceId("raw", "stamp_redeem"));
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Released when playback ends, since no other code keeps a reference to this
					// player.
					mp.release();
				}
			});
			player.start();
		}
	}
}
