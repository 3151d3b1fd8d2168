/*
 * Lets the user edit either a delivery address or an order comment in one text field. The mode
 * comes from the ViewType stored in the launching intent under KEY_VIEW_TYPE. Comment mode returns
 * the typed text at once. Address mode first sends the text to a geocoding service over HTTP.
 * GeoAddressHandler then stores any returned coordinates in mLatLng, and setResultToPersonalDetail
 * hands the address and coordinates back to the caller and closes the screen, whatever the outcome
 * of the request.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvinor.http.HttpConnection;
import com.belvinor.parse.GeocodeInfo;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.google.android.gms.maps.model.LatLng;

@SuppressLint("ValidFragment")
public class OrderAddressActivity extends BaseMenuOrderActivity {
	private static final String LOGID = OrderAddressActivity.class
			.getSimpleName();
	public static String KEY_VIEW_TYPE = "view.type";
	private EditText mAddressField;
	private TextView mAddressTitleText;
	/**
	 * Coordinates returned with the address; stays null unless seeded from the incoming "latLng"
	 * extra or filled by a successful geocode.
	 */
	private LatLng mLatLng = null;

	public enum ViewType {
		ADDRESS, COMMENNT
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews();
	}

	public void setupViews() {
		setFooterCenterButton(197, 38, "btn_save");
		mBtnFooterCenter.setText("Save");
		mBtnFooterCenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSaveClick();
			}
		});
		View addressView = getLayoutInflater().inflate(
				ALCUtils.getResourceId("layout", "ordering_address_view"), null);
		mMainContainer.addView(addressView);
		mAddressField = (EditText) addressView.findViewById(ALCUtils
				.getResourceId("id", "address_field"));
		mAddressField.setText(getIntent().getStringExtra("address"));
		mAddressField.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);

		mAddressTitleText = (TextView) addressView.findViewById(ALCUtils
				.getResourceId("id", "title_text"));
		mAddressTitleText
				.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);
		mAddressTitleText.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
		mAddressTitleText.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
		// The enum constants are compared by identity; if the extra holds neither value, no branch
		// runs and the field keeps the "address" extra text.
		if (getIntent().getExtras().getSerializable(KEY_VIEW_TYPE) == ViewType.ADDRESS) {
			setHeaderText("Address");
		} else if (getIntent().getExtras().getSerializable(KEY_VIEW_TYPE) == ViewType.COMMENNT) {
			setHeaderText("Comments");
			mAddressField.setHint("");
			mAddressTitleText.setText("Leave a comment (optional)");
			// A saved comment replaces the field text only when it is non-empty, so an empty
			// comment leaves whatever the "address" extra put there.
			if (!TextUtils.isEmpty(getIntent().getStringExtra("eComments"))) {
				mAddressField.setText(getIntent().getStringExtra("eComments"));
			}
		}

	}

	private void onSaveClick() {
		String addressText = mAddressField.getText().toString();
		if (getIntent().getExtras().getSerializable(KEY_VIEW_TYPE) == ViewType.ADDRESS) {
			if (!TextUtils.isEmpty(addressText)) {
				// The incoming coordinates are kept as a fallback, so a failed or unmatched lookup
				// still returns them instead of null.
				if (getIntent().getParcelableExtra("latLng") != null) {
					mLatLng = getIntent().getParcelableExtra("latLng");
				}
				// The screen stays open here; it closes only once GeoAddressHandler receives a
				// reply.
				requestToGetGeoAddressLatLng(addressText);

			} else {
				AlertUtils.showToastInCenter(this, "Please enter address");
			}
		} else if (getIntent().getExtras().getSerializable(KEY_VIEW_TYPE) == ViewType.COMMENNT) {
			Intent intent = new Intent(this, DeliveryActivity.class);
			intent.putExtra("comment", addressText);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void requestToGetGeoAddressLatLng(String address) {
		HttpConnection mHttpConnection = new HttpConnection(this);
		mHttpConnection.setHandler(new GeoAddressHandler());
		// The base URL is prefixed with no separator, so it must end with its own slash; the
		// address is URL-encoded so spaces and symbols survive in the query string.
		String url = String.format(
				"%smaps/api/geocode/json?address=%s&sensor=true", ALCSettings.GEOCODE_SERVER_URL,
				ALCUtils.toURLEncoder(address));
		mHttpConnection.get(url);
	}

	@SuppressLint("HandlerLeak")
	private class GeoAddressHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.DID_SUCCEED:
				String response = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---GeoAddressLatLng:---\n" + response
						+ "\n---End---");
				GeocodeInfo geoCodeInfo = getJSONResponseParseHandler()
						.parseGeocodeResponse(response);
				// The null check runs first, so a response that failed to parse falls to the else
				// branch; new coordinates are taken only when the status is OK and a formatted
				// address exists.
				if (geoCodeInfo != null
						&& geoCodeInfo.getStatus().equalsIgnoreCase("OK")
						&& geoCodeInfo.getFormattedAddress() != null) {
					mLatLng = new LatLng(geoCodeInfo.getLat(),
							geoCodeInfo.getLng());
					setResultToPersonalDetail();
				} else {
					setResultToPersonalDetail();
				}
				break;
			case HttpConnection.DID_ERROR:
				// DO NOT show error message on this screen. set the address
				// even if you have an error
				setResultToPersonalDetail();
				break;
			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				// No network is handled like a failure: the typed address is returned
				// without new coordinates.
				setResultToPersonalDetail();
				break;
			default:
				break;
			}
		}
	}

	private void setResultToPersonalDetail() {
		Intent intent = new Intent(OrderAddressActivity.this,
				PersonalDetailActivity.class);
		// Returns the text as typed, not the geocoded formatted address.
		intent.putExtra("address", mAddressField.getText().toString());
		intent.putExtra("latLng", mLatLng);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onCloseClick() {
		// Finishing without setResult gives the caller RESULT_CANCELED, so nothing edited here is
		// passed back.
		finish();
	}
}
