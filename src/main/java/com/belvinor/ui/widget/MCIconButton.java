/*
 * Builds a rounded button from an inflated container that holds an optional icon and a label. It
 * is styled from the MCIconButton XML attributes, with color and dimension resources as fallbacks,
 * and then uses ALCSettings.HEADER_COLOR for both the label and the icon. Clicks, tags, padding,
 * enabled state and background changes go to the inner container, not to this view. While pressed,
 * the label and icon are darkened, and on release they are restored from mFontColor and
 * mIconTintColor, so color changes should go through setTextColor and setIconTintColor to keep
 * those fields in step.
 */
package com.belvinor.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

public class MCIconButton extends LinearLayout implements View.OnTouchListener {

    private TextView mText;
    private ImageView mIcon;
    private LinearLayout mLinearLayout;

    /**
     * onTouch derives the pressed colors from these two fields and restores them on release.
     */
    private int mFontColor;
    private int mIconTintColor;
    /**
     * Last uniform padding, or -1 when the per-side attributes were used.
     */
    private int mPadding;

    public MCIconButton(Context context) {
        // Nothing is inflated here, so mText, mIcon and mLinearLayout stay null with this
        // constructor.
        super(context);
    }

    public MCIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview it returns before inflating.
        if (isInEditMode()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(ALCUtils.getResourceId("layout", "button_icon_mc"), this);
        mLinearLayout = (LinearLayout) view.findViewById(ALCUtils.getResourceId("id", "button_mc_container"));
        mText = (TextView) view.findViewById(ALCUtils.getResourceId("id", "button_mc_lbl"));
        mIcon = (ImageView) view.findViewById(ALCUtils.getResourceId("id", "button_mc_imgView"));
        mLinearLayout.setBackgroundColor(Color.BLACK);
        mLinearLayout.setOnTouchListener(this);
        mIcon.setVisibility(GONE);
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                ALCUtils.getResourceIds("styleable", "MCIconButton"));

        mLinearLayout.setBackgroundResource(ALCUtils.getResourceId("drawable", "shape_icnbtn_rouned"));
        // mutate gives this button its own drawable state, so recoloring here or in the setters
        // leaves other users of the same resource unchanged.
        GradientDrawable gradientDrawable = ((GradientDrawable) mLinearLayout.getBackground().mutate());
        int backgroundColor = attributes.getColor(
                ALCUtils.getResourceId("styleable", "MCIconButton_backgroundColor"), Color.TRANSPARENT);
        gradientDrawable.setColor(backgroundColor);
        int mIconImage = attributes.getResourceId(ALCUtils.getResourceId("styleable", "MCIconButton_image"), 0);
        // A zero id means the image attribute is absent, so the icon stays hidden.
        if (mIconImage != 0) {

            mIcon.setVisibility(VISIBLE);
            mIcon.setImageResource(mIconImage);
            int imageMarginRight = attributes.getDimensionPixelSize(
                    ALCUtils.getResourceId("styleable", "MCIconButton_imageMarginRight"), (int) getResources().getDimension(
                            ALCUtils.getResourceId("dimen", "default_mc_icon_button_imageMarginRight")));

            // LayoutParams resolves to LinearLayout.LayoutParams; an absent width or height falls
            // back to WRAP_CONTENT.
            LayoutParams params = new LayoutParams(attributes.getDimensionPixelSize(
                    ALCUtils.getResourceId("styleable", "MCIconButton_imageWidth"), LayoutParams.WRAP_CONTENT), attributes
                    .getDimensionPixelSize(ALCUtils.getResourceId("styleable", "MCIconButton_imageHeight"), LayoutParams.WRAP_CONTENT));
            params.setMargins(0, 0, imageMarginRight, 0);
            mIcon.setLayoutParams(params);
        } else {
            mIcon.setVisibility(GONE);
        }
        String text = attributes.getString(ALCUtils.getResourceId("styleable", "MCIconButton_text"));
        // Only an empty, non-null text hides the label; an absent attribute leaves it visible.
        if (text != null) {
            if (text.length() <= 0) {
                mText.setVisibility(GONE);
            }
        }

        setText(text);

