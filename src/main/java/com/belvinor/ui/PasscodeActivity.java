package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.ganalytics.TrackedActivity;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Branch;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.StampInfo;
import com.belvinor.ui.widget.ALCToolbar;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.Md5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint({"HandlerLeak", "DefaultLocale"})
public class PasscodeActivity extends TrackedActivity 
{
	private final String LOGID = "PasscodeActivity";
	
	private String passCode = "";
	private TextView passText1, passText2, passText3, passText4;
	private EditText passcodeHolder;
	private boolean isUnderProgress = false;
	
//	progressDialog to show waiting notification to user between verification of passcode
	private ProgressDialog progressDialog;
	
// Http Connection helper object						
	private HttpConnection mHttpConnection;
	private Branch mBranch;
	
// JSONResponseParseHandler object to parse the JSON response
	private JSONResponseParseHandler jsonResponseParseHandler;
	
//	selected Branch position
	private int mSelectedBranchPosition;
		
//	Stamp info object
	private StampInfo mStampInfo;
	
//	Media player object to play stamp redeem sound
	private MediaPlayer mMediaPlayer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		ALCUtils.debugLog(LOGID, "OnCreate");
		
		setContentView(ALCUtils.getResourceId("layout", "activity_passcode"));
		getWindow().setBackgroundDrawable(null);

//		get the selected branch position
		mSelectedBranchPosition = GlobalVariables.getInstance().getCurrentPageIndex();
		 
		if(GlobalVariables.getInstance().getBranchInfo() != null &&
				GlobalVariables.getInstance().getBranchInfo().getBranchList() != null)
		{
			mStampInfo = GlobalVariables.getInstance().getBranchInfo().getBranchList().get(mSelectedBranchPosition).getStampInfo();
		}
		
//		initialise passcode field
		passText1 = (TextView)findViewById(ALCUtils.getResourceId("id", "pass_text1"));
		passText2 = (TextView)findViewById(ALCUtils.getResourceId("id", "pass_text2"));
		passText3 = (TextView)findViewById(ALCUtils.getResourceId("id", "pass_text3"));
		passText4 = (TextView)findViewById(ALCUtils.getResourceId("id", "pass_text4"));
		
		setAppHeaderView();
		
		initInputField();
	}
	
	
	private void initInputField()
	{
		passcodeHolder = (EditText) findViewById(ALCUtils.getResourceId("id", "editText1"));

		passcodeHolder.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				passCode = s.toString();

				if(before == 0 && count == 1) // item added
				{
					setPassCodeToTextView(s.length(), "add");
				}
				else if(before == 1 && count == 0) // item deleted
				{
					setPassCodeToTextView(s.length() + 1, "del");
				}

				if (s.length() == 4 && !isUnderProgress)
				{
					requestToVerifyPasscode(passCode);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
/*		show keyboard to get input from user with code	*/
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		passcodeHolder.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				return actionId == EditorInfo.IME_ACTION_SEARCH;
			}
		});

		SearchLayout.setSearchActivity(this);
	}


	private void hideKeyboard() 
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(passcodeHolder.getWindowToken(), 0);
	}

	@Override
	public void onBackPressed() 
	{
		hideKeyboard();
		super.onBackPressed();
	}
	
	/**
	 *  Request to web server to verify passcode and update status
	 */
	@SuppressLint("DefaultLocale")
	private void requestToVerifyPasscode(String passcode)
	{
//		initialize and show progress dialog to user for waiting notification
		showProgressDialog("Verifying passcode...");
		
		ALCUtils.debugLog(LOGID, "---Passcode verification requested");
		
		if(GlobalVariables.getInstance().getBranchInfo() != null &&
				GlobalVariables.getInstance().getBranchInfo().getBranchList().get(mSelectedBranchPosition) != null)
		{
			mBranch = GlobalVariables.getInstance().getBranchInfo().getBranchList().get(mSelectedBranchPosition);
		}
		
		mHttpConnection = new HttpConnection(new RequestToVerifyPasscodeHandler(), getApplicationContext());
		
		List<NameValuePair> mPostData = null;
		
		mPostData = new ArrayList<NameValuePair>(2);
		mPostData.add(new BasicNameValuePair("udid", ALCUtils.getDeviceID()));
		mPostData.add(new BasicNameValuePair("rid", GlobalVariables.getInstance().getRestaurantId()));
		mPostData.add(new BasicNameValuePair("bid", mBranch.getBranchID()));
		mPostData.add(new BasicNameValuePair("pcode", Md5.md5(passcode).toUpperCase()));
		mPostData.add(new BasicNameValuePair("cid", mBranch.getStampInfo().getStampCardID()));
		
		mHttpConnection.post(String.format("%sv2/get_stamp.php?", ALCSettings.API_SERVER_URL), mPostData);
	}
	
