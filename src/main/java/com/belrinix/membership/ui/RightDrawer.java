/*
 * A themed picker for one field's options. onFinishInflate wires the list and the close button,
 * and the host then calls setListener and setupWithMemberField for each field. A tap writes the
 * chosen option into the MemberField shared with the sign-up screen, then calls close().
 */
package com.belrinix.membership.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrinix.membership.R;
import com.belrinix.membership.Theme;
import com.belrinix.membership.model.MemberField;

/**
 * The sign-up screen's right drawer: lists the options of one field. Choosing an option sets it as
 * the field's value and asks the listener to close the drawer; the close button closes it without
 * a change.
 */
public class RightDrawer extends LinearLayout {

    /**
     * Implemented by the host. closeDrawer is its only callback, called both after a choice and
     * from the close button.
     */
    public interface Listener {
        void closeDrawer();
    }

    /**
     * Null until setListener is called; close() then does nothing, and the drawer stays open.
     */
    private Listener listener;
    /**
     * The field being shown. It is null before the first setupWithMemberField, and the click
     * handler checks for that.
     */
    private MemberField memberField;
    private TextView titleTextView;
    private ListView optionListView;

    public RightDrawer(Context context) {
        super(context);
    }

    public RightDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleTextView = (TextView) findViewById(R.id.option_list_title);
        optionListView = (ListView) findViewById(R.id.option_list);
        // Single-choice mode lets setItemChecked mark exactly one option, matching the
        // simple_list_item_single_choice rows.
        optionListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (memberField != null) {
                    // The position indexes field.options directly, because the adapter is built on
                    // that same list.
                    memberField.setValue(memberField.options.get(position));
                }
                close();
            }
        });
        ImageButton closeButton = (ImageButton) findViewById(R.id.btn_close_drawer);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Shows the field's label and options, with its current value checked.
     */
    public void setupWithMemberField(MemberField field) {
        memberField = field;
        int font = Theme.getInstance().HEADER_FONT;
        titleTextView.setText(field.label);
        titleTextView.setTextColor(font);
        ((ImageButton) findViewById(R.id.btn_close_drawer)).setColorFilter(font);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_single_choice, field.options);
        optionListView.setAdapter(adapter);
        // Drops the check left over from the previous field before the new one is marked.
        optionListView.clearChoices();
        // indexOf gives -1 when the field has no value or its value is not among the options, and
        // then nothing is checked. For example, with options [S, M, L] and value "M", row 1 is
        // checked.
        int selected = field.options.indexOf(field.valueAsString());
        if (selected >= 0) {
            optionListView.setItemChecked(selected, true);
        }
    }

    /**
     * Both ways of closing go through here, so a missing listener is handled in one place.
     */
    private void close() {
        if (listener != null) {
            listener.closeDrawer();
        }
    }
}
