/*
 * Shows a restaurant's guestbook as a paged list and as map markers, and lets a Facebook-logged-in
 * user write a post with an optional photo and location. onCreate first shows the cached first
 * page, if there is one, then requests the current page. GuestBookPostRequestHandler parses each
 * reply, and updatePostInfo merges it into mPostList, rebuilds the markers, sets the "show more"
 * footer and caches page 1. The footer click, pull-to-refresh, the add-post flow and both handlers
 * share currentPage, isPostLoading and isCacheGuestbookJsonFileExits; the page number moves
 * forward before a request and back when it fails. The compose panel gathers text, a rescaled
 * photo and coordinates, sends them as a multipart form, and on success reloads page 1.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvinor.BelviNorApplication;
import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Post;
import com.belvinor.parse.PostInfo;
import com.belvinor.parse.Tab;
import com.belvinor.ui.adapter.GuestbookPostAdapter;
import com.belvinor.ui.widget.MCIconButton;
import com.belvinor.ui.widget.VerticalScrollView;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.ShareUtils;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.entity.mime.HttpMultipartMode;
import com.parse.entity.mime.MultipartEntity;
import com.parse.entity.mime.content.ByteArrayBody;
import com.parse.entity.mime.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity for one guestbook tab. It reads the "key_tab" and "tab_name" intent extras, so it must
 * be started with both. Its list adapter, empty view, map view and toolbar come from
 * BaseListActivity.
 */
@SuppressLint("HandlerLeak")
public class GuestbookActivity extends BaseListActivity {
	
	//Post info contants to pass to guestbook detail view
	public final static String PID = "pid";
	/**
	 * Intent extra keys under which pushGuestbookDetailActity hands a post's fields to
	 * GuestbookDetailActivity.
	 */
	public final static String POST_IMAGE_URL = "post_image_url";
	public final static String POST_DESCRIPTION = "post_description";
	public final static String POST_USER_IMAGE = "post_user_image";
	public final static String POST_USER_NAME = "user_name";
	public final static String POST_DURATION = "post_duration";
	
	private static final String LOGID = GuestbookActivity.class.getSimpleName();
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture; they
	 * must stay distinct.
	 */
	private static int GALLERY_PIC_REQUEST = 1;
	private static int CAMERA_PIC_REQUEST = 2;
	
	private View mFooterView;
		
	private ProgressBar mLoadingSpinner;
	private TextView mLoadingText;
	private View mFooterMainLayout;
	
	private GoogleMap mMap;
	
	//Map container views
	private ImageView mVline;
	
	private View mAddPostView;
	
	private VerticalScrollView mAddPostScrollView;
	
	private MCIconButton mPostButton;
	private ToggleButton mLocationToggle;
	private EditText mPostDescription;
	private ImageView mPostImage;
	
	private PostInfo mPostInfo;
	private ArrayList<Post> mPostList;
	
	/**
	 * Sentinel sent as latitude and longitude when a post has no location. It lies outside the
	 * valid latitude range of -90 to 90, so addMarkersToMap can tell it from a real coordinate and
	 * skip it.
	 */
	public final double INVALID_COORDIANTE = -200;
	public final String INVALID_COORDIANTE_STR = "-200";
	
	//Pagination
	public int currentPage = 1;
	/**
	 * Page counters. currentPage is raised before a "show more" request and lowered again when
	 * that request fails or returns nothing. totalPageCount is copied from each non-empty server
	 * page.
	 */
	public int totalPageCount = -1;
	
	/**
	 * Maps each marker on the map to the index of its post in mPostList, so a marker tap can find
	 * its post. It is cleared and rebuilt on every addMarkersToMap call, so indexes stay in step
	 * with the list.
	 */
	private HashMap<Marker, Integer> mMarkerObjectMap = new HashMap<Marker, Integer>();
	
	/**
	 * Photo chosen for the next post, already rescaled and rotated. Null means the post is sent
	 * without an image and the picker offers no "Remove Photo" option.
	 */
	private Bitmap postImageBitmap = null;
	
	/**
	 * Raw JSON of the cached first page, kept so the handler can compare its version with the
	 * server reply.
	 */
	private String cacheResponse = null;
	/**
	 * True while the posts on screen came from the cache. Then a matching server reply is ignored,
	 * and failed requests show no toast. Every path that needs the reply applied, such as refresh,
	 * show more or a new post, sets it to false first.
	 */
	private boolean isCacheGuestbookJsonFileExits = false;
	/**
	 * Set by DID_START and cleared by every finishing handler case, so the footer cannot start a
	 * second page request while one is running.
	 */
	private boolean isPostLoading = false;
	
	/**
	 * File URI the camera is asked to write to. It is kept here because the result intent of a
	 * full-size capture is read only for its result code.
	 */
	private Uri mCaptureImageUri = null;

