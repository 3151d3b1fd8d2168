/*
 * Stand-in for com.judopay.android.library.ui.HelpButton (Judo Android SDK): a plain button that is
 * either a help button ("?") or a clear button ("X"); a click tells the listener which it was.
 */
package com.judopay.android.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class HelpButton extends Button {

	public interface HelpClickListener {
		void onClick(boolean isHelp);
	}

	private boolean help;
	private HelpClickListener helpClickListener;

	public HelpButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHelp(true);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (helpClickListener != null) {
					helpClickListener.onClick(help);
				}
			}
		});
	}

	public void setHelp(boolean help) {
		this.help = help;
		setText(help ? "?" : "X");
	}

	public void setHelpClickListener(HelpClickListener listener) {
		helpClickListener = listener;
	}
}
