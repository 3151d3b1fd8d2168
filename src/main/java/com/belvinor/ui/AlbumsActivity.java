/*
 * Shows a grid of albums fetched from the v2 albums endpoint and hands the tapped album back to
 * the caller as an activity result. onCreate builds the views around an empty list, then starts an
 * HTTP GET whose handler receives start, success, error and no-network messages. On success the
 * response is parsed into a list of string maps and a new adapter over it is bound to the grid.
 * The adapter marks the album whose id matches the one passed under ALBUM_CHECK_ID and loads
 * thumbnails through the shared ImageLoader. The activity finishes itself whenever it is stopped.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.AlbumInfo;
import com.belvinor.parse.Tab;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the album list as a grid and returns the selected album to the caller.
 */
@SuppressLint("HandlerLeak")
public class AlbumsActivity extends BaseHeaderActivity {

    /**
     * Intent extra key for the id of the album to mark as checked; a missing or empty value is
     * replaced by "-1" in setupViews.
     */
    public static final String ALBUM_CHECK_ID = "album_check_id";

    private static final String LOGID = AlbumsActivity.class.getSimpleName();

    private AlbumThumbAdapter mAlbumThumbAdapter;

    private ArrayList<HashMap<String, String>> mAlbumList;

    private View loadingView;

    private GridView mAlbumGridView;
    /**
     * Compared case-insensitively with each album's "album_id" in getView to decide which tile
     * shows the check mark.
     */
    private String albumCheckID = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addActivityLayout("activity_album");