	/**
	 * Order matters here. setupViews builds the adapter and empty mPostList that the later calls
	 * rely on. The cached page is drawn before the network request, so the screen is filled while
	 * the request is running.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getListView().setDivider(null);
		getListView().setDividerHeight(0);
		
		setupViews(savedInstanceState);
		
		addMarkersToMap(mPostList);
		
		setHeaderButtons();
		
		initCacheInfoIfAny();
		requestToGetGuestbookPostForRestaurantID();
	}
	
	@Override
	protected boolean hasMapTab() {
		
		return true;
	}
	
	/**
	 * Setup guestbook layout views
	 */
	private void setupViews(Bundle savedInstanceState) {
		
		// Views are looked up by resource name through ALCUtils rather than by R constants; a
		// renamed layout id fails here with a null cast.
		mVline = (ImageView) findViewById(ALCUtils.getResourceId("id", "vline"));
		mAddPostView = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "add_post_frame"));
		mAddPostScrollView = (VerticalScrollView) findViewById(ALCUtils.getResourceId("id", "post_scrollview"));
		mPostImage = (ImageView) findViewById(ALCUtils.getResourceId("id", "post_image"));
		mPostDescription = (EditText) findViewById(ALCUtils.getResourceId("id", "post_description"));
		
		mLocationToggle = (ToggleButton) findViewById(ALCUtils.getResourceId("id", "location_toggle"));
		mPostButton = (MCIconButton) findViewById(ALCUtils.getResourceId("id", "btn_post"));
		mPostButton.clearIconTintColor();
		setEmptyViewImage("table_no_posts2x");
		
		//Map
		getMapView().onCreate(savedInstanceState);
		
		MapsInitializer.initialize(this);
		
		//Footer setup
		mFooterView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ALCUtils.getResourceId("layout","list_show_more_footer"), null, false);
		mLoadingSpinner = (ProgressBar) mFooterView.findViewById(ALCUtils.getResourceId("id", "loading_spinner"));
		mLoadingSpinner.setVisibility(View.GONE);
		mLoadingText = (TextView) mFooterView.findViewById(ALCUtils.getResourceId("id", "footer_text"));
		mLoadingText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		mFooterMainLayout = (LinearLayout) mFooterView.findViewById(ALCUtils.getResourceId("id", "footer_layout"));
		getListView().addFooterView(mFooterView, null, true);
		
		setIntialAdapterToGuestbookPostList();
		
		//Post view touch up listener
		mAddPostScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hidePostView(false);
				return false;
			}
		});
		
		// Checking the toggle calls getLocation at once, ahead of sending. The post button calls
		// it again and only uses coordinates while the toggle is still checked.
		mLocationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					//Fetch location
					GAUtils.trackCustomDetailEvent(String.format("%s", getIntent().getStringExtra("tab_name")), "Tap to enable post location", "Enable");
					getLocation();
				} else {
					GAUtils.trackCustomDetailEvent(String.format("%s", getIntent().getStringExtra("tab_name")), "Tap to disable post location", "Disable");
				}
			}
		});
		
		mPostImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Add Post Photo");
				showPostImageSelectionAlert();
			}
		});
		
		// Sending needs a non-empty description. The name, id and picture URL come from shared
		// preferences that FBUserCallback fills; an empty string is sent for any key that was
		// never stored.
		mPostButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Send Post");
				
				String desc = mPostDescription.getText().toString();
				
				// Start from the sentinel. If the toggle is off or no location is returned, the
				// server receives "-200" for both coordinates.
				String lat = INVALID_COORDIANTE_STR;
				String lng = INVALID_COORDIANTE_STR;
				
				if(TextUtils.isEmpty(desc) == false) {
					
					Location location = null;
					
					if(mLocationToggle.isChecked()) {
						location = getLocation();
					}
					
					if(location != null) {
						lat = String.valueOf(location.getLatitude());
						lng = String.valueOf(location.getLongitude());
					}
					
					String username = ALCUtils.getSharedPreference().getString("fb_username", "");
					String userId = ALCUtils.getSharedPreference().getString("fb_username_id", "");
					String profilePicUrl = ALCUtils.getSharedPreference().getString("fb_profile_pic_url", "");
					
					requestToAddNewPost(desc, lat, lng, username, userId, profilePicUrl);
				}
				else {
					AlertUtils.showToast(GuestbookActivity.this, "Please enter post description");
				}
			}
		});
		
		// The click only loads more when the footer shows the "show more" text, which only
		// LOAD_MORE_POSTS sets, and no request is running. currentPage is raised before the
		// request, for example from 1 to 2. The cache flag is cleared so the reply is appended
		// without a version check.
		mFooterMainLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ALCUtils.debugLog(LOGID, "Footer Click()");
				String footerText = mLoadingText.getText().toString();
				
				if(footerText.equalsIgnoreCase(getString(ALCUtils.getResourceId("string", "show_more_text"))) && isPostLoading == false) {
					setListFooterStatus(ALCUtils.FooterStatus.LOADING_POSTS);
					GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Load More Posts");
					currentPage++;
					isCacheGuestbookJsonFileExits = false;
					requestToGetGuestbookPostForRestaurantID();
				}
			}
		});
		
		setEmptyText(getString(ALCUtils.getResourceId("string", "no_posts_available")));
	}
	
	/**
	 * Load the cached first page of posts, if there is one
	 */
	private void initCacheInfoIfAny() {
		// Reads the stored first-page JSON. If it parses, updatePostInfo draws it with
		// readFromCache true, so it is not written back. If it is missing or fails to parse, the
		// flag stays false and the network reply is applied in full.
		showLoadingView(true);
		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.GUESTBOOK_POSTS_JSON());

	    if(cacheResponse != null)
			isCacheGuestbookJsonFileExits = true;
		else
			isCacheGuestbookJsonFileExits = false;
		
		if(isCacheGuestbookJsonFileExits) {
			ALCUtils.debugLog(LOGID, "--- Cache Posts Load ---");
			mPostInfo = getJSONResponseParseHandler().parseGuestBookPostsResponse(cacheResponse);
	    	if(mPostInfo != null)
	    		updatePostInfo("", mPostInfo, true);
	    	else
	    		isCacheGuestbookJsonFileExits = false;
		}
	}
	
	/**
	 * Set up the toolbar's add post button
	 */
	private void setHeaderButtons() {
		
		// Also called from onResume, so the toolbar button is set again each time the screen
		// returns. Posting needs an active Facebook user and session; otherwise the login prompt
		// is shown instead of the compose panel.
		getToolbar().showHeaderImageView(false);
		getToolbar().setToolbarRightButton1(ALCUtils.getResourceId("drawable", "btn_write_comment_new"), "Add New Post", new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Add New Post");
                if(ShareUtils.isFBUserInfoAndSessionActive() == true) {
                	showPostView();
                }
                else {
                	showAuthenticationAlert();
                }
                return true;
            }
        });
	}
	
	/**
	 * Triggered when a post in the list is clicked.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Disabling the list blocks a second tap from opening another detail screen; onResume
		// enables it again. The detail screen gets position minus one, and onResume uses the
		// Position value coming back through the comment counter to index mPostList.
		super.onItemClick(parent, view, position, id);
		getListView().setEnabled(false);
		Post post = (Post)parent.getItemAtPosition(position);
		pushGuestbookDetailActity(post, position -1, "List");
	}
	
	/**
	 * push the guestbook detail activity
	 * @param post
	 * @param position
	 * @param fromType
	 */
	private void pushGuestbookDetailActity(Post post, int position, String fromType) {
		// Passes the post's fields as extras, so the detail screen can draw them at once.
		// "Position" is the index later used to write a changed comment count back into mPostList.
		Intent guestbookDetailIntent = new Intent(this, GuestbookDetailActivity.class);
		guestbookDetailIntent.putExtra(PID, post.getPid());
		guestbookDetailIntent.putExtra("Position", position);
		
		guestbookDetailIntent.putExtra(POST_IMAGE_URL, post.getBigImageUrl());
		guestbookDetailIntent.putExtra(POST_DESCRIPTION, post.getDescription());
		guestbookDetailIntent.putExtra(POST_USER_IMAGE, post.getUserImageUrl());
		guestbookDetailIntent.putExtra(POST_USER_NAME, post.getUsername());
		guestbookDetailIntent.putExtra(POST_DURATION, post.getPostTime());
		
		ALCUtils.debugLog(PID, ""+post.getPid());
		
		startActivity(guestbookDetailIntent);
	}
	
	/**
	 * Hide the post comment view
	 */
	private void hidePostView(boolean clearContent) {
		// Passing false only hides the panel and keyboard, keeping the draft. Passing true also
		// empties the text and drops the photo and capture URI, as after a successful post.
		mAddPostView.setVisibility(View.GONE);
		hideSoftKeyboard();
		
		if(clearContent) {
			mPostDescription.setText("");
			mPostImage.setImageBitmap(null);
			postImageBitmap = null;
			mCaptureImageUri = null;
		}
	}
	
	/**
	 * Show the post comment view
	 */
	private void showPostView() {
		//Open the view and set focus to the description editable box
		ALCUtils.debugLog(LOGID, "showPostView()");
		// The description field gets focus before the keyboard is requested, so the implicit show
		// targets it.
		mAddPostView.setVisibility(View.VISIBLE);
		mPostDescription.requestFocus();
		
		showSoftKeyboard();
	}
	
	/**
	 * Hide the softkeyboard for the current activity
	 */
	@Override
	public void hideSoftKeyboard() {
		// Uses the description field's window token. This works while the activity window exists,
		// whichever view has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mPostDescription.getWindowToken(), 0);
	}
	
	/**
	 * Show the softkeyboard for the post description
	 */
	private void showSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mPostDescription, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * Pull-to-refresh always starts again from page 1 and applies the reply even if it matches the
	 * cache, so page 1 replaces the list in updatePostInfo.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onRefresh(refreshView);
		currentPage = 1;
		isCacheGuestbookJsonFileExits = false;
		requestToGetGuestbookPostForRestaurantID();
	}
	
	/**
	 * Instantiate a empty post list
	 */
	private void setIntialAdapterToGuestbookPostList() {
		//Set the initial adapter
		showLoadingView(false);
		// Replaces mPostList with a new empty list and hands it to the adapter. Later appends to
		// mPostList show up in the list after notifyDataSetChanged. The handler calls this before
		// applying a changed server page, to drop the cached posts.
		showEmptyImageView(false);
		mPostList = new ArrayList<Post>();
		getGuestbookPostAdapter().setListData(mPostList);
		setListFooterStatus(ALCUtils.FooterStatus.NO_MORE_POSTS);
		getGuestbookPostAdapter().notifyDataSetChanged();
	}
	
	/**
	 * get a instance of guestbook post adapter
	 */
	private GuestbookPostAdapter getGuestbookPostAdapter() {
    	// The adapter is created lazily on first use and reused afterwards; the cast holds because
    	// only this method sets the list adapter.
    	if(getListAdapter() == null) {
 			setListAdapter(new GuestbookPostAdapter(this));
 		}
    	
     	return (GuestbookPostAdapter) getListAdapter();
     }
	
	/**
	 * Request to fetch the guestbook posts by current restaurantID and tab index
	 */
	private void requestToGetGuestbookPostForRestaurantID() {
		// Both this method and requestToAddNewPost set a handler on getHttpConnection() right
		// before their call. Each request is read by the handler that was set last before it.
		ALCUtils.debugLog(LOGID, "requestToGetGuestbookPostForRestaurantID()");
		
		getHttpConnection().setHandler(new GuestBookPostRequestHandler());
		// The query carries the restaurant id, the current page and the tab index from the
		// "key_tab" extra. With currentPage 3 it asks the server for page 3.
		getHttpConnection().get(String.format("%sv2/guestbook_list.php?rid=%s&page=%s&no=%s", ALCSettings.API_SERVER_URL, 
				GlobalVariables.getInstance().getRestaurantId(), 
				currentPage, ((Tab)getIntent().getParcelableExtra("key_tab")).getIndex()));
	}
	
	/**
	 * Send a new post to the server
	 * @param desc
	 * @param lat
	 * @param lng
	 * @param userName
	 * @param userId
	 * @param imageUrl
	 */
	private void requestToAddNewPost(String desc, String lat, String lng, String userName, String userId, String imageUrl) {
		// Hides the panel without clearing it and shows the loading view. The draft is cleared
		// only when AddNewPostHandler reports success, so a failed send keeps it for another try.
		ALCUtils.debugLog(LOGID, desc + "\n" + lat + "\n" + lng + "\n" + userName + "\n" + userId + "\n" + imageUrl);
		
		hidePostView(false);
		showLoadingView(true);
		getHttpConnection().setHandler(new AddNewPostHandler());
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		
		try {
			// Description and Username are encoded as UTF-8 so names and text outside ASCII keep
			// their characters; the other fields use StringBody's default charset.
			entity.addPart("rid", new StringBody(GlobalVariables.getInstance().getRestaurantId()));
			entity.addPart("Description", new StringBody(desc, Charset.forName("utf-8")));
			entity.addPart("Username", new StringBody(userName, Charset.forName("utf-8")));
			entity.addPart("UserID", new StringBody(userId));
			entity.addPart("UserType", new StringBody("1"));
			entity.addPart("UserImageUrl", new StringBody(imageUrl));
			entity.addPart("Latitude", new StringBody(lat));
			entity.addPart("Longitude", new StringBody(lng));
						
			// The photo is attached only when one is selected. It is sent as a JPEG file part
			// named "image"; without it the form carries only text fields.
			byte[] data = getPostImageBytes();
			if(data != null) {
				entity.addPart("image", new ByteArrayBody(data, "image/jpeg", "post_image.jpg"));
			}
			else {
				ALCUtils.debugLog(LOGID, "Image is NULL");
			}
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Runs after the try block, so the post is still sent if building a part threw; the parts
		// added before the failure are kept.
		getHttpConnection().post(String.format("%sv2/guestbook_add_post.php", ALCSettings.API_SERVER_URL), null, entity);
	}
	
	/**
	 * Undoes the page step after a failed request: a failed page 2 request sets currentPage back
	 * to 1. The footer is then rebuilt from the last good PostInfo; when it reports page 1 of 3,
	 * "show more" is offered again.
	 */
	private void resetFooterAndCurrentPage() {
		if(currentPage > 1)
	 	   	currentPage--;
	    
	    if(mPostInfo != null) {
	    	if(mPostInfo.getTotalPageCount() == mPostInfo.getCurrentPage()) {
	    		setListFooterStatus(ALCUtils.FooterStatus.NO_MORE_POSTS);	    	
	    	}
	    	else if(mPostInfo.getTotalPageCount() > mPostInfo.getCurrentPage()) {
	    		setListFooterStatus(ALCUtils.FooterStatus.LOAD_MORE_POSTS);
	    	}
	    }
	}
	
	/**
	 * Set the model data to update the view
	 * @param postInfo
	 */
	private void updatePostInfo(String resposeStr, PostInfo postInfo, boolean readFromCache) {
		// Merges one parsed page into the screen. Page 1 replaces the list and later pages are
		// appended. The footer, page counters and markers are then reset from the page's own
		// counts.
		ALCUtils.debugLog(LOGID, "updatePostInfo()");
		
		mPostInfo = postInfo;
		// Only fresh replies for page 1 are written to the cache, so the cache always holds a
		// first page that initCacheInfoIfAny can show on the next start.
		if(!readFromCache) {
			try {
				if(mPostInfo.getCurrentPage() == 1) {
					//Store in cache only for page 1
					FileLoader.cacheJSONResponseAsFile(resposeStr, FileCache.GUESTBOOK_POSTS_JSON());
				}
			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		// Page 1 replaces the list, so refreshes and reloads after posting do not duplicate posts.
		if(mPostInfo.getCurrentPage() == 1) {
			mPostList.clear();
			getGuestbookPostAdapter().notifyDataSetChanged();
		}
		
		// A non-empty page adopts the server's page numbers. With page 2 of 5 the footer offers
		// "show more"; with page 5 of 5 it is hidden.
		if(mPostInfo.getmPostList().size() > 0) {
			showEmptyImageView(false);
			for (Post post : mPostInfo.getmPostList()) 
				mPostList.add(post);
			
			getGuestbookPostAdapter().notifyDataSetChanged();
			mVline.setVisibility(View.VISIBLE);
			isPostLoading = false;
			
			currentPage = mPostInfo.getCurrentPage();
			totalPageCount = mPostInfo.getTotalPageCount();
			
			if(currentPage < totalPageCount) {
				setListFooterStatus(ALCUtils.FooterStatus.LOAD_MORE_POSTS);
			}
			else {
				setListFooterStatus(ALCUtils.FooterStatus.NO_MORE_POSTS);
			}
			
			// Markers are rebuilt from the whole list, not just this page, so their indexes match
			// mPostList after appending.
			addMarkersToMap(mPostList);
		}
		else if(getGuestbookPostAdapter().getCount() == 0) {
			// Nothing was received and nothing was shown before, so the empty image replaces the
			// list and the vertical line is hidden.
			showEmptyImageView(true);
			mVline.setVisibility(View.GONE);
			setListFooterStatus(ALCUtils.FooterStatus.NO_MORE_POSTS);
		}
		else {
			// An empty later page keeps the list and steps the page number back.
			if(currentPage > 1)
				currentPage--;
			// Footer is hidden because the empty page ends the pagination.
			setListFooterStatus(ALCUtils.FooterStatus.NO_MORE_POSTS);
		}
		
		ALCUtils.debugLog(LOGID, "TotalPageCount : "+totalPageCount +"\n"+"CurrentPage : "+currentPage);
	}
	
	/**
	 * set up the map
	 */
	private void setUpMap() {
		// Marker taps open the post's detail screen through MapMarkerClickListener; the user's own
		// location dot is also shown.
		mMap.setOnMarkerClickListener(new MapMarkerClickListener());
		mMap.setMyLocationEnabled(true);
	}
	
	/**
	 * Fetch and set up the map if it isn't set up yet
	 */
	private void setUpMapIfNeeded() {
		// getMap may return null if the map is not ready yet; mMap then stays null and the next
		// onResume tries again.
		if (mMap == null) {
			mMap = getMapView().getMap();
			if (mMap != null) {
				ALCUtils.debugLog(LOGID, "setUpMapIfNeeded()");
				setUpMap();
			}
		}
	}
	
	/**
	 * Shared with the camera-change callback, which reads both after addMarkersToMap has returned.
	 * latLng keeps the last marker's position, which is the only one when validLocations is 1.
	 */
	int validLocations = 0;

    LatLng latLng = null;

	/**
	 * Add a marker for each post with a valid location and fit the camera to them
	 */
	private void addMarkersToMap(ArrayList<Post> postList) {
		// Clearing the map and the marker index first keeps the index matching only the markers
		// added below. onClearMap does nothing while mMap is still null.
		ALCUtils.debugLog(LOGID, "addMarkersToMap()");

		onClearMap();
		mMarkerObjectMap.clear();
		
		try {
			final LatLngBounds.Builder builder = new LatLngBounds.Builder();
			int size = postList.size();
			validLocations = 0;
			boolean shouldAnimateCamere = false;
			
			if(size > 0) {
				for (int i = 0; i < size; i++) {
					Post post = postList.get(i);
					if(Double.isNaN(post.getLatitude()) == false && Double.isNaN(post.getLongitude()) == false) {
						// A point is skipped when either value is NaN, its latitude is exactly 0,
						// or its latitude is the -200 sentinel. Only the latitude is checked
						// against 0 and the sentinel.
						if(Double.compare(0, post.getLatitude()) != 0 && Double.compare(INVALID_COORDIANTE, post.getLatitude()) != 0) {
							shouldAnimateCamere = true;
							latLng = new LatLng(post.getLatitude(), post.getLongitude());
							// The marker uses the post's user image if ImageLoader already holds
							// it under this per-post name, and otherwise the default user icon.
							String userImgName = String.format("guestbooku%s_post.png", post.getPid());
                            Bitmap bitmap = ImageLoader.getInstance().getBitmap(userImgName, "");
                            BitmapDescriptor markerImage = null;
                            if(bitmap != null) {
                                markerImage = BitmapDescriptorFactory.fromBitmap(bitmap);
                            }
                            else {
                                markerImage = BitmapDescriptorFactory.fromResource(ALCUtils.getResourceId("drawable", "ic_user_default"));
                            }
							// Markers are added through getMapView().getMap(), while clearing and
							// camera fitting go through mMap, which is set only in
							// setUpMapIfNeeded from onResume.
							Marker marker = getMapView().getMap().addMarker(new MarkerOptions().position(latLng).icon(markerImage));
							mMarkerObjectMap.put(marker, i);
							validLocations++;
							builder.include(latLng);
						}
					}
				}
				
				// The camera is fitted on the next camera change rather than at once. The one-shot
				// listener removes itself after the first change.
				if(shouldAnimateCamere && mMap != null) {
                    mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition position) {
                            // Fits all markers with 70 pixels of padding. For a single marker that
                            // would zoom to one point, so a zoom-12 view centred on it follows.
                            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 70));
                            mMap.setOnCameraChangeListener(null);
							if (validLocations == 1) {
								mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
							}
                            hidePostView(false);
                        }
                    });
                }
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True once setUpMapIfNeeded has obtained the map.
	 */
	private boolean checkReady() {
		if (mMap == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Clear all markers from the map
	 */
	public void onClearMap() {
		// Removes every marker and overlay; mMarkerObjectMap must be cleared alongside it, as
		// addMarkersToMap does.
		if (!checkReady()) {
			return;
		}
		mMap.clear();
	}
	
	/**
	 * Show the image selection alert
	 */
	private void showPostImageSelectionAlert() {
		// The option index matches the switch below. "Remove Photo" is index 2 and is listed only
		// when a photo exists, so case 2 runs only with a non-null postImageBitmap.
		GlobalVariables.isComingFromDetailViewFragment = true;
		String[] noImageOptions = new String[] {"Take photo", "Choose from Gallery"};
		String[] options = new String[] {"Take photo", "Choose from Gallery", "Remove Photo"};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    // Set the dialog title
	    builder.setTitle("Select Image")
	    
	    // Add action buttons
	    .setItems(postImageBitmap != null ? options : noImageOptions, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int item) {
               	switch(item) {
               	case 0://Take photo
               		BelviNorApplication.isAppWasInBackgroundForSharing = true;
               		Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			        // If the cache supplies a file URI, the camera writes the full image there and
			        // onActivityResult reads it back from mCaptureImageUri. If not, no output is
			        // set and the capture result is not used.
			        Uri capturedImageUri = FileCache.getGuestbookImageLocationPathUri();
			        if(capturedImageUri != null) {
			        	mCaptureImageUri = capturedImageUri;
			        	ALCUtils.debugLog(LOGID, capturedImageUri.toString());
			        	photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
			        }
               		startActivityForResult(photoIntent, CAMERA_PIC_REQUEST);
               		break;
               	case 1://Choose from Gallery
               		BelviNorApplication.isAppWasInBackgroundForSharing = true;
               		Intent galleryIntent = new Intent(Intent.ACTION_PICK,
				               android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
               		startActivityForResult(galleryIntent, GALLERY_PIC_REQUEST);
               		break;
               	case 2://Remove Photo
               		// The preview is cleared before the bitmap is recycled, so the view no longer
               		// holds the recycled bitmap.
               		mPostImage.setImageBitmap(null);
               		postImageBitmap.recycle();
               		postImageBitmap = null;
               		mCaptureImageUri = null;
               		break;
               	}

               	GlobalVariables.isComingFromDetailViewFragment = true;
               }
        });
	    
	    AlertDialog dialog = builder.create();
	    dialog.show();
	}
	
	/**
	 * showAuthenticationAlert
	 */
	private void showAuthenticationAlert() {
		// Offered when posting is tried without an active Facebook user. Login fetches the user's
		// info, and FBUserCallback then opens the compose panel.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("You need to be logged in to add a post.");
		
		builder.setPositiveButton("Facebook login", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Facebook Login");
		        	   
		        	   //Facebook authentication 
		        	   ShareUtils shareUtils = new ShareUtils(GuestbookActivity.this);
		        	   shareUtils.setFBGraphUserCallback(new FBUserCallback());
		        	   shareUtils.newFBShare(ShareUtils.FBType.USER_INFO);
		        	   dialog.dismiss();
		           }
		       });
	    
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.cancel();
		           }
		       });
		builder.show();
		
	}
	
	
	/**
	 * Receives the Facebook user after login. It stores the first name, id and a Graph picture URL
	 * built from the id under the preference keys the post button reads.
	 */
	private class FBUserCallback implements Request.GraphUserCallback {

		@Override
		public void onCompleted(GraphUser user, Response response) {

			if (user != null) {
				Log.d(LOGID, "Success - FB User info");
				
				ALCUtils.getSharedPreference().edit().putString("fb_username", user.getFirstName()).commit();
				ALCUtils.getSharedPreference().edit().putString("fb_username_id", user.getId()).commit();
				ALCUtils.getSharedPreference().edit().putString("fb_profile_pic_url", String.format("https://graph.facebook.com/%s/picture", user.getId())).commit();
				
				//Show the post comment view
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// runOnUiThread makes these view changes on the UI thread, whichever
						// thread delivers the callback.
						showLoadingView(false);
						showPostView();
					}
				});
			}
		}
	}
	
	/**
	 * Text and spinner are switched per state. NO_MORE_POSTS hides both but leaves the footer view
	 * itself as it was, and any other state makes the footer visible.
	 */
	private void setListFooterStatus(ALCUtils.FooterStatus loadType) {
		ALCUtils.debugLog(LOGID, "setArticleListFooterStatus() : "+loadType);
		mLoadingText.setVisibility(View.VISIBLE);
		
		switch (loadType) {
		case LOAD_MORE_POSTS:
			mFooterView.setVisibility(View.VISIBLE);
			mLoadingText.setText(ALCUtils.getResourceId("string", "show_more_text"));
			mLoadingSpinner.setVisibility(View.GONE);
			break;
			
		case LOADING_POSTS:
			mFooterView.setVisibility(View.VISIBLE);
			mLoadingText.setText(ALCUtils.getResourceId("string", "loading_text"));
			mLoadingSpinner.setVisibility(View.VISIBLE);
			break;
			
		// The footer click checks this text, so hiding it here also stops further page requests.
		case NO_MORE_POSTS:
			mLoadingText.setVisibility(View.GONE);
			mLoadingSpinner.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Handles the Facebook login result as well as the photo pickers, so the active session gets
	 * every result first.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ALCUtils.debugLog(LOGID, "onActivityResult()");
        
        if(Session.getActiveSession() != null)
        	Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);

        GlobalVariables.isComingFromDetailViewFragment = true;
		// The gallery result is a content URI; its DATA column gives the file path that
		// rescaleImage opens.
		if (requestCode == GALLERY_PIC_REQUEST && resultCode == RESULT_OK && null != data) {
			//Gallery images
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            
            postImageBitmap = rescaleImage(picturePath);
	    }
		else if (requestCode == CAMERA_PIC_REQUEST && resultCode == Activity.RESULT_OK) {
			//Captured photos
            System.gc();
            
            // A capture is read from the URI saved before launching the camera. Without it the
            // result is ignored and the previous photo, if any, stays.
            if(mCaptureImageUri != null) {
            	ALCUtils.debugLog(LOGID, "mCaptureImagePath : "+mCaptureImageUri.toString());
            	postImageBitmap = rescaleImage(mCaptureImageUri.getPath());
            	rotateCapturedImageIfRequired(mCaptureImageUri.getPath(), postImageBitmap);
            }
        }
		
        // A cancelled or failed pick leaves postImageBitmap as it was, so the preview keeps the
        // earlier photo.
        if(postImageBitmap != null)
        	mPostImage.setImageBitmap(postImageBitmap);
	}

	/**
	 * Decodes the file in two passes so a large photo is never loaded at full size. Returns null
	 * if the file cannot be read.
	 */
	private Bitmap rescaleImage(String picturePath) {
        ALCUtils.debugLog("IMAGE PATH", ""+picturePath);
		Bitmap bitmap = null;
		
		try {
			File f = new File(picturePath);
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPurgeable = true;
            // This pass reads only the dimensions into outWidth and outHeight; no pixels are
            // decoded.
            options.inJustDecodeBounds = true;

            FileInputStream fis =  new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, options);

            fis.close();
            System.gc();
            
            int scale = 1;
            
            int REQUIRED_SIZE = 640; //height or width should not be more than 640
            
            // Picks a power of two close to longest side divided by 640. For 3264 by 2448:
            // 640/3264 is about 0.196, its log base 0.5 is about 2.35, rounded to 2, giving scale
            // 4 and about 816 by 612. For 1000 pixels the ratio is 0.64, the exponent about 0.64
            // rounds to 1, and scale is 2.
            if (options.outHeight > REQUIRED_SIZE || options.outWidth > REQUIRED_SIZE) {
                scale = (int) Math.pow(
                        2.0,
                        (int) Math.round(Math.log(REQUIRED_SIZE
                                / (double) Math.max(options.outHeight,
                                        options.outWidth))
                                / Math.log(0.5)));
            }

            // Fresh options are needed because the first set has inJustDecodeBounds on; reusing it
            // would return no bitmap.
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            FileInputStream fis2 =  new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(fis2, null, options);
            
            fis2.close();
            System.gc();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	/**
	 * Rotate based on the captured image's EXIf data
	 * @param path
	 * @param bm
	 */
	private void rotateCapturedImageIfRequired(String path, Bitmap bm) {
		// Camera files often store pixels unrotated and record the turn in EXIF. Only 90, 180 and
		// 270 degrees are applied; flips and unknown values leave the image as it is.
		try {
			int rotate = 0;
			ExifInterface exif = new ExifInterface(path);
		    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	    	
		    switch (orientation) {
			    case ExifInterface.ORIENTATION_ROTATE_270:
			    	rotate = 270;
			    	ALCUtils.debugLog("ROTATED", "270");
			        break;
			    case ExifInterface.ORIENTATION_ROTATE_180:
			    	rotate = 180;
			    	ALCUtils.debugLog("ROTATED", "180");
			        break;
			    case ExifInterface.ORIENTATION_ROTATE_90:
			    	rotate = 90;
			    	ALCUtils.debugLog("ROTATED", "90");
			        break;
			    default:
			    	ALCUtils.debugLog("ROTATED", "undefined");
			        break;
		    }
		    
		    // The size comes from postImageBitmap and the pixels from bm; the caller passes the
		    // same bitmap as both. The rotated copy replaces the field, so a 90 degree turn of 816
		    // by 612 gives 612 by 816.
		    if(rotate > 0) {
		    	int w = postImageBitmap.getWidth();
			    int h = postImageBitmap.getHeight();
	
			    Matrix mtx = new Matrix();
			    mtx.postRotate(rotate);
			    // Rotating Bitmap
			    postImageBitmap = Bitmap.createBitmap(bm, 0, 0, w, h, mtx, true);  
		    }
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * JPEG bytes of the selected post image, or null if there is none
	 */
	private byte[] getPostImageBytes() {
		// The image is compressed again on each send at JPEG quality 90.
		byte[] bytes = null;
		
		if(postImageBitmap != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			postImageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
			bytes = stream.toByteArray();
		}
		return bytes;
	}
	
	/**
	 * The map view is told of destruction before super, and guestbook images are cleared from
	 * ImageLoader's soft cache by their prefix.
	 */
	@Override
    public void onDestroy() {
		
		if(getMapView() != null) {
			getMapView().onDestroy();
		}
		
		ImageLoader.getInstance().clearSpecificFilesFromSoftCache(ImageLoader.GUESTBOOK_PREFIX);
		
    	super.onDestroy();
    }
	
	@Override
	public void onStop() {
		super.onStop();
		ALCUtils.debugLog(LOGID, "onStop()");
	}
	
	/**
	 * Lifecycle calls are forwarded to the map view as it requires: create in setupViews, resume
	 * here, then pause, low memory and destroy below.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Undoes the disable from onItemClick now that the detail screen has closed.
		getListView().setEnabled(true);
		ALCUtils.debugLog(LOGID, "onResume()");
		
		// A pending comment count for one post is applied once: the post at the stored Position
		// gets the new count. The shared map is then emptied and set to null so it is not applied
		// again.
		if(GlobalVariables.getInstance().getCommentCounter() != null)
		{
			HashMap<String, Object> postMap = GlobalVariables.getInstance().getCommentCounter();
			ALCUtils.debugLog("onResume", "not null "+postMap.get("postID"));
			int pos = (Integer) postMap.get("Position");
			ALCUtils.debugLog("onResume", "Position "+pos);
			mPostList.get(pos).setCommentsCount((String) postMap.get("commentCount"));
			getGuestbookPostAdapter().notifyDataSetChanged();
			
			GlobalVariables.getInstance().getCommentCounter().clear();
			GlobalVariables.getInstance().setCommentCounter(null);
		}
		
		// The map is fetched here, not in onCreate, so mMap and the marker listener exist only
		// after the first resume.
		setUpMapIfNeeded();
		getMapView().onResume();
		
		setHeaderButtons();
	}
	
	@Override
	public void onPause() {
		// The map view is paused before super, the reverse of resume.
		getMapView().onPause();
		super.onPause();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		getMapView().onLowMemory();
	}
	
	/**
	 * Guest book post request handler
	 *
	 */
	private class GuestBookPostRequestHandler extends Handler {

		/**
		 * Handles the post-list GET. DID_START marks loading, and the other cases clear it. A
		 * failure undoes the page step, and its toast is shown only when no cached posts are on
		 * screen.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.DID_SUCCEED:
				String responseStr = (String) msg.obj;
				
				ALCUtils.debugLog(LOGID, "---SUCCESS Posts: Response Start---\n"+responseStr+"\n---Response End---");
				
				// A null result means the body was not valid post JSON. That case is handled like
				// a failed page below.
				PostInfo postInfo = getJSONResponseParseHandler().parseGuestBookPostsResponse(responseStr);
				showLoadingView(false);
				if(postInfo != null) {
					/**---Start---Cache Write logic--- */
					if(isCacheGuestbookJsonFileExits) {//if file exits in cache
						// Cached page 1 is on screen. A reply with the same version changes
						// nothing. A different version replaces the list with the reply.
						ALCUtils.debugLog(LOGID, "---File already exits in Cache---");
						//Compare the cache version with server version, If the version is different then write the cache
						if(!getJSONResponseParseHandler().isServerAndCacheVersionSame(responseStr, cacheResponse)) {
							//Save the json response to file
							ALCUtils.debugLog(LOGID, "---Both version's are not same---");
							// Resetting the adapter first drops the cached posts, so the new page
							// is not appended after them.
							setIntialAdapterToGuestbookPostList();
							updatePostInfo(responseStr, postInfo, false);
						}
						else {
							ALCUtils.debugLog(LOGID, "---Both version's are same---");
						}
					}
					else {//if not file exits in cache then do general cache write
						// No cached posts are shown, so the reply is merged normally: page 1
						// replaces the list and is cached, and later pages are appended.
						ALCUtils.debugLog(LOGID, "---File not exits in cache---");
						updatePostInfo(responseStr, postInfo, false);
					}
					/**---END---Cache Write logic--- */
				}
				else {
					//Parsing exception
					ALCUtils.debugLog(LOGID,"Parsing Exception: Invalid JSON response");
					// Steps currentPage back and rebuilds the footer from the last good PostInfo,
					// so the same page can be requested again.
					resetFooterAndCurrentPage();
				}
				onPullToRefreshComplete();
				isPostLoading = false;
				break;
				
			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				onPullToRefreshComplete();
				resetFooterAndCurrentPage();
				showLoadingView(false);
				isPostLoading = false;
				// With cached posts on screen the user still has content, so the network toast is
				// skipped.
				if(!isCacheGuestbookJsonFileExits)//if network error occur and no cache exits
					AlertUtils.showToast(GuestbookActivity.this, AlertUtils.NO_NETWORK);
				break;
				
			// Blocks the footer from starting another page load until a finishing case clears the
			// flag.
			case HttpConnection.DID_START:
				isPostLoading = true;
				break;
				
			case HttpConnection.DID_ERROR:
				resetFooterAndCurrentPage();
				onPullToRefreshComplete();
				showLoadingView(false);
				isPostLoading = false;
				
				// With cached posts on screen, a failed request stays silent.
				if(!isCacheGuestbookJsonFileExits)//if no cache files exits and the request failed, show the toast
					AlertUtils.showToast(GuestbookActivity.this, AlertUtils.SERVER_ERROR);
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * Request handler to check the response
	 *
	 */
	private class AddNewPostHandler extends Handler {

		/**
		 * Handles the multipart add-post reply. Success is reported by an "error_code" of "1". Any
		 * other code shows the server's "error_message". A reply that does not parse shows a
		 * generic failure.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.DID_SUCCEED:
				String responseStr = (String) msg.obj;
				
				ALCUtils.debugLog(LOGID, "---SUCCESS Posts: Response Start---\n"+responseStr+"\n---Response End---");
				
				HashMap<String, String> response = getJSONResponseParseHandler().parseAddPostCommentResponse(responseStr);
				if(response != null) {
					// The server's "msg" is shown when it is not empty; otherwise a fixed success
					// text is shown.
					if(response.get("error_code").equalsIgnoreCase("1")) {//Successful comment
						if(response.get("msg").length() > 0)
							AlertUtils.showToast(GuestbookActivity.this, response.get("msg"));
						else 
							AlertUtils.showToast(GuestbookActivity.this, "Post added successfully");
						
						// After a post, the draft is cleared and page 1 is reloaded. Clearing the
						// cache flag makes the handler apply and cache the new list even if the
						// version matches.
						showLoadingView(true);
						hidePostView(true);
						currentPage = 1;
						isCacheGuestbookJsonFileExits = false;
						requestToGetGuestbookPostForRestaurantID();
					}
					else {
						showLoadingView(false);
						
						AlertUtils.showToast(GuestbookActivity.this, response.get("error_message"));
					}
				}
				else {
					//Parsing exception
					showLoadingView(false);
					
					AlertUtils.showToast(GuestbookActivity.this, "Unable to add post, Please try again later.");
				}
				break;
				
			// Network and server failures only drop the loading view. The compose panel stays
			// hidden with its draft kept, so reopening it shows the same text and photo.
			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				showLoadingView(false);
				AlertUtils.showToast(GuestbookActivity.this, AlertUtils.NO_NETWORK);
				break;
				
			case HttpConnection.DID_ERROR:
				showLoadingView(false);
				AlertUtils.showToast(GuestbookActivity.this, AlertUtils.SERVER_ERROR);
				break;
			default:
				break;
			}
		}
	}
	
	/*
	 * MapMarkerClickListener
	 */
	private class MapMarkerClickListener implements GoogleMap.OnMarkerClickListener {

		/**
		 * Only markers in mMarkerObjectMap open a detail screen. Returning true consumes the tap;
		 * for any other marker, false leaves the map's default handling.
		 */
		@Override
		public boolean onMarkerClick(Marker marker) {
			
			boolean isClicked = false;
			ALCUtils.debugLog(LOGID, "MapMarkerClickListener - onMarkerClick()");
			if(mMarkerObjectMap.containsKey(marker)) {
				isClicked = true;
				// The stored index is both the list lookup and the Position extra. Unlike a list
				// tap, it is passed without subtracting one.
				Post post = mPostList.get(mMarkerObjectMap.get(marker));
				pushGuestbookDetailActity(post, mMarkerObjectMap.get(marker), "Map");
			}
			
			return isClicked;
		}
		
	}
}
