/*
 * Shows one coupon, a PromotionInfo read from the "CouponObj" argument, with its image, title,
 * description and expiry date. It picks between a redeem button, a share-to-redeem button and a
 * redeemed-date frame, based on the coupon's redeem status, its redeem type and the dates it has
 * stored. Redeeming asks for confirmation in a dialog; after a fade it stamps the date, writes a
 * record to the cache file, refreshes the host CouponsActivity, tracks the event and tells the
 * server. Sharing posts through a Facebook dialog, and FBShareCompleteListener records the share
 * and switches to the redeem button. Views are bound in onCreateView and configured in
 * onActivityCreated, which also reads the arguments.
 */
package com.belvinor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.PromotionInfo;
import com.belvinor.parse.ShareData;
import com.belvinor.ui.widget.MCIconButton;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.DateUtils;
import com.belvinor.util.ShareUtils;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog;

import java.util.Date;

public class CouponPageFragment extends Fragment
{
    /**
     * Tag passed to ALCUtils.debugLog.
     */
    private final String LOGID = CouponPageFragment.class.getSimpleName();
    
    /**
     * Bound in setupViews and filled in onActivityCreated.
     */
    private ImageView couponItemImage;
    private TextView couponItemTitle;
    private TextView couponItemDescription;
    private TextView couponItemExpiry;
    
    private MCIconButton redeemButton;
    private MCIconButton shareToRedeemButton;
    private View redeemButtonFrame;
    private View loadingView;
    
    private FrameLayout redeemedFrame;
    private TextView redeemedDate;
    private PromotionInfo mCoupon;
    /**
     * Kept so that onPause can cancel an open confirmation. Either dialog button resets it to
     * null, so it is non-null only while a dialog is showing.
     */
    private AlertDialog redeemDialog = null;
    /**
     * Tab name from the "tab_name" argument, used as the first argument of every analytics event
     * in this fragment.
     */
    private String tabTitle = "";
   
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With no container there is nothing to attach to, so no view is inflated and setupViews
        // is not run.
        if (container == null)
            return null;
        
