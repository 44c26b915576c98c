/*
 * Lists contacts and filters them by a case-insensitive prefix match on the user name. On its
 * first run, the filter copies the current contacts into a master list, and every later query is
 * matched against that copy. publishResults then swaps the result into contacts, which is what
 * getCount, getItem and getView read. An empty query restores the full master list.
 */
package com.zentezo.safeschool.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.ui.jxhd.notification.NotificationUserInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchAdapter extends BaseAdapter implements Filterable {


    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Filter getFilter() {
        // The filter is created on first request and reused for every later call.
        if (filter == null) {
            filter = new ContactNameFilter();
        }
        return filter;
    }

    private class ContactNameFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Because the snapshot is taken only once, narrowing and then widening a query matches
            // against all contacts rather than against the previous result.
            if (allContacts == null) {
                allContacts = new ArrayList<NotificationUserInfo>(contacts);
            }

            if (constraint != null && constraint.length() != 0) {
                // Compare lower case strings
                String value = constraint.toString().toLowerCase();
                ArrayList<NotificationUserInfo> all = allContacts;
                int count = all.size();
                ArrayList<NotificationUserInfo> newContacts
                        = new ArrayList<>(count);
                NotificationUserInfo utmp = null;
                for (int i = 0; i < count; i++) {
                    utmp = all.get(i);
                    // Null entries and null names are skipped rather than compared.
                    if (utmp != null && utmp.userName != null) {
                        if (utmp.userName.toLowerCase().startsWith(value)) {
                            newContacts.add(utmp);
                        }
                    }
                }
                results.values = newContacts;
                results.count = newContacts.size();
            } else {
                // we give the full set
                results.values = allContacts;
                results.count = allContacts.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Filter runs performFiltering on a worker thread and this method on the UI thread, so
            // the shown list is swapped only here.
            contacts = (List<NotificationUserInfo>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                // A result with no matches marks the data as invalid instead of only changed.
                notifyDataSetInvalidated();
            }
        }
    }


    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    class ViewHolder {
        TextView nameView;
        ImageView avatarView;
    }

    LayoutInflater inflater;
    List<NotificationUserInfo> contacts;
    private ArrayList<NotificationUserInfo> allContacts;
    ContactNameFilter filter;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            // The row is inflated once and its child views are cached in a holder kept as the
            // view's tag. Recycled rows then skip the findViewById lookups.
            convertView = inflater.inflate(R.layout.child_item, null);
            holder = new ViewHolder();
            holder.nameView = ((TextView) convertView
                    .findViewById(R.id.username));
            holder.avatarView = ((ImageView) convertView
                    .findViewById(R.id.listgroup_arrow));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        // Only the user name is written to the row. The avatar view in the holder is left as it
        // is.
        NotificationUserInfo userInfo = contacts.get(position);
        String avatarUrl = userInfo.avatar;
        holder.nameView.setText(userInfo.userName);
        return convertView;
    }

}
