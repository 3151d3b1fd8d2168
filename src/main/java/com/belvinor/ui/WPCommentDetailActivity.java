/*
 * Shows one comment's author, body and date, taken from the launching intent's "author", "comment"
 * and "date" extras and styled with the shared font settings. A toolbar "Done" button closes the
 * screen.
 */
package com.belvinor.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.TextView;

import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.DateUtils;

public class WPCommentDetailActivity extends BaseHeaderActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be attached before setupViews, or its findViewById lookups would not
		// find the three text views.
		addActivityLayout("wp_comment_detail_layout");
		setupViews();
	}

	private void setupViews() {

		// Icon resource 0 with the title "Done"; finish() pops this screen and returns to the
		// previous one.
		getToolbar().setToolbarRightButton1(0, "Done",
						new Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				finish();
				return true;
			}
		});

		TextView commentAuthor = (TextView) findViewById(ALCUtils.getResourceId("id", "comment_detail_author"));
		TextView commentDate = (TextView) findViewById(ALCUtils.getResourceId("id", "comment_detail_date"));
		TextView commentBody = (TextView) findViewById(ALCUtils.getResourceId("id", "comment_detail_body"));

		commentAuthor.setText(getIntent().getStringExtra("author"));
		commentAuthor.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		// Sizes are in scaled pixels, so they follow the user's system font scale.
		commentAuthor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
		commentAuthor.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);

		commentBody.setText(getIntent().getStringExtra("comment"));
		commentBody.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		commentBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
		commentBody.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);

		// The raw date extra is reformatted by DateUtils with the "yyyy-MM-dd HH:mm" pattern
		// before display.
		commentDate.setText(DateUtils.systemFormatDateTime(getIntent().getStringExtra("date"),
						"yyyy-MM-dd HH:mm"));
		commentDate.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		commentDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
