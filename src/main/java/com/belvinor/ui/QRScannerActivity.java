/*
 * Shows a single scan button that launches CaptureActivity in QR mode and passes a successful
 * scan's text to LaunchScreen for processing. The tab name from the launching intent is reused for
 * the analytics event and forwarded to the scanner.
 */
package com.belvinor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvinor.GlobalVariables;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.qrcode.CaptureActivity;
import com.belvinor.ui.widget.MCIconButton;
import com.belvinor.util.ALCUtils;

public class QRScannerActivity extends BaseActivity {

	
	/**
	 * Log tag for debugLog calls in this class.
	 */
	private final String LOGID = QRScannerActivity.class.getSimpleName();
	
	public static final String SCAN_MODE = "scan_mode";
	public static final String QR_CODE_MODE = "QR_CODE_MODE";
	public static final String TAB_TYPE_STAMPS = "tab_type_stamps";
	public static final String TAB_TYPE_QRSCANNER = "tab_type_qrscanner";
	
	private MCIconButton qrscanButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addActivityLayout("sub_activity_qrscanner");
		
		qrscanButton = (MCIconButton) findViewById(ALCUtils.getResourceId("id", "btn_qrscan"));
		qrscanButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The event category is the caller's "tab_name" extra, which may be null if the
				// caller did not supply it.
				GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "QR Scanner");
				launchQRCodeScanner();
			}
		});
		
	}
	
	
	/**
	 * Call QR code scanner activity
	 */
	public void launchQRCodeScanner() 
	{
        System.gc();
        // Sets the shared flag before the scanner starts, so that code reading it elsewhere can
        // tell the next resume follows a scan.
        GlobalVariables.isComingFromDetailView = true;
        Intent mQRScannerIntent = new Intent().setClass(QRScannerActivity.this, CaptureActivity.class);
		mQRScannerIntent.putExtra(SCAN_MODE, QR_CODE_MODE);
		mQRScannerIntent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
		mQRScannerIntent.putExtra("tab_type", TAB_TYPE_QRSCANNER);
		// The intent already names CaptureActivity explicitly, so this action string does not
		// affect which activity starts.
		mQRScannerIntent.setAction("com.google.zxing.client.android.SCAN");
        // Request code 1 is passed here, and onActivityResult does not read it back.
        startActivityForResult(mQRScannerIntent, 1);
	}
	
	/**
	 * Callback when control back from a subactivity
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		ALCUtils.debugLog(LOGID, "onActivityResult()");
        // The scanner must finish with RESULT_SCANNED (RESULT_FIRST_USER, 1). RESULT_OK is -1 and is
        // ignored. The request code is not checked, so any sub-activity returning 1 is treated as
        // a scan.
        if (resultCode == CaptureActivity.RESULT_SCANNED) {
            String mQRResult = data.getStringExtra("QR_RESULT");
            // The scanned text is handed to a new LaunchScreen built on this activity.
            LaunchScreen launchScreen = new LaunchScreen(QRScannerActivity.this);
            launchScreen.processScannedResults(mQRResult);
        }
    }

	@Override
	public void onResume() {
	    super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
	}
	
	@Override
	public void onPause() {
	    super.onPause();
		ALCUtils.debugLog(LOGID, "onPause()");
	}
}
