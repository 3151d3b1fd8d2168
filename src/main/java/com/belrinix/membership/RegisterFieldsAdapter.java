/*
 * Turns the items of a MemberFields list into ItemLayout rows for a list view. Rows are reused
 * through a ViewHolder, so the lookup and theming happen once per inflated row, while setProperty
 * binds the current field on every call.
 */
package com.belrinix.membership;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.belrinix.membership.model.MemberField;
import com.belrinix.membership.model.MemberFields;

public class RegisterFieldsAdapter extends ArrayAdapter<MemberField> {

    private LayoutInflater mInflater;


    public RegisterFieldsAdapter(Context context, MemberFields fields) {
        super(context, R.layout.item_text_field, fields.items);
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_text_field, parent, false);
            holder = new ViewHolder();
            holder.itemLayout = (ItemLayout) convertView.findViewById(R.id.list_item);

            // Theming also caches the child views that setProperty uses, so it must run before the
            // first bind of a newly inflated row.
            holder.itemLayout.setThemeColour();

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.itemLayout.setProperty(getItem(position));

        return (convertView);
    }

    private static class ViewHolder {
        public ItemLayout itemLayout;
    }
}