        setupViews();
        String tabTitle = getIntent().getStringExtra("tab_name");
        if (tabTitle != null) {
            GAUtils.trackDetailPageView(tabTitle, "Albums");
        }
        // Issued after setupViews so the grid, adapter and loading view exist before any handler
        // message arrives.
        requestToGetAlbumImageList();
    }

    private void setupViews() {
        loadingView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "loading_view"));
        albumCheckID = getIntent().getStringExtra(ALBUM_CHECK_ID);
        // With the "-1" default, only an album whose id is "-1" gets the check mark, which is the
        // same id the click handler turns into an empty ALBUM_ID.
        if (albumCheckID == null || albumCheckID.isEmpty()) {
            albumCheckID = "-1";
        }
        mAlbumGridView = (GridView) findViewById(ALCUtils.getResourceId("id", "gridview"));
        mAlbumList = new ArrayList<HashMap<String, String>>();

        // Binds an adapter over the empty list so the grid is usable before the response arrives;
        // updateAlbumAdapter later replaces both list and adapter.
        setAlbumInfoToAdapter();

        /**
         * On Click event for Single Gridview Item
         */
        mAlbumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes the activity's mAlbumList, which stays the same list the
                // current adapter wraps because updateAlbumAdapter reassigns it just before
                // building the new adapter.
                String albumID = mAlbumList.get(position).get("album_id");
                String albumName = mAlbumList.get(position).get("albumname");
                GAUtils.trackCustomDetailEvent("Albums", String.format("Tap to select album <%s>", albumName), "Select album");
                // An album id of "-1", in any letter case, is sent back as an empty ALBUM_ID.
                if (albumID.equalsIgnoreCase("-1")) {
                    albumID = "";
                }
                // Return the selected album to the calling activity.
                Intent mImageViewIntent = new Intent(AlbumsActivity.this, ImageGalleryActivity.class);
                mImageViewIntent.putExtra("ALBUM_ID", albumID);
                mImageViewIntent.putExtra("ALBUM_NAME", albumName);
                // The intent only carries ALBUM_ID and ALBUM_NAME back through setResult; the
                // caller receives result code 1.
                setResult(1, mImageViewIntent);
                finish();
            }
        });
    }

    private void setAlbumInfoToAdapter() {
        // Also runs from setupViews, so the loading view starts hidden until the request's
        // DID_START message shows it.
        showLoadingView(false);
        mAlbumThumbAdapter = new AlbumThumbAdapter(this, mAlbumList);
        mAlbumGridView.setAdapter(mAlbumThumbAdapter);
    }

    private void requestToGetAlbumImageList() {
        ALCUtils.debugLog(LOGID, "requestToGetAlbumImageList()");
        // The handler is set before the GET so this request's messages reach AlbumImageHandler;
        // the URL needs the restaurant id from GlobalVariables and a Tab parcelable under
        // "key_tab" for its index.
        getHttpConnection().setHandler(new AlbumImageHandler());
        // v2 API
        getHttpConnection().get(
                String.format("%sv2/albums.php?rid=%s&no=%s", ALCSettings.API_SERVER_URL,
                        GlobalVariables.getInstance().getRestaurantId(), ((Tab)getIntent().getParcelableExtra("key_tab")).getIndex()));
    }

    /**
     * Update Album gridview with loaded images.
     */
    private void updateAlbumAdapter(String mServerResponse) {
        showLoadingView(false);
        // Parses with the base class's JSON handler; the parsed list replaces mAlbumList and
        // setAlbumInfoToAdapter then builds a fresh adapter over it.
        AlbumInfo mAlbumInfo = getJSONResponseParseHandler().parseAlbumInfoResponse(mServerResponse);
        mAlbumList = mAlbumInfo.getAlbumList();
        setAlbumInfoToAdapter();
    }

    private void showLoadingView(boolean value) {
        loadingView.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ALCUtils.debugLog(LOGID, "onStop()");
        // Leaving the screen ends the activity, so it is not kept on the back stack once stopped.
        finish();
        mAlbumThumbAdapter = null;
    }

    /**
     * This class is for Album image thumbnail in Grid view.
     */
    public class AlbumThumbAdapter extends BaseAdapter {
        private Activity activity;
        /**
         * Shadows the activity's field and keeps only the list given at construction, which is why
         * a new adapter is created whenever the data changes.
         */
        private ArrayList<HashMap<String, String>> mAlbumList;
        private LayoutInflater inflater = null;

        /**
         * Constructor
         */
        public AlbumThumbAdapter(Activity c, ArrayList<HashMap<String, String>> albumList) {
            activity = c;
            mAlbumList = albumList;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return mAlbumList.size();
        }

        public Object getItem(int position) {
            return mAlbumList.get(position);
        }

        public long getItemId(int position) {
            // Ids are just positions, so they are only stable until the list is replaced.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder holder;
            // New cells are inflated and their child views cached in a ViewHolder stored as the
            // tag; recycled cells reuse that holder and skip the lookups.
            if (convertView == null) {
                vi = inflater.inflate(ALCUtils.getResourceId("layout", "album_grid_item"), null);
                holder = new ViewHolder();
                holder.albumCheck = (ImageView) vi.findViewById(ALCUtils.getResourceId("id", "album_check"));
                holder.albumThumb = (ImageView) vi.findViewById(ALCUtils.getResourceId("id", "album_thumb"));
                holder.albumName = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "album_name"));
                holder.photoCount = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "photo_count"));
                vi.setTag(holder);
            }
            else {
                holder = (ViewHolder) vi.getTag();
            }

            HashMap<String, String> album = mAlbumList.get(position);
            // Visibility is set in both branches because a recycled cell would otherwise keep the
            // check mark of the album it showed before.
            if (albumCheckID.equalsIgnoreCase(album.get("album_id"))) {
                holder.albumCheck.setVisibility(View.VISIBLE);
            }
            else {
                holder.albumCheck.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(album.get("thumbnail_imgurl"))) {
                // The cache name is "album_" plus a name FileCache derives from the URL, and the
                // same name is set as the view's tag and passed to DisplayImage.
                String imageName = String.format("album_%s", FileCache.createFileName(album.get("thumbnail_imgurl")));
                holder.albumThumb.setTag(imageName);
                ImageLoader.getInstance().setDefualtStub(ALCUtils.getResourceId("drawable", "ic_thumbnail"));
                ImageLoader.getInstance().DisplayImage(album.get("thumbnail_imgurl"), activity, holder.albumThumb, imageName,
                        new SimpleImageLoadingListener());
            }
            else {
                // With no URL the tag is cleared and resetDisplayImage called before the
                // placeholder is set, so a recycled cell does not keep the prior album's thumbnail
                // state.
                holder.albumThumb.setTag(null);
                ImageLoader.getInstance().resetDisplayImage(holder.albumThumb);
                holder.albumThumb.setImageResource(ALCUtils.getResourceId("drawable", "ic_thumbnail"));
            }
            holder.albumName.setText(album.get("albumname"));
            holder.albumName.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
            holder.photoCount.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
            // "photocount" must parse as an integer; "3" gives "3 photos", while "1" gives "1
            // photo" and "0" gives "0 photo".
            if (Integer.valueOf(album.get("photocount")).intValue() > 1) {
                holder.photoCount.setText(String.format("%s photos", album.get("photocount")));
            }
            else {
                holder.photoCount.setText(String.format("%s photo", album.get("photocount")));
            }
            return vi;
        }

        public class ViewHolder {
            public ImageView albumCheck;
            public ImageView albumThumb;
            public TextView albumName, photoCount;
        }
    }

    /**
     * Handler class for Album images urls request.
     */
    private class AlbumImageHandler extends Handler {
        /**
         * Constructor
         */
        public AlbumImageHandler() {}

        /**
         * DID_START shows the loading view. DID_SUCCEED carries the response body as a String in obj.
         * DID_ERROR and NO_NETWORK_CONNECTIVITY hide the loading view and show the SERVER_ERROR and
         * NO_NETWORK toasts respectively.
         */
        public void handleMessage(Message message) {
            // The handler is created during onCreate on the main thread, so these cases can touch
            // views directly.
            switch (message.what) {
                case HttpConnection.DID_START: {
                    showLoadingView(true);
                    break;
                }
                case HttpConnection.DID_ERROR: {
                    showLoadingView(false);
                    showToastMessage(AlertUtils.SERVER_ERROR);
                    break;
                }
                case HttpConnection.DID_SUCCEED: {
                    // DID_SUCCEED hides the loading view through updateAlbumAdapter rather than
                    // here.
                    String serverResponse = (String) message.obj;
                    ALCUtils.debugLog(LOGID, "---Album---\n" + serverResponse + "\n---End---");
                    updateAlbumAdapter(serverResponse);
                    break;
                }
                case HttpConnection.NO_NETWORK_CONNECTIVITY: {
                    showLoadingView(false);
                    showToastMessage(AlertUtils.NO_NETWORK);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
