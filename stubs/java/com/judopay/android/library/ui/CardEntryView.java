/*
 * Stand-in for com.judopay.android.library.ui.CardEntryView (Judo Android SDK): a plain row of three
 * fields holding what is typed: card number, expiry (MM/YY) and CV2. The listener hears the card
 * number once it has its full count of digits (15 for American Express, numbers starting 34 or 37;
 * otherwise 16), and the expiry and CV2 once the expiry has 4 digits and the CV2 its count (4 for
 * American Express, otherwise 3). Nothing is checked beyond the digit counts.
 */
package com.judopay.android.library.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CardEntryView extends LinearLayout {

	public interface EntryCompleteListener {
		void onCreditCardEntered(String cardNo);

		void onExpiryAndCV2Entered(String expiry, String cv2);
	}

	private final EditText cardNoEditText;
	private final EditText expiryEditText;
	private final EditText cv2EditText;
	private EntryCompleteListener entryCompleteListener;

	public CardEntryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		cardNoEditText = addField(context, "Card number", 3);
		expiryEditText = addField(context, "MM/YY", 1);
		cv2EditText = addField(context, "CV2", 1);

		cardNoEditText.addTextChangedListener(new Watcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String cardNo = digits(s);
				if (entryCompleteListener != null && cardNo.length() == cardNumberLength(cardNo)) {
					entryCompleteListener.onCreditCardEntered(cardNo);
				}
			}
		});
		Watcher expiryAndCv2Watcher = new Watcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String expiry = digits(expiryEditText.getText());
				String cv2 = digits(cv2EditText.getText());
				if (entryCompleteListener != null && expiry.length() == 4
						&& cv2.length() == (isAmex(digits(cardNoEditText.getText())) ? 4 : 3)) {
					entryCompleteListener.onExpiryAndCV2Entered(expiry.substring(0, 2) + "/" + expiry.substring(2), cv2);
				}
			}
		};
		expiryEditText.addTextChangedListener(expiryAndCv2Watcher);
		cv2EditText.addTextChangedListener(expiryAndCv2Watcher);
	}

	public void setEntryCompleteListener(EntryCompleteListener listener) {
		entryCompleteListener = listener;
	}

	public EditText getCardNoEditText() {
		return cardNoEditText;
	}

	public EditText getCV2EditText() {
		return cv2EditText;
	}

	/** Empties the three fields and puts the cursor back in the card number. */
	public void reset() {
		cv2EditText.setText("");
		expiryEditText.setText("");
		cardNoEditText.setText("");
		cardNoEditText.requestFocus();
	}

	private EditText addField(Context context, String hint, float weight) {
		EditText field = new EditText(context);
		field.setHint(hint);
		field.setSingleLine(true);
		field.setInputType(InputType.TYPE_CLASS_NUMBER);
		addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
		return field;
	}

	private static String digits(CharSequence text) {
		return text == null ? "" : text.toString().replaceAll("[^0-9]", "");
	}

	private static boolean isAmex(String cardNo) {
		return cardNo.startsWith("34") || cardNo.startsWith("37");
	}

	private static int cardNumberLength(String cardNo) {
		return isAmex(cardNo) ? 15 : 16;
	}

	private abstract static class Watcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
}
