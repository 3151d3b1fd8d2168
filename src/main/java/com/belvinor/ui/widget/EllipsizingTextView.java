package com.belvinor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that cuts text longer than its maximum number of lines at the last word that fits
 * and ends it with an ellipsis. With auto-resize on, the text first shrinks (down to the minimum
 * text size) to fit those lines, one line when no maximum is set.
 */
public class EllipsizingTextView extends TextView {

	private static final String ELLIPSIS = "\u2026";

	// No field initializers: the TextView constructor already calls the overrides below.
	private CharSequence mFullText;
	private boolean mProgrammaticChange;
	private boolean mStale;
	private boolean mAutoResize;
	/** In scaled pixels (sp), as given to setMinTextSize. */
	private float mMinTextSizeSp;
	/** The size set from outside, in pixels: the size auto-resize starts from. */
	private float mMaxTextSizePx;

	public EllipsizingTextView(Context context) {
		super(context);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shrinks text that does not fit, as far as the minimum text size.
	 */
	public void enableAutoResize(boolean enabled) {
		mAutoResize = enabled;
		mStale = true;
		requestLayout();
		invalidate();
	}

	/**
	 * The smallest size auto-resize goes down to, in sp.
	 */
	public void setMinTextSize(float sizeSp) {
		mMinTextSizeSp = sizeSp;
		mStale = true;
		invalidate();
	}

	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		mStale = true;
	}

	@Override
	public void setLines(int lines) {
		super.setLines(lines);
		mStale = true;
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		if (!mProgrammaticChange) {
			mMaxTextSizePx = getTextSize();
			mStale = true;
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (!mProgrammaticChange) {
			mFullText = text == null ? "" : text.toString();
			mStale = true;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			mStale = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mStale) {
			fitText();
		}
		super.onDraw(canvas);
	}

	private int getLineLimit() {
		int maxLines = getMaxLines();
		return maxLines > 0 && maxLines < Integer.MAX_VALUE ? maxLines : -1;
	}

	private void fitText() {
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (width <= 0) {
			return;
		}
		mStale = false;
		CharSequence full = mFullText == null ? "" : mFullText;
		int lineLimit = getLineLimit();

		mProgrammaticChange = true;
		try {
			if (mAutoResize) {
				if (mMaxTextSizePx <= 0) {
					mMaxTextSizePx = getTextSize();
				}
				float maxSize = mMaxTextSizePx;
				float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mMinTextSizeSp,
						getResources().getDisplayMetrics());
				int linesAllowed = lineLimit > 0 ? lineLimit : 1;
				float size = maxSize;
				float step = Math.max(1f, getResources().getDisplayMetrics().scaledDensity);
				while (size - step >= minSize && makeLayout(full, width, size).getLineCount() > linesAllowed) {
					size -= step;
				}
				if (size != getTextSize()) {
					super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				}
			}

			CharSequence shown = full;
			if (lineLimit > 0) {
				Layout layout = makeLayout(full, width, getTextSize());
				if (layout.getLineCount() > lineLimit) {
					shown = ellipsize(full, width, lineLimit, layout);
				}
			}
			if (!shown.toString().equals(getText().toString())) {
				setText(shown);
			}
		} finally {
			mProgrammaticChange = false;
		}
	}

	/** The longest start of the text, cut after a word, that fits the lines with the ellipsis. */
	private CharSequence ellipsize(CharSequence full, int width, int lineLimit, Layout layout) {
		String work = full.toString().substring(0, layout.getLineEnd(lineLimit - 1)).trim();
		while (work.length() > 0
				&& makeLayout(work + ELLIPSIS, width, getTextSize()).getLineCount() > lineLimit) {
			int lastSpace = work.lastIndexOf(' ');
			work = (lastSpace > 0 ? work.substring(0, lastSpace) : work.substring(0, work.length() - 1)).trim();
		}
		return work + ELLIPSIS;
	}

	@SuppressWarnings("deprecation")
	private Layout makeLayout(CharSequence text, int width, float textSizePx) {
		TextPaint paint = new TextPaint(getPaint());
		paint.setTextSize(textSizePx);
		return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
	}
}
