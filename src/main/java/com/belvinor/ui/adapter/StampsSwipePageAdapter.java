/*
 * Builds one swipe page per Branch in the given list, showing that branch's stamp card, a
 * ready-to-claim offer, or a load-failure retry. Each getView inflates a new page, styles it from
 * ALCSettings, then picks a state from the branch's StampInfo. A null StampInfo starts a request
 * through the host activity, a failed load shows the reload button, an offer-ready result shows
 * the offer frame, and otherwise the stamp card and expiry overlay appear. Button clicks and
 * loading-view changes call into StampsActivity, so the FragmentActivity passed in must be one or
 * the casts throw ClassCastException.
 */
package com.belvinor.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinor.R;
import com.belvinor.parse.Branch;
import com.belvinor.parse.StampInfo;
import com.belvinor.ui.StampsActivity;
import com.belvinor.ui.widget.MCIconButton;
import com.belvinor.ui.widget.PagedAdapter;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;

public class StampsSwipePageAdapter extends PagedAdapter
{

    /**
     * Host activity, kept as FragmentActivity but cast to StampsActivity at each click and state
     * callback.
     */
    private FragmentActivity   activity;
    /**
     * Each adapter holds its own inflater, taken from the activity passed in.
     */
    private LayoutInflater inflater           = null;
    /**
     * Stored by reference, so changes the caller makes to this list show up in the next getCount
     * and getView; a position outside it throws from get.
     */
    private ArrayList<Branch> mBranchList;
    /**
     * Set by getView to the branch of the page being built, so after a call it holds the last page
     * built, not the one on screen.
     */
    private Branch mBranch;
    /**
     * Overwritten together with mBranch in each getView; null here means that branch's stamp data
     * has not been fetched yet.
     */
    private StampInfo          mStampInfo;