//	Status codes returned by the API for a passcode verification.
	public enum PasscodeError { PASSCODE_CORRECT, PASSCODE_EXPIRED, PASSCODE_INCORRECT }; 
	
	private void updateStatusOnErrorPasscode(int ErrorCode, String mResponse)
	{
		progressDialog.dismiss();
		
		switch (ErrorCode) 
		{
			case 0: // PASSCODE_CORRECT
			{
				GlobalVariables.isFromPasscodeSuccess = true;
				// when customer collected stamps count = (total stamp count required for reward - 1 stamp)
				if(mStampInfo != null)
				{
					if(mStampInfo.getStampCollected() + 1 == mStampInfo.getStampCardType()
							&& jsonResponseParseHandler.parseAndGetNoOfStampsCollected(mResponse) == 0)
					{
//						then set isValidForOffer to true and update it to mStampInfo object which is 
//						currently in branch list for same branch. 
						mStampInfo.setIsValidForOffer(true);
					}
					else
					{
//						otherwise update the existing stamp info of the branch
						jsonResponseParseHandler.parseAndUpadateBranchStamps(mResponse, 
								mSelectedBranchPosition);
					}
				}
				
				clearPasscode();
				isUnderProgress = false;
				
//				hide the keyboard.
				hideKeyboard();
				
//				Play sound for stamp redeem successfully.
				playStampRedeemSound();
				finish();
				break;
			}
			case 1: // PASSCODE_EXPIRED
			{
//				show Alert to user when passcode is expired.

				AlertUtils.showToastInCenter(this, getResources()
						.getString(ALCUtils.getResourceId("string", "passcode_expired")));
				
				clearPasscode();
				isUnderProgress = false;
				break;
			}
			case 2: // PASSCODE_INCORRECT
			{
//				show Alert to user when passcode is incorrect.

				AlertUtils.showToastInCenter(this, getResources()
						.getString(ALCUtils.getResourceId("string", "passcode_incorrect")));
				
				clearPasscode();
				isUnderProgress = false;
				break;
			}
			case 3: // FAILED
			{
//				show Alert when request failed or there is any error occurred.

				AlertUtils.showToastInCenter(this, getResources()
						.getString(ALCUtils.getResourceId("string", "passcode_failed")));
				
				clearPasscode();
				isUnderProgress = false;
				break;
			}
			default:
			{
				break;
			}
		}
	}
	