        mFontColor = attributes.getColor(ALCUtils.getResourceId("styleable", "MCIconButton_fontColor"), getResources()
                .getColor(ALCUtils.getResourceId("color", "default_mc_icon_button_fontcolor")));
        // The HEADER_COLOR block below overwrites this color and mFontColor.
        setTextColor(mFontColor);
        float fontSizePx = attributes.getDimension(ALCUtils.getResourceId("styleable", "MCIconButton_fontSize"), getResources()
                .getDimension(ALCUtils.getResourceId("dimen", "default_mc_icon_button_fontSize")));
        // getDimension already returns pixels, so the size is set in PX to avoid scaling twice.
        // For example, 14sp read at a scale of 2 arrives as 28 and stays 28px.
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizePx);

        // -1 marks the uniform attribute as absent. Any value from 0 up, 0dp included, pads all
        // four sides and overrides the per-side attributes.
        mPadding = attributes.getDimensionPixelSize(ALCUtils.getResourceId("styleable", "MCIconButton_padding"), -1);
        if (mPadding >= 0) {
            mLinearLayout.setPadding(mPadding, mPadding, mPadding, mPadding);
        } else {
            mLinearLayout.setPadding(
                    attributes.getDimensionPixelSize(
                            ALCUtils.getResourceId("styleable", "MCIconButton_paddingLeft"),
                            (int) getResources().getDimension(
                                    ALCUtils.getResourceId("dimen", "default_mc_icon_button_paddingLeft"))),
                    attributes.getDimensionPixelSize(
                            ALCUtils.getResourceId("styleable", "MCIconButton_paddingTop"),
                            (int) getResources().getDimension(
                                    ALCUtils.getResourceId("dimen", "default_mc_icon_button_paddingTop"))),
                    attributes.getDimensionPixelSize(
                            ALCUtils.getResourceId("styleable", "MCIconButton_paddingRight"),
                            (int) getResources().getDimension(
                                    ALCUtils.getResourceId("dimen", "default_mc_icon_button_paddingRight"))),
                    attributes.getDimensionPixelSize(
                            ALCUtils.getResourceId("styleable", "MCIconButton_paddingBottom"),
                            (int) getResources().getDimension(
                                    ALCUtils.getResourceId("dimen", "default_mc_icon_button_paddingBottom"))));
        }

        // Default Header Color for image and text
        if (mIcon != null) {
            setIconTintColor(ALCSettings.HEADER_COLOR);
        }
        if (mText != null) {
            mFontColor = ALCSettings.HEADER_COLOR;
            mText.setTextColor(mFontColor);
        }

        // Default Header Font
        setTypeface(Typeface.SANS_SERIF);

        // Recycling must follow the last read from attributes.
        attributes.recycle();
    }

    public void setText(String text) {
        mText.setText(text);
        invalidate();
    }

    public String getText() {
        return mText.getText().toString();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the container, which receives the clicks, and the icon change; the label and this
        // outer view keep their enabled state.
        mLinearLayout.setEnabled(enabled);
        mIcon.setEnabled(enabled);
    }

    public void setTextColor(int color) {
        this.mFontColor = color;
        this.mText.setTextColor(mFontColor);
        invalidate();
    }

    public void setTextSize(float size) {
        // TextView.setTextSize(float) takes sp, unlike the pixel size that the constructor sets.
        this.mText.setTextSize(size);
        invalidate();
    }

    public void setTypeface(Typeface typeFace) {
        this.mText.setTypeface(typeFace);
        invalidate();
    }

    @Override
    public void setTag(Object tag) {
        // The tag sits on the container, which is the view passed to the click listener, so
        // v.getTag() there returns it.
        mLinearLayout.setTag(tag);
    }

    @Override
    public Object getTag() {
        return mLinearLayout.getTag();
    }

    public void setImageResource(int resID) {
        mIcon.setImageResource(resID);
        // Shows the icon even if the constructor hid it; the current color filter stays.
        mIcon.setVisibility(VISIBLE);
        requestLayout();
    }

    public void setIconTintColor(int color) {
        mIconTintColor = color;
        mIcon.setColorFilter(color);
    }

    public void clearIconTintColor() {
        mIcon.clearColorFilter();
        mIconTintColor = 0;
    }

    public void setPadding(int padding) {
        mPadding = padding;
        mLinearLayout.setPadding(padding, padding, padding, padding);
        requestLayout();
    }

    @Override
    public void setBackgroundColor(int color) {
        // The drawable was mutated in the constructor, so this color stays with this button.
        GradientDrawable gradientDrawable = ((GradientDrawable) mLinearLayout.getBackground());
        gradientDrawable.setColor(color);
    }

    /**
     * Sets the background color of button to the given color without rounded corners.
     *
     * @param color
     */
    public void setBackgroundColorNoRoundCorners(int color) {
        final GradientDrawable gradientDrawable = ((GradientDrawable) mLinearLayout.getBackground());
        gradientDrawable.mutate();
        // The corners stay square afterwards, because setBackgroundAndBorderColor leaves the
        // radius as it is.
        gradientDrawable.setCornerRadius(0);
        gradientDrawable.setStroke(ALCUtils.valueToDp(0), color);
        gradientDrawable.setColor(color);
    }

    /**
     * Sets the background and border color of button
     *
     * @param bgColor
     * @param borderColor
     */
    public void setBackgroundAndBorderColor(int bgColor, int borderColor) {
        GradientDrawable gradientDrawable = ((GradientDrawable) mLinearLayout.getBackground());
        gradientDrawable.mutate();
        // The border width comes from ALCUtils.valueToDp(2), and the corner radius is left
        // unchanged.
        gradientDrawable.setStroke(ALCUtils.valueToDp(2), borderColor);
        gradientDrawable.setColor(bgColor);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mLinearLayout.setOnClickListener(l);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A press darkens both stored colors; release or cancel puts them back.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mText.setTextColor(ALCUtils.makeColorDarker(mFontColor));
            mIcon.setColorFilter(ALCUtils.makeColorDarker(mIconTintColor));
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mIcon.setColorFilter(mIconTintColor);
            mText.setTextColor(mFontColor);
        }
        // Returning false lets the container carry on with its own handling, so its click listener
        // still fires.
        return false;
    }
}
