/*
 * Lists call-transfer users by name, one built-in single-text row per user, with each user's id as
 * the item id.
 */
package com.renrifen.smartlock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrifen.smartlock.bean.CallTransferUser;

import java.util.List;

/**
 * Names of the users a call can be transferred to.
 */
public class CallTransferAdapter extends BaseAdapter {
    private List<CallTransferUser> users;
    private LayoutInflater inflater;

    public CallTransferAdapter(Context context, List<CallTransferUser> users) {
        this.users = users;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public CallTransferUser getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returning the user's id lets click handlers identify the user straight from the id
        // argument.
        return users.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, with only their text reset. Inflating with the parent and
        // false takes layout params from the parent without attaching the row.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return convertView;
    }
}