        View view = inflater.inflate(ALCUtils.getResourceId("layout", "fragment_coupon_page"), container, false);
        setupViews(view);
        return view;
    }


    private void setupViews(View view)
    {
        couponItemImage = (ImageView) view.findViewById(ALCUtils.getResourceId("id", "coupon_item_image"));
        couponItemTitle = (TextView) view.findViewById(ALCUtils.getResourceId("id", "coupon_item_title"));
        couponItemDescription = (TextView) view.findViewById(ALCUtils.getResourceId("id", "coupon_item_description"));
        couponItemExpiry = (TextView) view.findViewById(ALCUtils.getResourceId("id", "coupon_item_expiry_date"));
        redeemButton = (MCIconButton) view.findViewById(ALCUtils.getResourceId("id", "btn_redeem"));
        shareToRedeemButton = (MCIconButton) view.findViewById(ALCUtils.getResourceId("id", "btn_share_to_redeem"));
        // These fields are typed as plain View, so the casts only check the widget class.
        redeemButtonFrame = (FrameLayout) view.findViewById(ALCUtils.getResourceId("id", "btn_redeem_frame"));
        loadingView = (LinearLayout) view.findViewById(ALCUtils.getResourceId("id", "loading_view"));
        redeemedFrame = (FrameLayout) view.findViewById(ALCUtils.getResourceId("id", "redeemed_frame"));
        redeemedDate = (TextView) view.findViewById(ALCUtils.getResourceId("id", "redeemed_date"));
    }
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
    	super.onActivityCreated(savedInstanceState);
    	
    	// getArguments() is used without a check, so the fragment must be created with arguments
    	// that include "tab_name" and "CouponObj".
    	tabTitle = getArguments().getString("tab_name");
    	
    	couponItemTitle.setTextColor(Color.BLACK);
    	couponItemTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ALCSettings.CARD_TITLE_FONT_SIZE);
    	couponItemTitle.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
    	
    	couponItemDescription.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
    	couponItemDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, ALCSettings.CARD_OFFER_FONT_SIZE);
    	couponItemDescription.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
    	
    	couponItemExpiry.setTextColor(Color.BLACK);
    	redeemButton.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
    	redeemButton.setTypeface(ALCSettings.HELVETICA_BOLD_FONT_TYPEFACE);
    	
    	shareToRedeemButton.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
        shareToRedeemButton.setTypeface(ALCSettings.HELVETICA_BOLD_FONT_TYPEFACE);
    	
    	mCoupon = getArguments().getParcelable("CouponObj");
        
        // On Redeem button click
        redeemButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                onPromotionRedeemClick(redeemedFrame, redeemButtonFrame, redeemedDate);
            }
        });
        
        // On Share to Redeem button click
        shareToRedeemButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                onShareToRedeemClick();
            }
        });
        
        // Set coupon title
        couponItemTitle.setText(mCoupon.getPromotionOffer());
        
        // Set coupon description
        couponItemDescription.setText(mCoupon.getPromotionDescription());
        
        // Set coupon expiry date
        Date expiryDate = DateUtils.dateFromString(mCoupon.getPromotionExpiryDate(), "yyyy-MM-dd");
        // If the expiry string does not parse as yyyy-MM-dd, the expiry text is left as the layout
        // defines it.
        if(expiryDate != null)
            couponItemExpiry.setText(String.format("Expires: %s", DateUtils.getFormatedSystemTime("MMM dd, yyyy", expiryDate.getTime())));
        
        // Set coupon image
        if(mCoupon.getPromotionImage().length() > 0)
        {
            // Cache name built from the promotion ID and image date; for example ID "7" and image
            // date "x" give "coupon7_x.png", so a different image date produces a different file
            // name.
            String promoImageName = String.format("coupon%s_%s.png", mCoupon.getPromotionID(), mCoupon.getPromoImageDate());
            // The loading view stays visible until the listener reports success or failure; an
            // empty image URL hides it at once.
            showView(loadingView, true);
            couponItemImage.setTag(promoImageName);
            ImageLoader.getInstance().setDefualtStub(-1);
            ImageLoader.getInstance().DisplayImage(mCoupon.getPromotionImage(), getActivity(), couponItemImage, promoImageName,
                new SimpleImageLoadingListener()
                {
                    @Override
                    public void onLoadingComplete(Bitmap loadedImage)
                    {
                        showView(loadingView, false);
                    }


                    @Override
                    public void onLoadingFailed()
                    {
                        showView(loadingView, false);
                    }
                });
        }
        else
            showView(loadingView, false);
        
        // Set coupon redeem type
        if(mCoupon.getPromoRedeemStatus().equalsIgnoreCase("false"))
        {
        	showView(redeemButtonFrame, false);
            showView(redeemedFrame, false);
        }
        else
        {
            if(mCoupon.getPromoRedeemType().equalsIgnoreCase("None"))
            {
                showView(redeemButtonFrame, false);
                showView(redeemedFrame, false);
            }
            else if(mCoupon.getPromoRedeemType().equalsIgnoreCase("Normal"))
            {
                if(mCoupon.getPromoRedeemDate().length() > 0)
                {
                    showView(redeemButtonFrame, false);
                    showView(redeemedFrame, true);
                    // Once a coupon is redeemed, its expiry line is hidden and the redeem date is
                    // shown instead.
                    showView(couponItemExpiry, false);
                    
                    // Set redeem date
                    redeemedDate.setText(DateUtils.getFormatedSystemTime("MMM dd, yyyy", mCoupon.getPromoRedeemDateTimestamp()));
                }
                else
                {
                    showView(redeemButtonFrame, true);
                    showView(redeemButton, true);
                    showView(shareToRedeemButton, false);
                    showView(redeemedFrame, false);
                }
            }
            else
            {
                if(mCoupon.getPromoShareToRedeemDate().length() > 0)
                {
                    if(mCoupon.getPromoRedeemDate().length() > 0)
                    {
                        showView(redeemButtonFrame, false);
                        showView(redeemedFrame, true);
                        showView(couponItemExpiry, false);
                        
                        // Set redeem date
                        redeemedDate.setText(DateUtils.getFormatedSystemTime("MMM dd, yyyy", mCoupon.getPromoRedeemDateTimestamp()));
                    }
                    else
                    {
                        showView(redeemButtonFrame, true);
                        showView(redeemButton, true);
                        showView(shareToRedeemButton, false);
                        showView(redeemedFrame, false);
                    }
                }
                else
                {
                	// Not yet shared, so only the share-to-redeem button is offered.
                	showView(redeemButtonFrame, true);
                    showView(redeemButton, false);
                    showView(shareToRedeemButton, true);
                    showView(redeemedFrame, false);
                }
            }
        }
    }


    /**
     * The click listener passes in the fragment's own redeemed frame, button frame and date view.
     */
    public void onPromotionRedeemClick(final View reedeemedFrame, final View buttonFrame, final TextView reedeemDate)
    {
        ALCUtils.debugLog(LOGID, "onPromotionRedeemClick()");
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // setCancelable(false) stops the back key from dismissing the dialog, so only its two
        // buttons close it.
        builder.setMessage(getActivity().getResources().getString(ALCUtils.getResourceId("string", "coupon_redeem_mssg")))
               .setCancelable(false).setTitle("Coupon Redeem").setIcon(android.R.drawable.ic_dialog_alert)
               .setPositiveButton("Yes", new DialogInterface.OnClickListener()
               {
                   public void onClick(final DialogInterface dialog, int id)
                   {
                       redeemDialog = null;
                       // The host activity must be a CouponsActivity, because its refresh and
                       // redeem-request methods are called below.
                       final CouponsActivity activity = (CouponsActivity) getActivity();
                       
                       dialog.dismiss();
                       buttonFrame.startAnimation(AnimationUtils.loadAnimation(activity,
                               ALCUtils.getResourceId("anim", "afade_out")));                    
                       // After 1000 ms, on the UI thread, the runnable hides the faded-out buttons
                       // and fades in the redeemed frame showing today's date.
                       buttonFrame.postDelayed(new Runnable(){
                           public void run(){
                               // INVISIBLE keeps the frame's space, so the layout does not shift
                               // while the redeemed frame fades in.
                               buttonFrame.setVisibility(View.INVISIBLE);
                               reedeemDate.setText(DateUtils.getFormatedSystemTime("MMM dd, yyyy", new Date().getTime()));
                               reedeemedFrame.startAnimation(AnimationUtils.loadAnimation(activity,
                                       ALCUtils.getResourceId("anim", "afade_in")));
                               showView(reedeemedFrame, true);
                               showView(couponItemExpiry, false);
                               
                               String redeemDateStr = DateUtils.getCurrentDate();
                               String promoID = mCoupon.getPromotionID();
                               
                               // Update coupon data
                               mCoupon.setPromoRedeemDate(redeemDateStr);
                               // Writes a record of the form "ID|date," under the file name held
                               // in the redeemed_promotions string; for example ID "7" gives
                               // "7|<current date>,".
                               FileLoader.cacheJSONResponseAsFile(promoID + "|" + redeemDateStr + ",",
                                       activity.getString(ALCUtils.getResourceId("string", "redeemed_promotions")));
                               // Refreshes the pager so it reflects the coupon's new redeem date.
                               activity.refreshCouponPageAdapter();
                               
                               GAUtils.trackDetailEvent(tabTitle, mCoupon.getPromotionOffer(), "Redeemed");
                               
                               // Update redeem status to server
                               activity.requestToRedeemCoupon(promoID);                               
                           }
                       }, 1000);
                   }
               })
               .setNegativeButton("Dismiss", new DialogInterface.OnClickListener()
               {
                   public void onClick(DialogInterface dialog, int id)
                   {
                       redeemDialog = null;
                       dialog.cancel();
                   }
               });
        redeemDialog = builder.create();
        redeemDialog.show();
    }
    
    
    public void onShareToRedeemClick()
    {
        ALCUtils.debugLog(LOGID, "onShareToRedeemClick()");
        
        // The event is tracked when the button is clicked, before the share has completed.
        GAUtils.trackDetailEvent(tabTitle, mCoupon.getPromotionOffer(), "Share to Redeemed");
        
        // Create facebook share data
        ShareData shareData = new ShareData();
        String couponShareLink = mCoupon.getPromoShareUrl();
        // With no share URL on the coupon, the app's store link is shared instead.
        if(TextUtils.isEmpty(couponShareLink))
            couponShareLink = ALCSettings.ALC_ANDROID_PLAY_URL;
        
        shareData.setLink(couponShareLink);
        shareData.setTitle(String.format("I just redeemed a '%s' coupon with %s App", mCoupon.getPromotionOffer(), ALCUtils.getApplicationName()));
        shareData.setFbShareType(ShareUtils.ShareType.LINK);
        
        ShareUtils mShareUtils = new ShareUtils(getActivity(), shareData);
        mShareUtils.setFBSharePostCompleteListener(new FBShareCompleteListener());
        mShareUtils.newFBShare(ShareUtils.FBType.SHARE);
    }
    
    
    /**
     * Receives the result of the Facebook web dialog opened by onShareToRedeemClick.
     */
    private class FBShareCompleteListener implements WebDialog.OnCompleteListener
    {
        @Override
        public void onComplete(Bundle values, FacebookException error)
        {
            if (error == null)
            {
                // post_id is present only when something was published; if it is missing, the
                // dialog was closed without posting.
                final String postId = values.getString("post_id");
                if (postId != null)
                {
                    Log.d("", "Dialog Success! post_id=" + postId);
                    AlertUtils.showToast(getActivity(), "Successfully posted on your wall");
                    
                    String shareID = mCoupon.getPromotionID();
                    
                    // Update coupon data
                    mCoupon.setPromoShareToRedeemDate(DateUtils.getCurrentDate());
                    // Share record in the same "ID|date," form as redemptions, written under the
                    // file name held in the shared_promotions string.
                    FileLoader.cacheJSONResponseAsFile(shareID + "|" + DateUtils.getCurrentDate() + ",",
                            getActivity().getString(ALCUtils.getResourceId("string", "shared_promotions")));
                    
                    // Matches the onActivityCreated branch for a coupon with a share date but no
                    // redeem date: redeem button shown, share button hidden.
                    showView(redeemButtonFrame, true);
                    showView(redeemButton, true);
                    showView(shareToRedeemButton, false);
                    showView(redeemedFrame, false);
                }
                else
                    Log.d("", "Publish cancelled");
            }
            else if (error instanceof FacebookOperationCanceledException)
                Log.d("", "Publish cancelled by 'x' button click");
            else
            {
                Log.d("", "Error in posting");
                // Any error other than a cancellation shows a toast and leaves the share button in
                // place.
                AlertUtils.showToast(getActivity(), "Error posting on your wall, plese try later.");
            }
        }
    }
    
    
    private void showView(View v, boolean visibility)
    {
        // Uses INVISIBLE rather than GONE, so hidden views keep their layout space.
        v.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }
    
    
    @Override
    public void onPause()
    {
        super.onPause();
        // Cancels a confirmation that is still open, so it does not stay attached to a paused
        // fragment.
        if (redeemDialog != null)
            redeemDialog.cancel();
    }
}