    public StampsSwipePageAdapter(FragmentActivity a, ArrayList<Branch> branchList)
    {
        activity = a;
        mBranchList = branchList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * One page per branch, so an empty list gives no pages.
     */
    public int getCount()
    {
        return mBranchList.size();
    }

    public Object getItem(int position)
    {
        return mBranchList.get(position);
    }

    /**
     * The position doubles as the id, so ids shift if the list is reordered.
     */
    @Override
    public long getItemId(int i)
    {
        return i;
    }

    /**
     * Filled afresh in every getView and never attached to the view as a tag, so it only groups
     * lookups within a single call.
     */
    public static class ViewHolder
    {
        public LinearLayout contentView;
        public TextView     branchName;
        public FrameLayout stampCardFrame;
        public ImageView   stampCardImg;
        public FrameLayout buttonReloadFrame;
        public FrameLayout buttonGetStampFrame;
        public TextView    offerDesc;
        public TextView    stampExpiredText;
        public MCIconButton reloadStampButton;
        public MCIconButton getStampButton;
        public MCIconButton resetStampButton;
        public FrameLayout    offerFrame;
        public LinearLayout  offerLayout;
        public TextView     congratsText;
        public TextView     offerDescText;
        public TextView     offerExpiry;
        public TextView     loadFailed;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // convertView is ignored and a new page is inflated each time; layout and view ids are
        // resolved by name at runtime, so a renamed resource fails here rather than at compile
        // time.
        View vi = inflater.inflate(ALCUtils.getResourceId("layout", "stamps_page"), parent, false);
        final ViewHolder holder = new ViewHolder();

        holder.contentView = (LinearLayout) vi.findViewById(ALCUtils.getResourceId("id", "content_view"));
        holder.branchName = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "branch_name"));
        holder.stampCardFrame = (FrameLayout) vi.findViewById(ALCUtils.getResourceId("id", "stampcard_frame"));
        holder.stampCardImg = (ImageView) vi.findViewById(ALCUtils.getResourceId("id", "stampcard_img"));
        holder.buttonReloadFrame = (FrameLayout) vi.findViewById(ALCUtils.getResourceId("id", "btn_reload_frame"));
        holder.buttonGetStampFrame = (FrameLayout) vi.findViewById(ALCUtils.getResourceId("id", "btn_getstamps_frame"));
        holder.offerDesc = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "offer_desc_text"));
        holder.stampExpiredText = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "expired_text"));
        holder.reloadStampButton = (MCIconButton) vi.findViewById(ALCUtils.getResourceId("id", "btn_reload"));

        // The clicked view is handed on; its tag is set to the page position further down, which
        // lets the activity tell which branch to reload.
        holder.reloadStampButton.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((StampsActivity) activity).onStampReloadClick(v);
            }
        });
        holder.getStampButton = (MCIconButton) vi.findViewById(ALCUtils.getResourceId("id", "btn_getstamp"));
        
        // Unlike reload and reset, this passes nothing, so the activity must already know which
        // branch is current.
        holder.getStampButton.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((StampsActivity) activity).onGetStampClick();
            }
        });
        // The reset button is outlined rather than filled: transparent background with a border
        // and text in the header color.
        holder.resetStampButton = (MCIconButton) vi.findViewById(ALCUtils.getResourceId("id", "btn_reset"));
        holder.resetStampButton.setBackgroundAndBorderColor(Color.TRANSPARENT, ALCSettings.HEADER_COLOR);
        holder.resetStampButton.setTextColor(ALCSettings.HEADER_COLOR);
        holder.resetStampButton.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
        holder.resetStampButton.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((StampsActivity) activity).onStampResetClick(v);
            }
        });
        holder.offerFrame  = (FrameLayout) vi.findViewById(ALCUtils.getResourceId("id", "offer_frame"));
        holder.offerLayout = (LinearLayout) vi.findViewById(ALCUtils.getResourceId("id", "of_offer_layout"));
        holder.congratsText = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "congrats_text"));
        holder.offerDescText = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "of_offer_desc_text"));
        holder.offerExpiry = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "offer_exp_text"));
        holder.loadFailed = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "load_failed_text"));
        holder.branchName.setTextColor(ALCSettings.TITLE_FONT_COLOR);
        holder.branchName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ALCSettings.CARD_TITLE_FONT_SIZE);
        holder.branchName.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
        holder.offerDesc.setTextColor(ALCSettings.TITLE_FONT_COLOR);
        holder.offerDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, ALCSettings.CARD_OFFER_FONT_SIZE);
        holder.offerDesc.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
        
        holder.getStampButton.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
        holder.getStampButton.setTypeface(ALCSettings.HELVETICA_BOLD_FONT_TYPEFACE);
        holder.reloadStampButton.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
        holder.reloadStampButton.setTypeface(ALCSettings.HELVETICA_BOLD_FONT_TYPEFACE);
        
        holder.offerLayout.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
        holder.congratsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ALCSettings.CARD_TITLE_FONT_SIZE);
        holder.congratsText.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
        holder.congratsText.setTextColor(ALCSettings.HEADER_COLOR);
        holder.offerDescText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ALCSettings.CARD_TITLE_FONT_SIZE);
        holder.offerDescText.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
        holder.offerDescText.setTextColor(ALCSettings.HEADER_COLOR);
        holder.offerExpiry.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
        holder.loadFailed.setTextColor(ALCSettings.TITLE_FONT_COLOR);
        holder.loadFailed.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
        
        // Everything below reads this position's branch through the shared fields.
        mBranch = mBranchList.get(position);

        mStampInfo = mBranch.getStampInfo();
        
        holder.branchName.setText(mBranch.getBranchName());
        holder.stampExpiredText.setTypeface(ALCSettings.HELVETICA_BOLD_FONT_TYPEFACE);
        holder.stampExpiredText.setVisibility(View.GONE);
        // setFillAfter keeps the expired label at the animation's end rotation instead of snapping
        // back once the animation finishes.
        RotateAnimation rotate = (RotateAnimation) AnimationUtils.loadAnimation(activity, ALCUtils.getResourceId("anim", "rotate"));
        rotate.setFillAfter(true);
        
        holder.stampExpiredText.setAnimation(rotate);
  
        if (mStampInfo != null) 
        {
            // These margins are raw pixels, not dp, so their on-screen size depends on screen
            // density.
            if (ALCUtils.isSmallScreen())
            {
                LinearLayout.LayoutParams offerDescParams = (LinearLayout.LayoutParams) holder.offerDesc.getLayoutParams();
                offerDescParams.setMargins(0, 20, 0, 0);
                holder.offerDesc.setLayoutParams(offerDescParams);
                LinearLayout.LayoutParams offerTextParams = (LinearLayout.LayoutParams) holder.offerExpiry.getLayoutParams();
                offerTextParams.setMargins(0, 15, 0, 20);
                holder.offerExpiry.setLayoutParams(offerTextParams);
            }
            // A successful load hides the failure text and reload button; the tag is still set on
            // the hidden button.
            if (mStampInfo.getSuccess())
            {
                holder.loadFailed.setVisibility(View.GONE);
                holder.buttonReloadFrame.setVisibility(View.GONE);
                holder.reloadStampButton.setTag(position);
                // Expiry text is set only for a non-empty date; the string must parse as
                // yyyy-MM-dd, for example 2020-03-07 shown as Mar 07, 2020.
                if (!TextUtils.isEmpty(mStampInfo.getStampExpiryDate()))
                {
                    Date dateExpired = DateUtils.dateFromString(mStampInfo.getStampExpiryDate(), "yyyy-MM-dd");
                    holder.offerExpiry.setText("Expires: " + DateUtils.getFormatedSystemTime("MMM dd, yyyy", dateExpired.getTime()));
                }
                
                // Offer-ready state: the offer frame replaces the stamp card, the get-stamp button
                // and the offer description, and the branch name takes the header background
                // color.
                if (mStampInfo.getIsValidForOffer())
                {
                    ((StampsActivity)activity).hideLoadingView(true);
                    holder.offerExpiry.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
                    holder.offerExpiry.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    holder.offerExpiry.setTextSize(TypedValue.COMPLEX_UNIT_SP, ALCSettings.CARD_OFFER_FONT_SIZE);
                    holder.offerDescText.setText(mStampInfo.getStampCardOffer());
                    holder.branchName.setTextColor(ALCSettings.HEADER_BG_COLOR);
                    holder.offerFrame.setVisibility(View.VISIBLE);
                    holder.stampCardFrame.setVisibility(View.GONE);
                    holder.buttonGetStampFrame.setVisibility(View.GONE);
                    holder.offerDesc.setVisibility(View.GONE);
                }
                else
                {
                    holder.offerExpiry.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
                    holder.stampCardFrame.setVisibility(View.VISIBLE);
                    holder.buttonGetStampFrame.setVisibility(View.VISIBLE);
                    holder.buttonReloadFrame.setVisibility(View.GONE);
                    // The card image is set only for branches that use a stamp card; otherwise the
                    // frame keeps whatever the layout gives it.
                    if (mBranch.getIsUsingStampCard())
                    {
                        holder.stampCardImg.setImageResource(getStampCardTypeDrawableId(mStampInfo.getStampCardType(), mStampInfo.getStampCollected()));
                        holder.stampCardImg.setBackgroundColor(activity.getResources().getColor(R.color.stamp_bg));
                    }
                    // A non-empty expiry date is checked against the server time converted to
                    // local time; if expired, the get-stamp button goes INVISIBLE (keeping its
                    // space) and the rotated label is raised above the card.
                    if (mStampInfo.getStampExpiryDate().length() != 0)
                    {
                        //stamp expiry
                        boolean isExpired = ((StampsActivity)activity).isStampExpired(mStampInfo.getStampExpiryDate(), ((StampsActivity)activity).covertServerToLocalTimeZone(mStampInfo.getServerTime()));
                        if (isExpired)
                        {
                            holder.buttonGetStampFrame.setVisibility(View.INVISIBLE);
                            holder.stampExpiredText.bringToFront();
                            holder.stampExpiredText.setVisibility(View.VISIBLE);
                            holder.offerExpiry.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            holder.stampExpiredText.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        // With no expiry date the card is treated like an expired one, but the
                        // expiry line is hidden because there is no date to show.
                        holder.buttonGetStampFrame.setVisibility(View.INVISIBLE);
                        holder.stampExpiredText.bringToFront();
                        holder.stampExpiredText.setVisibility(View.VISIBLE);
                        holder.offerExpiry.setVisibility(View.INVISIBLE);
                    }
                    // The card's offer description and the hidden loading view are set in both
                    // expiry outcomes.
                    holder.offerDesc.setText(mStampInfo.getStampCardOffer());
                    ((StampsActivity)activity).hideLoadingView(true);
                }
                // The content is made visible here only on success; requestStampData hid it for
                // this position while the data loaded.
                holder.contentView.setVisibility(View.VISIBLE);
            }
            else
            {
                // load failed
                holder.loadFailed.setVisibility(View.VISIBLE);
                // Failed load: the reload button is shown and tagged with the position so its
                // click can retry this branch.
                holder.buttonReloadFrame.setVisibility(View.VISIBLE);
                holder.reloadStampButton.setTag(position);
                holder.buttonGetStampFrame.setVisibility(View.GONE);
                
                ((StampsActivity)activity).hideLoadingView(true);
                // After hiding the card, the activity is told to reset its stamp state for this
                // position.
                holder.stampCardFrame.setVisibility(View.GONE);
                ((StampsActivity)activity).resetStampsForBranch(position);
            }
        }
        else
        {
            // No stamp info yet, so this page starts a fetch instead of showing data.
            requestStampData(holder, position);
        }


        return vi;
    }

    /**
     * Builds a drawable name from card size and stamps collected, for example type 8 with 3
     * collected gives stamp8_3. Only types 5, 8 and 10 are mapped; any other type returns 0. The
     * collected count is not range-checked here.
     */
    public int getStampCardTypeDrawableId(int stampCardType, int stampCollected)
    {
        int drawableId = 0;
        switch (stampCardType)
        {
            case 5:
                drawableId = ALCUtils.getResourceId("drawable", "stamp5_" + stampCollected);
                break;

            case 8:
                drawableId = ALCUtils.getResourceId("drawable", "stamp8_" + stampCollected);
                break;

            case 10:
                drawableId = ALCUtils.getResourceId("drawable", "stamp10_" + stampCollected);
                break;

            default:
                break;
        }
        return drawableId;
    }

    /**
     * Shows the activity's loading view and hides this page's content. INVISIBLE rather than GONE
     * keeps the page's layout size while the activity requests data for the branch at this
     * position.
     */
    public void requestStampData(ViewHolder holder, int position)
    {
        // request stamp count & offer
        ((StampsActivity)activity).hideLoadingView(false);
        holder.contentView.setVisibility(View.INVISIBLE);
        ((StampsActivity)activity).requestStampDataForRestaurantID(position);
    }
}
