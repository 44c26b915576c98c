/*
 * Lists groups with checkboxes for contact selection and keeps the host ContactsSelect's shared
 * selectedUsers list in step with them. A group is stored there as a JypbUser with uid groupId +
 * "@" + groupType and type "2". getView marks a group checked if that entry is already selected; a
 * checkbox tap adds or removes the entry, then calls the change listener and redraws. The context
 * must be a ContactsSelect.
 */
package com.zentezo.safeschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.callback.FinishCallback;
import com.zentezo.safeschool.model.GroupModel;
import com.zentezo.safeschool.model.JypbUser;
import com.zentezo.safeschool.ui.jxhd.ContactsSelect;
import com.zentezo.safeschool.utils.Logger;

import java.util.List;

public class GroupSelectAdapter extends BaseAdapter {

	protected LayoutInflater inflater;
	private FinishCallback changeListener;
	protected List<GroupModel> groups;
	private GlobalContext globalContext;
	private ContactsSelect contactsSelect;
	private Context context;

	/**
	 * The cast throws ClassCastException for any context that is not a ContactsSelect.
	 */
	public GroupSelectAdapter(Context context, LayoutInflater inflater, List<GroupModel> groups) {
		this.inflater = inflater;
		this.groups = groups;
		this.context = context;
		this.contactsSelect = (ContactsSelect) this.context;
		this.globalContext = GlobalContext.getInstance();
	}

	public GroupModel getGroup(int position) {
		return groups.get(position);
	}

	public void setOnSelectionChangedListener(FinishCallback changeListener) {
		this.changeListener = changeListener;
	}

	public void setGroups(List<GroupModel> lGroup) {
		groups = lGroup;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return getGroup(position);
	}

	@Override
	public long getItemId(int posisiton) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.group2, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.groupname);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_group);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GroupModel group = getGroup(position);
		holder.nameView.setText(group.getGroupName());
		// For example, group id 12 of type 3 matches a selected entry with uid "12@3" and type
		// "2". The scan only ever sets checked to true, so the flag also keeps the result of
		// earlier taps.
		for (JypbUser user : contactsSelect.selectedUsers) {
			if (user.getUid().equalsIgnoreCase(group.getGroupId() + "@" + group.getGroupType())
					&& user.getType().equalsIgnoreCase("2")) {
				group.checked = true;
				break;
			}
		}
		holder.checkBox.setChecked(group.checked);
		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final JypbUser user = new JypbUser(group.getGroupId() + "@" + group.getGroupType(), "", group
						.getGroupName(), "2");
				Logger.log("Group2Adapter", group.getGroupType());
				// The flag flips first so that the branch below follows the new state.
				group.checked = !group.checked;
				if (group.checked) {
					boolean existed = false;
					// Uids are compared ignoring case, and a group's entry is added only when no
					// matching uid is already present.
					for (int i = 0; i < contactsSelect.selectedUsers.size(); i++) {
						if (contactsSelect.selectedUsers.get(i).getUid().equalsIgnoreCase(user.getUid())) {
							existed = true;
							break;
						}
					}
					if (!existed) {// 如果不存在，则添加
						contactsSelect.selectedUsers.add(user);
					}
				} else {
					// Removes only the first entry whose uid matches.
					for (int i = 0; i < contactsSelect.selectedUsers.size(); i++) {
						if (contactsSelect.selectedUsers.get(i).getUid().equalsIgnoreCase(user.getUid())) {
							contactsSelect.selectedUsers.remove(i);
							break;
						}
					}
				}
				// changeListener must have been set, or this throws NullPointerException;
				// notifyDataSetChanged then rebinds the rows so the checkboxes match the flags.
				changeListener.onFinish();
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolder {
		private TextView nameView;
		private CheckBox checkBox;
	}
}
