/*
 * Shows a full-screen, swipeable pager of gallery images. The image list, the selected index and
 * the gallery type come from the saved state if there is one, otherwise from the launching intent.
 * Changing page updates the "N of M" title and the caption. Any scroll hides the toolbar and
 * caption, and a tap on a page shows them again for four seconds. Each page loads its image
 * through one of three paths chosen by the gallery type, and share and save act on the page the
 * pager currently shows. An orientation listener, enabled only between onResume and onPause, just
 * raises a global rotation flag.
 */
package com.belvinor.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.GalleryImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.Gallery;
import com.belvinor.parse.ShareData;
import com.belvinor.ui.widget.ALCToolbar;
import com.belvinor.ui.widget.ExtendedViewPager;
import com.belvinor.ui.widget.TouchImageView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.ShareUtils;
import com.facebook.Session;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePagedActivity extends ALCActivity {
    private TextView mImageCaption;
    /**
     * True while the toolbar and caption are shown, so scrolling runs the fade-out once instead of
     * on every scroll callback.
     */
    private boolean isHeaderFooterViewVisible = false;
    /**
     * Counter that marks the latest show request; a delayed hide acts only if its captured value
     * still equals this.
     */
    private int mHideGeneration;

    public static final String EXTRA_GALLERY_TYPE = "extra.gallery";
    public static final String EXTRA_IMAGES = "extra.images";
    public static final String EXTRA_SELECTED_IMAGE = "extra.selected";

    private ExtendedViewPager mPager;
    private ImageSwipePageAdapter mImageSwipePageAdapter;
    /**
     * Zero-based index of the page to open on; it is only the starting value, and later positions
     * come from mPager.
     */
    private int mPageNumber;
    private ALCToolbar mToolbar;
    private OrientationEventListener mOrientationEventListener;
    private List<Gallery> mImageList;
    private GalleryType mGalleryType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ALCUtils.getResourceId("layout", "activity_paged_image"));
        getWindow().setBackgroundDrawable(null); // clear the window background

        Bundle extras;
        // The saved state takes priority over the intent, so a recreated activity reopens on the
        // page last viewed; both bundles use the same three keys that onSaveInstanceState writes.
        if ((savedInstanceState != null)) {
            extras = savedInstanceState;
        } else {
            extras = getIntent().getExtras();
        }

        // With no selection passed in, the default 0 opens the first image.
        mPageNumber = extras.getInt(EXTRA_SELECTED_IMAGE, 0);
        mGalleryType = (GalleryType) extras.getSerializable(EXTRA_GALLERY_TYPE);

        // The list must hold at least mPageNumber + 1 entries, because setHeaderTextCount indexes
        // it directly with the page position.
        mImageList = extras.<Gallery>getParcelableArrayList(EXTRA_IMAGES);

        setupViews();
    }


    private void setupViews() {
        mImageCaption = (TextView) findViewById(ALCUtils.getResourceId("id", "image_caption"));
        // The adapter gets the same list object as mImageList, so pages and caption lookups share
        // the same indices.
        mImageSwipePageAdapter = new ImageSwipePageAdapter(mImageList);

        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {

                ALCUtils.debugLog(tag, "orientatin listener");

                GlobalVariables.deviceDidRotate = true;

            }
        };

        mPager = (ExtendedViewPager) findViewById(ALCUtils.getResourceId("id", "image_paged_view"));
        mPager.setAdapter(mImageSwipePageAdapter);
        mPager.setOnPageChangeListener(mImageChangedListener);
        // When mPageNumber is above 0, this can fire onPageSelected before setAppHeaderView
        // assigns mToolbar, which is why setHeaderTextCount tolerates a null toolbar.
        mPager.setCurrentItem(mPageNumber);

        setAppHeaderView();
        // Opening the screen shows the chrome and starts the four-second hide timer.
        showHeaderFooterWithAnimationViews();
    }

    private void setAppHeaderView() {
        mToolbar =  (ALCToolbar) findViewById(ALCUtils.getResourceId("id", "toolbar_base"));

        mToolbar.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
        // An alpha of 127 out of 255 leaves the toolbar about half transparent, so the image shows
        // through it.
        mToolbar.getBackground().setAlpha(127);
        // Sets the title and caption here, because selecting page 0 when it is already current
        // does not fire onPageSelected.
        setHeaderTextCount(mPageNumber);

        mToolbar.setToolbarRightButton1(ALCUtils.getResourceId("drawable", "ic_share_new"),
                "Share", new Toolbar.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        onShareClick();
                        return true;
                    }
                });
        // change the back icon
        mToolbar.setNavigationIcon(ALCUtils.getResourceId("drawable", "ic_arrow_back"));
        // change back button color
        Drawable leftIcon = mToolbar.getNavigationIcon();
        if (leftIcon != null) {
            // mutate() keeps the tint on this drawable instance and off other drawables loaded
            // from the same resource.
            leftIcon.mutate().setColorFilter(ALCSettings.HEADER_COLOR, PorterDuff.Mode.SRC_IN);
            mToolbar.setNavigationIcon(leftIcon);
        }

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the live pager position, not mPageNumber, so recreation returns to the page being
        // viewed.
        outState.putInt(EXTRA_SELECTED_IMAGE, mPager.getCurrentItem());
        // The list came from getParcelableArrayList, which returns an ArrayList, so the cast
        // holds.
        outState.putParcelableArrayList(EXTRA_IMAGES, (ArrayList<Gallery>) mImageList);
        outState.putSerializable(EXTRA_GALLERY_TYPE, mGalleryType);
    }

    private ViewPager.OnPageChangeListener mImageChangedListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            setHeaderTextCount(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Any drag movement hides the chrome; the visibility flag stops the fade-out from
            // restarting on each scroll callback.
            if (isHeaderFooterViewVisible) {
                showHeaderFooterViews(false);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void showHeaderFooterWithAnimationViews() {
        showHeaderFooterViews(true);

        // Each call starts its own four-second timer, and only the latest one hides the views. The
        // views are then hidden on the UI thread, because views may only be changed there.
        final int generation = ++mHideGeneration;
        // The thread only sleeps, and an interrupt ends the wait early while the hide is still
        // posted.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Example: a tap at 0 s sets the generation to 1 and a tap at 3 s sets it
                        // to 2; the first timer fires at 4 s, sees 1 ≠ 2 and does nothing, and the
                        // second hides the views at 7 s.
                        if (generation == mHideGeneration)
                            showHeaderFooterViews(false);
                    }
                });

            }
        };
        thread.start();
    }

    private void showHeaderFooterViews(boolean show) {
        isHeaderFooterViewVisible = show;

        // Visibility changes at once; the fade-out below is attached after the views are set to
        // GONE.
        mToolbar.setVisibility(show ? View.VISIBLE : View.GONE);
        mImageCaption.setVisibility(show ? View.VISIBLE : View.GONE);

        // Showing clears any pending fade-out, so it cannot play over views that are visible
        // again.
        if (show) {
            mToolbar.clearAnimation();
            mImageCaption.clearAnimation();
        } else {
            mToolbar.setAnimation(AnimationUtils.loadAnimation(this.getBaseContext(), ALCUtils.getResourceId("anim", "afade_out")));
            mImageCaption.setAnimation(AnimationUtils.loadAnimation(this.getBaseContext(), ALCUtils.getResourceId("anim", "afade_out")));
        }
    }

    public void setHeaderTextCount(int newPage) {
        // Turns the zero-based position into the one-based number shown, e.g. position 2 of 5
        // images gives "3 of 5"; the caption lookup subtracts 1 again to index the list.
        newPage = newPage + 1;
        if(mToolbar != null)
            mToolbar.setHeaderTitle(String.format("%s of %s", newPage, mPager.getAdapter().getCount()));

        mImageCaption.setText(mImageList.get(newPage - 1).getDescription());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the active Facebook session so a login or share flow started from
        // the share menu can finish.
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(this, requestCode,
                    resultCode, data);
        }
    }

    private void onShareClick() {
        // Uses the page at the pager's current position, not the last page built, because the
        // pager also builds neighbouring pages ahead of time.
        Gallery mPhoto = (Gallery)mImageSwipePageAdapter.getCurrentItem();
        GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mPhoto.getDescription(), "Share");

        String mailBody = String.format(getString(ALCUtils.getResourceId("string", "email_share_gallery")), ALCUtils.getApplicationName(), mPhoto.getDetailImageUrl());

        String desc = mPhoto.getDescription();
        String mailSubject;
        // The description goes into the subject only when it is non-empty, e.g. "<name> app -
        // Sunset "; otherwise the subject is just "<name> app".
        if (desc != null && desc.length() > 0) {
            mailSubject = String.format("%s app - %s ", ALCUtils.getApplicationName(), desc);
        } else {
            mailSubject = String.format("%s app", ALCUtils.getApplicationName());
        }

        String link = mPhoto.getDetailImageUrl();
        ShareData shareData = new ShareData();
        // When there is no description, the title is left unset.
        if(desc != null)
            shareData.setTitle(desc);
        shareData.setDescription("");
        shareData.setLink(link);
        shareData.setMailBody(mailBody);
        shareData.setMailSubject(mailSubject);
        shareData.setMailTo("");
        shareData.setMailAttachment("");
        // The detail image URL serves as the link, the share image and the Facebook image.
        shareData.setImageURL(mPhoto.getDetailImageUrl());
        shareData.setFbImageURL(mPhoto.getDetailImageUrl());
        shareData.setFbShareType(ShareUtils.ShareType.IMAGE);

        ShareUtils mShareUtils = new ShareUtils(this, shareData);
        mShareUtils.showShareOptionView(this, ShareUtils.OptionMenuType.GALLERY);
    }

    /**
     * Looks up the cached file of the current image, choosing the place by gallery type to match
     * how instantiateItem loaded it, and reports the outcome in a toast.
     */
    public void onSavePhotoClick() {
        Gallery mPhoto = (Gallery)mImageSwipePageAdapter.getCurrentItem();
        boolean result = false;
        // A null description gives an empty photo name.
        String photoName = mPhoto.getDescription() == null ? "" : mPhoto.getDescription().trim();

        File sourceFile;

        // ECOMMERCE pages load through Universal Image Loader, so the file is searched for in that
        // loader's disk cache and may be null if the image is not cached.
        if (mGalleryType == GalleryType.ECOMMERCE) {
                sourceFile = DiskCacheUtils.findInCache(mPhoto.getDetailImageUrl(), ImageLoader.getInstance().getDiskCache());
        } else {
            // Other types were cached by FileCache as "detail_" plus the generated name, which is
            // the same name instantiateItem builds for the page.
            final String detailImageName = new StringBuilder().append("detail_").append(FileCache.createFileName(mPhoto.getDetailImageUrl())).toString();
            sourceFile = new File(FileCache.getFilePath(detailImageName));
        }

        result = com.belvinor.cache.ImageLoader.getInstance().savePhotoToDeviceGallery(sourceFile, photoName);

        AlertUtils.showToast(this, result ? "Saved image to Gallery" : "Could not save image. Please retry.");
    }

    /**
     * Builds one view for each image position and picks the loader by gallery type; a tap on any
     * page shows the chrome again.
     */
    private class ImageSwipePageAdapter extends PagerAdapter {

        private List<Gallery> mImages;
        private GalleryImageLoader mGalleryImageLoader;

        public ImageSwipePageAdapter(List<Gallery> imageList) {
            mImages = imageList;
            mGalleryImageLoader = new GalleryImageLoader(ImagePagedActivity.this);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, so matching is done by identity.
            return view == object;
        }

        // returns the number of image items
        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page
            // instead of keeping existing ones.
            return POSITION_NONE;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = (LayoutInflater) ImagePagedActivity.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent; the MATCH_PARENT sizes are supplied later by
            // container.addView.
            View view = inflater.inflate(ALCUtils.getResourceId("layout", "image_pager_item"), null, false);

            final ProgressBar spinner = (ProgressBar) view.findViewById(ALCUtils.getResourceId("id", "spinner"));
            TouchImageView mDetailImage = (TouchImageView) view.findViewById(ALCUtils.getResourceId("id", "touch_detail_image"));
            RelativeLayout mainLayout = (RelativeLayout) view.findViewById(ALCUtils.getResourceId("id", "layout"));
            final String detailImageName = new StringBuilder().append("detail_").append(FileCache.createFileName(mImages.get(position).getDetailImageUrl())).toString();
            // The image starts blank and the spinner stays visible until a loader callback hides
            // it.
            mDetailImage.setImageResource(android.R.color.transparent);

            spinner.setVisibility(View.VISIBLE);

            switch (mGalleryType) {
                case GALLERY:
                    final String thumbImageName = new StringBuilder().append("thumb_").append(FileCache.createFileName(mImages.get(position).getThumbnailImageUrl())).toString();
                    // The cached "thumb_" bitmap stands in while the detail image loads, and it is
                    // recycled once the detail image has replaced it.
                    final Bitmap thumbBitmap = mGalleryImageLoader.getBitmap("", thumbImageName);

                    if (thumbBitmap != null) {
                        mDetailImage.setImageBitmap(thumbBitmap);
                    }
                    mDetailImage.setTag(detailImageName);
                    mGalleryImageLoader.DisplayImage(mImages.get(position).getDetailImageUrl(), mDetailImage, detailImageName, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete() {
                            spinner.setVisibility(View.GONE);
                            if(thumbBitmap != null)
                                thumbBitmap.recycle();
                        }

                        @Override
                        public void onLoadingFailed() {
                            spinner.setVisibility(View.GONE);
                        }
                    });
                    break;

                case WORDPRESS:
                    // Same loader as GALLERY, but with no thumbnail placeholder.
                    mGalleryImageLoader.DisplayImage(mImages.get(position).getDetailImageUrl(), mDetailImage, detailImageName, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete() {
                            spinner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingFailed() {
                            spinner.setVisibility(View.GONE);
                        }
                    });
                    break;

                case ECOMMERCE:
                    // Uses the Universal Image Loader singleton with default options (null), whose
                    // disk cache onSavePhotoClick searches later; on start or cancel the spinner
                    // stays as it is.
                    ImageLoader.getInstance().displayImage(mImages.get(position).getDetailImageUrl(), mDetailImage, null,
                            new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View loadingView) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View loadingView, FailReason failReason) {
                                    spinner.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View loadingView, Bitmap loadedImage) {
                                    spinner.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View loadingView) {

                                }

                            });
                    break;

            }

            // Both the page background and the image listen for clicks, so a tap anywhere re-shows
            // the chrome.
            mainLayout.setOnClickListener(onClickListener);
            mDetailImage.setOnClickListener(onClickListener);

            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * One listener shared by every page the adapter builds.
         */
        public View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ALCUtils.debugLog(tag, "--onClick--");
                showHeaderFooterWithAnimationViews();
            }
        };

        /**
         * Returns Object, so callers cast the result to Gallery.
         */
        public Object getCurrentItem() {
            return mImages.get(mPager.getCurrentItem());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens only while the activity is in the foreground; onPause disables it again.
        mOrientationEventListener.enable();
    }

    @Override
    protected void onStop() {
        super.onStop();

        GlobalVariables.isComingFromDetailViewFragment = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both flags are raised on pause as well as on stop, so they are set even when the
        // activity is only partly covered.
        GlobalVariables.isComingFromDetailView = true;
        GlobalVariables.isComingFromDetailViewFragment = true;
        mOrientationEventListener.disable();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A second disable after onPause leaves the listener as it is.
        mOrientationEventListener.disable();
    }

    /**
     * Chooses both the page loader in instantiateItem and the cache searched in onSavePhotoClick.
     */
    public enum GalleryType{ GALLERY, WORDPRESS, ECOMMERCE}
}
