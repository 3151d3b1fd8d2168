/*
 * Shows one MemberField as a row that is either an editable text box or a read-only label, with a
 * required marker. setThemeColour looks up the child views, keeps them in fields and paints them
 * in the theme's header font colour. setProperty then fills those views from a field, so it must
 * run after setThemeColour, or the cached views are still null. Edits typed into the text box are
 * written straight back into the bound MemberField.
 */
package com.belrinix.membership;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrinix.membership.model.MemberField;
import com.belrinix.membership.util.Utils;

public class ItemLayout extends LinearLayout {

    /**
     * The field currently shown; the text watcher writes into whatever field this refers to at the
     * moment of the edit.
     */
    private MemberField memberField;
    private TextView readonlyText;
    private TextView requiredTextView;
    private EditText textField;

    public ItemLayout(Context context) {
        super(context);

    }

    public ItemLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

    }

    public void setThemeColour()  {
        Theme theme = Theme.getInstance();
        textField = (EditText) findViewById(R.id.text_field);
        textField.setTextColor(theme.HEADER_FONT);
        textField.setHintTextColor(theme.HEADER_FONT);
        Utils.setCursorDrawableColor(textField, theme.HEADER_FONT);

        readonlyText = (TextView) findViewById(R.id.readonly_text);
        readonlyText.setTextColor(theme.HEADER_FONT);
        // getCompoundDrawables returns four slots (left, top, right, bottom), and empty slots are
        // null. SRC_IN keeps each icon's shape but replaces its pixels with the theme colour.
        for (Drawable drawable : readonlyText.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(theme.HEADER_FONT, PorterDuff.Mode.SRC_IN);
            }
        }


        View underlineView = findViewById(R.id.underline_view);
        underlineView.setBackgroundColor(theme.HEADER_FONT);

        requiredTextView = (TextView) findViewById(R.id.text_view_required);
        requiredTextView.setTextColor(theme.HEADER_FONT);
    }



    public void setProperty(MemberField field) {
        this.memberField = field;


        // Fields with options and DATE fields get no free text entry; they are shown through
        // readonlyText instead, and the text box is hidden.
        if (!field.hasOptions() && !(field.type == MemberField.FieldType.DATE)) {
            textField.setHint(memberField.label);
            textField.setText(memberField.valueAsString());
            readonlyText.setVisibility(View.GONE);

            textField.setVisibility(View.VISIBLE);
            // The input type picks the keyboard and display: PASSWORD masks the characters, EMAIL
            // gives an address keyboard, and every other type gets plain text.
            if (memberField.type == MemberField.FieldType.PASSWORD) {
                textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else if (memberField.type == MemberField.FieldType.EMAIL)

            {
                textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            } else {
                textField.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            textField.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // After each change the whole current text replaces the field's value, so the
                    // model stays in step with the screen without a separate save step.
                    memberField.setValue(editable.toString());
                }
            });
        } else {
            String text = memberField.valueAsString();
            // An empty value falls back to the label, so a blank read-only row still says what it
            // is. For example, value "" with label "Gender" shows "Gender".
            if (text.isEmpty()) {
                text = memberField.label;
            }

            readonlyText.setText(text);
            readonlyText.setVisibility(View.VISIBLE);
            textField.setVisibility(View.GONE);
        }
        // Visibility is set in both branches because this row can be rebound to a different field.
        if ((memberField.showRequiredIndicator)) {
            requiredTextView.setVisibility(View.VISIBLE);
        } else {
            requiredTextView.setVisibility(View.GONE);
        }


    }
}
