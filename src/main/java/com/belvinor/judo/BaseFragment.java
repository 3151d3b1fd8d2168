/*
 * Shared helpers for the payment fragments. They keep a session of string values in a Bundle taken
 * from the host activity's intent, post dialogs and a progress spinner through a main-thread
 * Handler, and fetch a PIN through a child activity. Keyboard control and density arithmetic are
 * also here. Subclasses provide the layout ID and the PIN-entry intent. The handler is created in
 * onCreate, so every posting helper needs onCreate to have run first, and loadSessionBundle
 * carries the session to child activities.
 */
package com.belvinor.judo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.belvinor.util.ALCUtils;
import com.judopay.android.api.action.CardAction;
import com.judopay.android.api.data.BaseData;

/**
 * Base fragment to provide common functionality
 */
public abstract class BaseFragment extends Fragment {


	/**
	 * Passed by retrievePin and checked in onActivityResult to recognise the PIN result.
	 */
	public static final int RETRIEVE_PIN_REQUEST_CODE = 666;
	public static final int REGISTER_PIN_REQUEST_CODE = 667;

	/**
	 * Progress dialog, created on the first showProgress run and reused after that.
	 */
	Dialog prog;
	/**
	 * Bound to the thread that runs onCreate, the main thread for fragments, so posted work runs
	 * on the UI thread.
	 */
	Handler handler;
	/**
	 * Cached session bundle, null until getSessionBundle first runs.
	 */
	Bundle args;

	/**
	 * Prefix that setSessionVar and getSessionVar add to every key; for example, the key amount is
	 * stored as JudoPay-amount.
	 */
	public static final String SLUG = "JudoPay-";

	public BaseFragment() {
		super();
	}

