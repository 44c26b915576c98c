/*
 * Shows contact groups and their users in an expandable list with a checkbox on each row, and
 * keeps the host ContactsSelect activity's selection in step with those checkboxes. setGroups
 * rebuilds the group list, the user lists and two parallel check-state lists indexed by group and
 * child position; the inner adapter reads these shared lists by reference. Ticking a group ticks
 * all its users, adds or removes each in selectedUsers and records the group in selectedUsersMap,
 * while ticking users singly ticks the group once all are ticked. After every change the
 * activity's onFinish callback runs and the list redraws.
 */
package com.zentezo.safeschool.views.contacts;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.callback.FinishCallback;
import com.zentezo.safeschool.model.GroupModel;
import com.zentezo.safeschool.model.JypbUser;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.scroll.layout.ViewLayoutHolder;
import com.zentezo.safeschool.ui.jxhd.ContactsSelect;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.image.AsyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupContactsLayout extends ViewLayoutHolder implements ExpandableListView.OnChildClickListener{

	protected ExpandableListView expandListView;
	protected ContactExpandableAdapter adapter;
	protected ArrayList<GroupModel> groups;
	protected ArrayList<ArrayList<UserEntity>> childUsers;
	/**
	 * One map per group with the single key "G_CB"; index matches groups.
	 */
	private List<Map<String,Boolean>> groupChecks;
	/**
	 * One list per group with one "C_CB" map per user; indices match childUsers, so getChildView
	 * can unbox the value without a null check.
	 */
	private List<List<Map<String, Boolean>>> childChecks;
	private ContactsSelect selectActivity;
	
	
	/**
	 * Leaves every field null; only the two-argument constructor wires up the list and adapter.
	 */
	public GroupContactsLayout()
	{
		
	}
	
	public GroupContactsLayout(Activity activityWrapper, int holderViewId) {
		super(activityWrapper, holderViewId);
		// The activity must be a ContactsSelect: it owns the shared selection collections and also
		// serves as the adapter's finish callback.
		selectActivity=(ContactsSelect)activityWrapper;
		expandListView=(ExpandableListView)findView(R.id.expand_contact);
		expandListView.setOnChildClickListener(this);
		groups=new ArrayList<GroupModel>();
		childUsers=new ArrayList<ArrayList<UserEntity>>();
		groupChecks = new ArrayList<Map<String,Boolean>>();
		childChecks = new ArrayList<List<Map<String, Boolean>>>();
		adapter=new ContactExpandableAdapter(this.context,groups,childUsers);
		adapter.setCallback(selectActivity);
		expandListView.setAdapter(adapter);
	}
	
	public void setGroups(List<GroupModel> list)
	{
		// All four lists are cleared in place rather than replaced, because the adapter holds
		// references to groups and childUsers.
		childUsers.clear();
		groups.clear();
		groupChecks.clear();
		childChecks.clear();
		for(GroupModel g:list)
		{
			Logger.debug("FriendList",g.getList()+"");
			groups.add(g);
			Map<String,Boolean> m = new HashMap<String, Boolean>();
			m.put("G_CB", false);
			groupChecks.add(m);
			List<Map<String,Boolean>> cms =new ArrayList<Map<String,Boolean>>();
			ArrayList<UserEntity> cs=new ArrayList<UserEntity>();
			if(g.getList()!=null)
			{
				for(UserEntity u:g.getList())
				{
					Map<String,Boolean> cm = new HashMap<String, Boolean>();
					cm.put("C_CB",false);
					cms.add(cm);
					cs.add(u);
				}
			}
			// Added for every group, so the lists stay parallel to groups.
			childChecks.add(cms);
			childUsers.add(cs);
		}
		adapter.setData(groups,childUsers);
		adapter.notifyDataSetChanged();
	}
	
	class ContactExpandableAdapter extends BaseExpandableListAdapter {
		protected Context context;
		private FinishCallback callback;
		private ArrayList<GroupModel> groupData;
		private ArrayList<ArrayList<UserEntity>> childData;
		private LayoutInflater inflater;
		public ContactExpandableAdapter(Context context,ArrayList<GroupModel> groupData,ArrayList<ArrayList<UserEntity>> childData) {
			this.context=context;
			this.groupData=groupData;
			this.childData=childData;
			inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}
		
		/**
		 * Ticks or unticks every child state of one group, then adds or removes a type "1"
		 * JypbUser for each user in g's list. The user id is built as userId@role, the same form
		 * used in getChildView, so later matching works. An empty or null user list changes
		 * nothing in selectedUsers.
		 */
		private void setChildrenChecked(GroupModel g,int groupPosition,Boolean checked)
		{
			int size = childChecks.get(groupPosition).size();
			for(int j=0;j<size;j++)
			{
				childChecks.get(groupPosition).get(j).put("C_CB", checked);
			}
			if(g.getList()!=null)
			{
				for(UserEntity u:g.getList())
				{
					JypbUser ju=new JypbUser(u.getUserId()+"@"+u.getuserRole(),u.getMobile(),u.getUserName(),u.getuserRole(),g.getGroupId(),"1");
					if(checked)
					{
						addSelectedUser(ju);
					}else{
						removeSelectedUser(ju);
					}
				}
			}
		}
		
		/**
		 * Keeps selectedUsersMap keyed by group id with the group name as value; the containsKey
		 * checks make repeated ticks or unticks harmless.
		 */
		private void setGroupSelected(GroupModel g,Boolean checked)
		{
			if(checked)
			{
				if(!selectActivity.selectedUsersMap.containsKey(g.getGroupId()))
				{
					selectActivity.selectedUsersMap.put(g.getGroupId(), g.getGroupName());
				}
			}else
			{
				if(selectActivity.selectedUsersMap.containsKey(g.getGroupId()))
				{
					selectActivity.selectedUsersMap.remove(g.getGroupId());
				}
			}
		}
		
		/**
		 * Appends ju unless an entry with the same uid and group number already exists
		 * (case-insensitive), so one user can appear once per group but in several groups.
		 */
		private void addSelectedUser(JypbUser ju)
		{
			int les = selectActivity.selectedUsers.size();
			boolean isrepeat=false;
			for(int i=0;i<les;i++)
			{
				JypbUser sn = selectActivity.selectedUsers.get(i);
				if(sn.getUid().equalsIgnoreCase(ju.getUid())
						&& sn.getGnum().equalsIgnoreCase(ju.getGnum()))
				{
					isrepeat=true;
					break;
				}
			}
			Logger.info("状态",isrepeat+"");
			if(isrepeat==false)
			{
				selectActivity.selectedUsers.add(ju);
			}
		}
		
		/**
		 * Removes only the first entry matching uid and group number; the break stops the loop
		 * before the shifted indices are used.
		 */
		private void removeSelectedUser(JypbUser ju)
		{
			int les = selectActivity.selectedUsers.size();
			for(int i=0;i<les;i++)
			{
				JypbUser sn = selectActivity.selectedUsers.get(i);
				if(sn.getUid().equalsIgnoreCase(ju.getUid())
						&& sn.getGnum().equalsIgnoreCase(ju.getGnum()))
				{
					
					selectActivity.selectedUsers.remove(i);
					break;
				}
			}
		}
		
		public void setCallback(FinishCallback callback) {
			this.callback = callback;
		}
		public void setData(ArrayList<GroupModel> groupData,ArrayList<ArrayList<UserEntity>> childData)
		{
			this.groupData=groupData;
			this.childData=childData;
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Every child reports id 0, which is consistent with hasStableIds returning false.
			return 0;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.child_item2, null);
			}
			final  GroupModel g = (GroupModel) getGroup(groupPosition);
			final UserEntity u = (UserEntity) getChild(groupPosition, childPosition);
			TextView username = (TextView) convertView.findViewById(R.id.username);
			TextView mobile = (TextView) convertView.findViewById(R.id.mobile);
			CheckBox ucb = (CheckBox) convertView.findViewById(R.id.user_cb);
			ImageView pic0 = (ImageView) convertView.findViewById(R.id.userHeadLogo);
			username.setText(u.getUserName());
			// A null or empty image string falls back to the default head drawable.
			boolean ishead=u.getHeadImage() != null && !u.getHeadImage().equalsIgnoreCase("");
			if(ishead)
			{
				AsyncImageLoader.getInstance().loadImage(context,u.getHeadImage(), pic0, R.drawable.head_default40);
			}
			else
			{
				pic0.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.head_default40));
			}
			mobile.setText(u.getMobile());
			
			// Restores the tick from the activity's selection each time the row is drawn, so users
			// chosen elsewhere show as ticked. This loop only ever sets true; unticking relies on
			// the click handlers clearing the flag.
			for(JypbUser j:selectActivity.selectedUsers)
			{
				if(j.getUid().equalsIgnoreCase(u.getUserId()+"@"+u.getuserRole())
						&&g.getGroupId().equalsIgnoreCase(j.getGnum())
						&&j.getType().equalsIgnoreCase("1"))
				{
					childChecks.get(groupPosition).get(childPosition).put("C_CB", true);
					break;
				}
			}
			ucb.setChecked(childChecks.get(groupPosition).get(childPosition).get("C_CB"));
			ucb.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					JypbUser ju = new JypbUser(u.getUserId()+"@"+u.getuserRole(),u.getMobile(),u.getUserName(),u.getuserRole(),g.getGroupId(),"1");
					// The stored flag, not the CheckBox state, decides the toggle direction.
					if(childChecks.get(groupPosition).get(childPosition).get("C_CB"))
					{
						childChecks.get(groupPosition).get(childPosition).put("C_CB",false);
						// Unticking any user breaks "whole group selected", so the group tick and
						// its selectedUsersMap entry are dropped too.
						if(groupChecks.get(groupPosition).get("G_CB"))
						{
							groupChecks.get(groupPosition).put("G_CB",false);
							GroupModel g=(GroupModel) getGroup(groupPosition);
							setGroupSelected(g,false);
						}
						removeSelectedUser(ju);
					}
					else{
						
						childChecks.get(groupPosition).get(childPosition).put("C_CB",true);
						// Counts ticked children. Example: a group of 3 with 2 already ticked;
						// ticking the third gives s=3 equal to size, so the group is ticked and
						// recorded.
						int size = childChecks.get(groupPosition).size();
						int s=0;
						for(int j=0;j<size;j++)
						{
							if(childChecks.get(groupPosition).get(j).get("C_CB"))
							{
								s++;
							}
						}
						if(s==size)
						{
							groupChecks.get(groupPosition).put("G_CB",true);
							GroupModel g=(GroupModel) getGroup(groupPosition);
							setGroupSelected(g,true);
						}
						addSelectedUser(ju);
			
					}
					callback.onFinish();
					// Redraw so the group row's checkbox reflects the new group state.
					ContactExpandableAdapter.this.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childData.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.group_item2, null);
			}
			final GroupModel g=(GroupModel) getGroup(groupPosition);
			TextView groupname=(TextView) convertView.findViewById(R.id.groupname);
			groupname.setText(g.getGroupName());
			final CheckBox gcb=(CheckBox) convertView.findViewById(R.id.groupCheckBox);
			// Any group id present in selectedUsersMap, compared case-insensitively, forces the
			// group tick on.
			Set<String> s = selectActivity.selectedUsersMap.keySet();
			for(String st:s)
			{
				if(st.equalsIgnoreCase(g.getGroupId()))
				{
					groupChecks.get(groupPosition).put("G_CB",true);
					break;
				}
			}
			gcb.setChecked(groupChecks.get(groupPosition).get("G_CB"));
			gcb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// CheckBox toggles itself before the click listener runs, so this reads the
					// new state.
					Boolean gch=gcb.isChecked();
					groupChecks.get(groupPosition).put("G_CB",gch);
					setChildrenChecked(g,groupPosition,gch);
					setGroupSelected(g,gch);
					callback.onFinish();
					ContactExpandableAdapter.this.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view,
			int groupPosition, int childPosition, long id) {
		// Returning false leaves child clicks to the list's default handling; selection happens
		// only through the checkboxes.
		return false;
	}

}
