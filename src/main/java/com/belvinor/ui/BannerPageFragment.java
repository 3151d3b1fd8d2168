/*
 * Shows one banner image in a pager page and opens the banner's target when it is tapped.
 * newInstance stores the banner and a scale in the arguments bundle; onCreateView inflates and
 * scales the page and looks up its views. onActivityCreated reads the banner back, shows the
 * loading view while the image loads under a cache name built from the banner's id and image date,
 * and wires the click. Taps are ignored while BannersActivity.isReloading is set.
 */
package com.belvinor.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvinor.cache.GalleryImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.parse.Banner;
import com.belvinor.ui.widget.PageLinearLayout;
import com.belvinor.util.ALCUtils;

public class BannerPageFragment extends Fragment {

    private ImageView bannerImage;
    private View loadingView;

    public static BannerPageFragment newInstance(Context context, Banner banner, float scale) {
        Bundle b = new Bundle();
        b.putParcelable("bannerObj", banner);
        b.putFloat("scale", scale);

        // Fragment.instantiate attaches the bundle as arguments, so banner and scale remain
        // readable when the system recreates the fragment.
        return (BannerPageFragment) Fragment.instantiate(context, BannerPageFragment.class.getName(), b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is made, and onActivityCreated then returns early through
        // its getView() check.
        if (container == null) {
            return null;
        } else {
            View view = inflater.inflate(ALCUtils.getResourceId("layout", "fragment_banner_page"), container, false);
            setupViews(view);
            return view;
        }
    }

    private void setupViews(View view) {
        PageLinearLayout root = (PageLinearLayout) view.findViewById(ALCUtils.getResourceId("id", "root"));
        float scale = getArguments().getFloat("scale");
        root.setScaleBoth(scale);

        loadingView = (LinearLayout) view.findViewById(ALCUtils.getResourceId("id", "loading_view"));
        loadingView.setVisibility(View.GONE);

        bannerImage = (ImageView) view.findViewById(ALCUtils.getResourceId("id", "banner_image"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() == null) {
            return;
        }

        final Banner mBanner = (Banner) getArguments().getParcelable("bannerObj");

        String bannerUrl = mBanner.getImageUrl();
        if (bannerUrl != null && bannerUrl.length() > 0) {
            loadingView.setVisibility(View.VISIBLE);

            // For id 7 and image date "ab-cd ef:gh", formatString strips the separators and the
            // name becomes "banner7_abcdefgh.png".
            String bannerImageName = String.format("banner%s_%s.png", mBanner.getId(), formatString(mBanner.getImageDate()));
            bannerImage.setTag(bannerImageName);

            GalleryImageLoader mGL = new GalleryImageLoader(getActivity());
            mGL.DisplayImage(bannerUrl, bannerImage, bannerImageName, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete() {
                    // The loading view is hidden only in this completion callback; with an empty
                    // URL it stays hidden from setupViews.
                    loadingView.setVisibility(View.GONE);
                }
            });
        }

        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped while BannersActivity.isReloading is true.
                if (!BannersActivity.isReloading) {
                    LaunchScreen launchScreen = new LaunchScreen(getActivity());
                    launchScreen.processScannedResults(mBanner.getTargetUrl());
                }
            }
        });
    }

    private String formatString(String str){
        // Null or empty input yields an empty string; otherwise every "-", ":" and space is
        // removed.
        return !TextUtils.isEmpty(str) ? str.replace("-", "").replace(":", "").replace(" ", "") : "";
    }

}
