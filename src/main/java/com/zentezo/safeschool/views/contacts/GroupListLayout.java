/*
 * Shows contact groups in a list backed by GroupSelectAdapter, which reports selection changes to
 * the host ContactsSelect activity; a row tap stores the tapped group.
 */
package com.zentezo.safeschool.views.contacts;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.adapter.GroupSelectAdapter;
import com.zentezo.safeschool.model.GroupModel;
import com.zentezo.safeschool.scroll.layout.ViewLayoutHolder;
import com.zentezo.safeschool.ui.jxhd.ContactsSelect;

import java.util.ArrayList;
import java.util.List;

public class GroupListLayout extends ViewLayoutHolder implements AdapterView.OnItemClickListener {
	protected ListView groupListView;
	protected GroupSelectAdapter adapter;
	protected GroupModel selectedGroup;
	private ContactsSelect selectActivity;
	private ArrayList<GroupModel> groupList;

	public GroupListLayout(Activity aw, int layoutId) {
		super(aw, layoutId);
		selectActivity = (ContactsSelect) aw;
		groupListView = (ListView) this.findView(R.id.group_list);
		groupList = new ArrayList<GroupModel>();
		adapter = new GroupSelectAdapter(
				aw, aw.getLayoutInflater(), groupList);
		adapter.setOnSelectionChangedListener(selectActivity);
		groupListView.setAdapter(adapter);
		groupListView.setOnItemClickListener(this);
	}

	/**
	 * Clears the checked flag on the passed GroupModel objects themselves, then hands the adapter
	 * a fresh list holding them.
	 */
	public void setGroups(List<GroupModel> list) {
		ArrayList<GroupModel> groups = new ArrayList<GroupModel>();
		for (GroupModel g : list) {
			g.checked = false;
			groups.add(g);
		}
		adapter.setGroups(groups);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// selectedGroup stays null until the first row tap.
		this.selectedGroup = adapter.getGroup(position);
	}
}