//	clear the entered passcode and its dots
	private void clearPasscode()
	{
		passCode = "";
		passcodeHolder.setText("");
		passText1.setText("");
		passText2.setText("");
		passText3.setText("");
		passText4.setText("");
	}
	
	/**
	 * This method set the header view of this activity
	 */
	private void setAppHeaderView() 
	{
		ALCToolbar toolbar = (ALCToolbar) findViewById(ALCUtils.getResourceId("id", "toolbar_base"));
		
		toolbar.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
		toolbar.setNavigationIcon(ALCUtils.getResourceId("drawable", "ic_arrow_back"));

		Drawable leftIcon = toolbar.getNavigationIcon();
		if (leftIcon != null) {
			leftIcon.mutate().setColorFilter(ALCSettings.HEADER_COLOR, PorterDuff.Mode.SRC_IN);
			toolbar.setNavigationIcon(leftIcon);
		}

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		toolbar.showHeaderImageView(true);
		ImageView headerImg = toolbar.getHeaderImageView();
		
		if(GlobalVariables.getInstance().getHeaderBitmap() != null)
		{
			headerImg.setImageBitmap(GlobalVariables.getInstance().getHeaderBitmap());
		} else
		{
			headerImg.setTag(GlobalVariables.getInstance().getHeaderImageName());
			ImageLoader.getInstance().DisplayImage(GlobalVariables.getInstance().getHeaderImageURL(),
					this, headerImg, GlobalVariables.getInstance().getHeaderImageName(),
					new SimpleImageLoadingListener());
		}
	}
	
	/**
	 * Set passcode to textView to show dot(.) while adding or subtracting characters
	 */
	private void setPassCodeToTextView(int strLenth, String type)
	{
		if(type.equalsIgnoreCase("add"))// while adding passcode
		{
			switch (strLenth)
			{
				case 1:
					passText1.setText(".");
					break;
					
				case 2:
					passText2.setText(".");
					break;
					
				case 3:
					passText3.setText(".");
					break;
					
				case 4:
					passText4.setText(".");
					break;
	
				default:
					break;
			}
		}
		else if(type.equalsIgnoreCase("del"))// while deleting passcode
		{
			switch (strLenth)
			{
				case 1:
					passText1.setText("");
					break;
					
				case 2:
					passText2.setText("");
					break;
					
				case 3:
					passText3.setText("");
					break;
					
				case 4:
					passText4.setText("");
					break;
	
				default:
					break;
			}
		}
	}
	
	private void playStampRedeemSound()
	{
// 		play sound for stamp redeem successfully.
		if(mMediaPlayer == null)
		{
			mMediaPlayer = MediaPlayer.create(this, ALCUtils.getResourceId("raw", "stamp_redeem"));
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mMediaPlayer.release();
				}
			});
		}
		mMediaPlayer.start();
	}
	
	// OnResume handler event for current activity
	@Override
	protected void onResume()
	{
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		GAUtils.trackDetailPageView(getIntent().getStringExtra("tab_name"), " - Passcode");
	}
	
	// onStop override method when activity is not visible to user
	@Override
	protected void onStop()
	{
		super.onStop();
		ALCUtils.debugLog(LOGID, "onStop()");
	}
	
	/**
	 * This handler will handle the Responses from Server and operate accordingly.
	 */
	private class RequestToVerifyPasscodeHandler extends Handler
	{
		@Override
		public void handleMessage(Message message) 
		{
			switch (message.what) 
			{
				case 0: // request started
				{
//					mark the verification as in progress.
					isUnderProgress = true;
					break;
				}
				case 1: // request error
				{
					progressDialog.dismiss();
					clearPasscode();
					isUnderProgress = false;
					break;
				}
				case 2: // request succeeded
				{
					String response = (String)message.obj;
					
					ALCUtils.debugLog(LOGID, "---BranchInfo:---\n" + response + "\n---End---");
					
					jsonResponseParseHandler = new JSONResponseParseHandler(getBaseContext());
					
					int errorType = jsonResponseParseHandler.parseAndGetPasscodeErrorCode(response);
					
					updateStatusOnErrorPasscode(errorType, response);
					break;
				}
				case 3: // request timed out
				{
//					dismiss the waiting dialog.
					progressDialog.dismiss();
					
					AlertUtils.showToast(PasscodeActivity.this, 2);
					
					updateStatusOnErrorPasscode(3, "");
					break;
				}
				default:
					break;
			}
		}
	}
	
	/**
	 * Show progress dialog to show waiting process
	 */
	private void showProgressDialog(String message)
	{
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
	}
	
	@Override
	protected void onDestroy() 
	{
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		hideKeyboard();
		super.onDestroy();
	}
}