	protected abstract int getLayoutID();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
	}

	protected final void startActivityWithSessionBundle(Intent intent) {
		loadSessionBundle(intent);
		startActivity(intent);
	}

	protected final void startActivityForResultWithSessionBundle(Intent intent, int requestCode) {
		loadSessionBundle(intent);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Session entries are added over any existing extras and replace entries with the same key.
	 * The merged bundle is then written back with putExtras.
	 */
	protected final void loadSessionBundle(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			bundle = getSessionBundle();
		} else {
			bundle.putAll(getSessionBundle());
		}
		intent.putExtras(bundle);
	}

	public String getLogcatTag() {
		return "com.judopay.android";
	}

	/**
	 * At least one argument must be non-null or this throws. A null message falls back to the
	 * throwable's message, and the log entry is written only when a throwable is given.
	 */
	public void showErrorMessage(String error, Throwable e) {
		if (error == null && e == null) {
			throw new RuntimeException("No error message or throwable specified");
		}
		if (error == null) {
			error = e.getMessage();
		}
		if (e != null) {
			Log.e(getLogcatTag(), error, e);
		}
		showConfirmation(null, error);
	}

	public final void showConfirmation(String title, String msg) {
		showConfirmation(title, msg, true, null, null);
	}

	/**
	 * With no label, only an OK button appears. With a label, its action runs on a new background
	 * thread rather than the UI thread, and a Cancel button is added only when cancelable.
	 */
	public void showConfirmation(String title, String msg,
	                             boolean cancelable, String buttonLabel,
	                             final Runnable buttonAction) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (!BaseData.isBlank(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(msg);
		builder.setCancelable(cancelable);
		if (buttonLabel == null) {
			builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
		} else {
			builder.setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (buttonAction != null) {
						new Thread(buttonAction).start();
					}
					dialog.dismiss();
				}
			});
			if (cancelable) {
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
			}
		}
		showDialog(builder);
	}

	/**
	 * Each button falls back to OK or Cancel when its label is null. A labelled button starts its
	 * Runnable on a new thread before dismissing.
	 */
	public void showChoice(String title, String msg, boolean cancelable,
	                       String action1, final Runnable buttonAction,
	                       String action2, final Runnable buttonAction2) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (!BaseData.isBlank(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(msg);
		builder.setCancelable(cancelable);
		if (action1 == null) {
			builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
		} else {
			builder.setPositiveButton(action1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (buttonAction != null) {
						new Thread(buttonAction).start();
					}
					dialog.dismiss();
				}
			});
		}
		if (action2 == null) {
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
		} else {
			builder.setNegativeButton(action2, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (buttonAction2 != null) {
						new Thread(buttonAction2).start();
					}
					dialog.dismiss();
				}
			});
		}
		showDialog(builder);
	}

	/**
	 * Building and showing are posted so callers on any thread can use these dialog helpers.
	 */
	private void showDialog(AlertDialog.Builder builder) {
		handler.post(new Runnable() {
			public void run() {
				final AlertDialog alert = builder.create();
				alert.show();

			}
		});
	}

	/**
	 * Shows a custom view with a single OK button; cancelable is left at the builder's default.
	 */
	public void showConfirmation(String title, View content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (!BaseData.isBlank(title)) {
			builder.setTitle(title);
		}
		builder.setView(content);
		builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		showDialog(builder);
	}

	/**
	 * Posted, so it can be called from any thread. The dialog is built once with the library style
	 * and background colour, and after that it is only shown or dismissed.
	 */
	public void showProgress(final boolean show) {
		handler.post(new Runnable() {
			public void run() {
				if (prog == null) {
					prog = new Dialog(getContext(), ALCUtils.getResourceId("style","JudoProgressDialog"));
					prog.setContentView(ALCUtils.getResourceId("layout","judo_progress_dialog"));
					prog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(ALCUtils.getResourceId("color","judo_prog_dialog_bg"))));
				}
				if (show) {
					prog.show();
				} else {
					prog.dismiss();
				}
			}
		});
	}

	/**
	 * Returns the host activity, which is null before attach and after detach.
	 */
	public Context getContext() {
		return getActivity();
	}

	/**
	 * A blank PIN or an expired one starts the PIN-entry activity, and the result comes back
	 * through onActivityResult. Otherwise onPinRetrieved is called at once with the session PIN.
	 */
	protected void retrievePin() {
		String pin = getSessionVar("PIN");
		if (BaseData.isBlank(pin) || CardAction.getInstance().isPinExpired(getContext())) {
			Intent intent = getEnterPinActivityIntent();
			startActivityForResultWithSessionBundle(intent, RETRIEVE_PIN_REQUEST_CODE);
		} else {
			onPinRetrieved(pin);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK stores the returned PIN in the session before the callback, and
		// RESULT_FIRST_USER closes the host. Any other code is only logged, so onPinRetrieved is
		// not called.
		if (requestCode == RETRIEVE_PIN_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				String pin = data.getStringExtra("PIN");
				setSessionVar("PIN", pin);
				onPinRetrieved(pin);
			} else if (resultCode == Activity.RESULT_FIRST_USER) {
				// finish this activity
				getActivity().finish();
			} else {
				Log.w(getLogcatTag(), "Something went wrong retrieving the pin(" + resultCode + ")");
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void onPinRetrieved(String pin) {
		// Override if you need to do more after getting the pin
	}

	/**
	 * True when a HasPin preference exists at all, whatever its value.
	 */
	protected boolean hasPin() {
		return BaseData.getPref(getContext(), "HasPin", null) != null;
	}

	protected String getPin() {
		return getSessionVar("PIN");
	}

	/**
	 * Values are stored as their toString() text; for example, 12.5f becomes JudoPay-amount =
	 * "12.5". A null value removes the key instead.
	 */
	public void setSessionVar(String key, Object val) {
		if (val == null) {
			getSessionBundle().remove(SLUG + key);
		} else {
			getSessionBundle().putString(SLUG + key, val.toString());
		}
	}

	/**
	 * This check adds no SLUG prefix, unlike the other accessors, so the key must be passed in
	 * full.
	 */
	public boolean isSessionVar(String key) {
		return getSessionBundle().containsKey(key);
	}

	public String getSessionVar(String key) {
		return getSessionBundle().getString(SLUG + key);
	}

	/**
	 * Taken once from the host activity's intent extras, or a new empty Bundle when there are
	 * none, then cached in args for later calls. The first call needs an attached activity.
	 */
	public Bundle getSessionBundle() {
		if (args == null) {
			args = getActivity().getIntent().getExtras();
		}
		if (args == null) {
			args = new Bundle();
		}
		return args;
	}

	/**
	 * The string comes from the prefixed session key, and BaseData does the parsing.
	 */
	public Integer getSessionInt(String key) {
		return BaseData.makeInt(getSessionVar(key));
	}

	public Float getSessionFloat(String key) {
		return BaseData.makeFloat(getSessionVar(key));
	}

	protected String printSessionVars() {
		return BaseData.print(getSessionBundle());
	}

	/**
	 * Each key goes through setSessionVar with null, which removes its prefixed entry.
	 */
	protected void removeReceiptVars() {
		setSessionVar("yourConsumerReference", null);
		setSessionVar("cardNumber", null);
		setSessionVar("judoId", null);
		setSessionVar("yourPaymentMetaData", null);
		setSessionVar("cv2", null);
		setSessionVar("amount", null);
		setSessionVar("expiryDate", null);
		setSessionVar("yourPaymentReference", null);
		setSessionVar("MerchantName", null);
		setSessionVar("MerchantStatementName", null);
		setSessionVar("RawReceipt", null);
	}

	/**
	 * Drops the cached session and clears the JudoPrefs preferences; commit writes them
	 * synchronously before returning.
	 */
	protected void purgeVars() {
		args = new Bundle();
		SharedPreferences settings = getActivity().getSharedPreferences("JudoPrefs", Context.MODE_PRIVATE);
		// remove all stored preferences
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * @return Get the shared pref or an optional default.
	 */
	protected final String getPref(String key, String defValue) {
		return BaseData.getPref(getContext(), key, defValue);
	}

	/**
	 * Set a shared preference for this app (stores .toString on the value).
	 */
	protected final void setPref(String key, Object value) {
		BaseData.setPref(getContext(), key, value);
	}

	protected final void showError(final Throwable e) {
		showErrorThread(null, e);
	}

	protected final void showError(final String error) {
		showErrorThread(error, null);
	}

	/**
	 * Posting moves the dialog to the UI thread, and the null checks in showErrorMessage apply
	 * when it runs, not at this call.
	 */
	protected final void showErrorThread(final String error, final Throwable e) {
		handler.post(new Runnable() {
			public void run() {
				showErrorMessage(error, e);
			}
		});
	}

	protected final void showMessage(final String msg) {
		handler.post(new Runnable() {
			public void run() {
				showConfirmation(null, msg);
			}
		});
	}

	protected final void showMessage(final String title, final String msg) {
		handler.post(new Runnable() {
			public void run() {
				showConfirmation(title, msg);
			}
		});
	}

	/**
	 * The window token is read when the post runs, so the field must still be attached at that
	 * point.
	 */
	protected void hideKeyboard(final EditText editText) {
		handler.post(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		});
	}

	public abstract Intent getEnterPinActivityIntent();

	protected void showKeyboard(View v) {
		touch(v, 400);
	}

	/**
	 * delay is in milliseconds; the one-argument form uses 400.
	 */
	protected void showKeyboard(View v, int delay) {
		touch(v, delay);
	}

	// simulates a tap on the view after the delay so it takes focus and opens the keyboard
	private void touch(final View v, int delay) {
		// A DOWN then an UP event at the view's origin act as a tap. Any failure is logged rather
		// than thrown.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
					v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
				} catch (Exception e) {
					Log.w(getLogcatTag(), e.getMessage(), e);
				}
			}
		}, delay);
	}

	/**
	 * Convert pixels to display density independent pixels
	 * Good for border widths etc.
	 *
	 * @param px  Pixels to convert
	 * @param dpi from DisplayMetrics.densityDpi
	 * @return DIPs
	 */
	private static float toDips(float px, int dpi) {
		// 160 dpi is the baseline, so the scale is dpi/160; for example, 30 px at 480 dpi gives 30
		// / 3 = 10 dips.
		return px / (dpi / 160F);
	}

	/**
	 * Convert display density independent pixels to pixels
	 * Good for border widths etc.
	 *
	 * @param dips DIPs to convert
	 * @param dpi  from DisplayMetrics.densityDpi
	 * @return pixels
	 */
	private static int toPixels(float dips, int dpi) {
		// The result is truncated toward zero; for example, 10 dips at 240 dpi gives 1.5 × 10 = 15
		// px, and 1 dip gives 1.
		return (int) ((dpi / 160F) * dips);
	}

	public float toDips(float px) {
		return BaseFragment.toDips(px, getDPI());
	}

	public int toPixels(float dips) {
		return BaseFragment.toPixels(dips, getDPI());
	}

	/**
	 * Falls back to the 160 baseline, which makes conversions 1:1 when the metrics cannot be read.
	 */
	private int getDPI() {
		int dpi;
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			display.getMetrics(metrics);
			Log.v(getLogcatTag(), "using density: " + metrics.densityDpi + " from metrics: " + metrics);
			dpi = metrics.densityDpi;
		} catch (Exception e) {
			Log.w(getLogcatTag(), "Problem getting DPI - returning 1:1", e);
			dpi = 160;
		}
		return dpi;
	}

	public int getScreenWidth() {
		return getScreenDim(true);
	}

	public int getScreenHeight() {
		return getScreenDim(false);
	}

	@SuppressLint("NewApi")
	private int getScreenDim(boolean width) {
		int dim;
		WindowManager wm = null;
		try {
			try {
				wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
				Point point = new Point();
				wm.getDefaultDisplay().getSize(point);
				dim = width ? point.x : point.y;
			} catch (NoSuchMethodError e) {
				// Display.getSize is missing on older platforms
				Display display = wm.getDefaultDisplay();
				//noinspection deprecation
				dim = width ? display.getWidth() : display.getHeight();
			}
		} catch (Exception e) {
			Log.w(getLogcatTag(), "Problem getting screen width - returning 0", e);
			dim = 0;
		}
		return dim;
	}

	public static int getWidthAtHeight(int w, int h, int newH) {
		// Keeps the aspect ratio with integer math, truncating; for example, 400×300 at new height
		// 150 gives 60000 / 300 = 200. An h of 0 throws ArithmeticException, and large products
		// can overflow int.
		return (newH * w) / h;
	}

	public static int getHeightAtWidth(int w, int h, int newW) {
		// Mirrors the width case; for example, 400×300 at new width 200 gives 200 × 300 / 400 =
		// 150, and a w of 0 throws.
		return (newW * h) / w;
	}

}
