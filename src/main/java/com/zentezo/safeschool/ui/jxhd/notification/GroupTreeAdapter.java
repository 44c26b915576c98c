/*
 * Flattens a ContactNode tree into ListView rows and lets the user expand groups and tick nodes.
 * The constructor walks the whole tree once into allNodes and builds visibleNodes, a depth-first
 * list of the nodes whose ancestors are all expanded. toggleGroup flips a node's expansion and
 * rebuilds that list. A row click first checks the selection rules (a timestamp match and per-type
 * limits), then TreeSelectionHelper.setChecked carries the tick down and up the tree, and
 * TreeListener callbacks report the outcome.
 */
package com.zentezo.safeschool.ui.jxhd.notification;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class GroupTreeAdapter extends BaseAdapter {

	/**
	 * Every node of the tree in depth-first pre-order, including the root, whatever its expansion
	 * state; filled at construction and by addNode.
	 */
	private List<ContactNode> allNodes = new ArrayList<ContactNode>();
	/**
	 * The rows actually shown; rebuilt from the root by refreshVisible after each expansion
	 * change.
	 */
	private List<ContactNode> visibleNodes = new ArrayList<ContactNode>();
	private LayoutInflater inflater;
	private int arrowCloseIcon = R.drawable.arrow_close;
	private int arrowOpenIcon = R.drawable.arrow_open;
	private Context context;
	/**
	 * When false, the root itself is hidden and its children start the list.
	 */
	private boolean showRoot = false;
	private ContactNode root;
	/**
	 * Replaced in the constructor by a dimension resource, so 44 is only a value before that.
	 */
	private int avatarSize = 44;
	/**
	 * Any positive value blocks ticking an unselected type 2 node and raises onCountLimit; zero
	 * applies no block. type3Limit works the same way for type 3.
	 */
	private int type2Limit = 0;
	private int type3Limit= 0;
	/**
	 * When positive, only nodes whose timestamp equals this value can be newly ticked; zero turns
	 * the check off.
	 */
	private long selectedId = 0l;
	/**
	 * onClick follows a selection change, onCountLimit a block by a type limit, and
	 * onGroupMismatch a failed timestamp check.
	 */
	public interface TreeListener {
		public void onClick(ContactNode node, int position);
		public void onCountLimit();
		public void onGroupMismatch();
		
	}

	public GroupTreeAdapter(Context context, ContactNode root, boolean showRoot) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		avatarSize = context.getResources().getDimensionPixelSize(
				R.dimen.forum_avatar_thumb_dimen);
		this.root = root;
		this.showRoot = showRoot;
		addNode(root);
		refreshVisible();

	}

	private void refreshVisible() {
		visibleNodes.clear();
		collectVisible(root);
	}

	/**
	 * Pre-order walk: a node is added before its children, and children are walked only when the
	 * node is expanded and not empty. Example: with showRoot false and an expanded root holding A
	 * (collapsed) and B (expanded, with leaves b1 and b2), the list becomes A, B, b1, b2.
	 */
	private void collectVisible(ContactNode parent) {
		if (showRoot || root != parent) {
			visibleNodes.add(parent);
		}

		if (parent != null && parent.isExpanded() && !parent.isEmpty()) {
			List<ContactNode> children = parent.getChildren();
			if (children == null) {
				return;
			}
			int count = children.size();
			for (int i = 0; i < count; i++) {
				collectVisible(children.get(i));
		
			}
		}

	}



	private void toggleExpand(ContactNode node) {
		
		node.setExpanded(!node.isExpanded());
		
	}

	public List<ContactNode> getAllNodes() {
		return allNodes;
	}

	public void setType2Limit(int type2Limit) {
		this.type2Limit = type2Limit;
	}
	public void setSelectedId(long selectedId){
		this.selectedId = selectedId;
	}
	/**
	 * 添加树节点
	 */
	public void addNode(ContactNode node) {
		// Recursive pre-order add. A node passed twice is listed twice, and a node that is not
		// empty must return a non-null children list.
		if (node != null) {
			allNodes.add(node);

			if (!node.isEmpty()) {
				List<ContactNode> children = node.getChildren();
				int count = children.size();
				for (int i = 0; i < count; i++) {
					addNode(children.get(i));
				}
			}
		}
	}

	 private TreeListener listener;

	public void setListener(TreeListener listener) {
		this.listener = listener;
	}
	/**
	 * Expands each collapsed direct child of an expanded root, rebuilding and notifying once per
	 * child. Deeper levels and children that are already expanded are left unchanged.
	 */
	public void checkAllChildren(){
		if(root!=null&&root.isExpanded()){
			List<ContactNode> cns = root.getChildren();
			if(cns!=null&&cns.size()>0){
				for(ContactNode node:cns){
					
					if(!node.isExpanded()){
						toggleGroup(node);
					}
				}
			}
		}
	}

	public void setType3Limit(int type3Limit) {
		this.type3Limit = type3Limit;
	}

	

	/**
	 * Leaf (empty) and null nodes are ignored; the method returns true in every case.
	 */
	public boolean toggleGroup(ContactNode node) {
		if (node != null) {
			if (!node.isEmpty()) {
				toggleExpand(node);
				refreshVisible();
				this.notifyDataSetChanged();
			} else {
				return true;
			}
		}
		return true;
	}

	@Override
	public int getCount() {
		return visibleNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return visibleNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever groups expand or collapse.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ContactNode node = visibleNodes.get(position);
		if (node != null) {
			String title;
			String count = "";
			// A new holder and a freshly inflated row are made on every call and convertView is
			// not reused, so the layout always matches whether the node is a leaf or a group.
			final TreeItemViewHolder holder =  new TreeItemViewHolder();;

			if (node.isEmpty()) {
				convertView = inflater.inflate(
						R.layout.addrbook_user_item, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.addrbook_username);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.addrbook_user_avatar);
								
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.addrbook_user_cb);

				title = node.getName();

				// When extra is empty, the freshly inflated row keeps the avatar image from its
				// layout.
				if (!TextUtils.isEmpty(node.getExtra())) {
					Glide
							.with(context)
							.load(node.getExtra()).override(avatarSize,avatarSize)
							.placeholder(R.drawable.avatar_default).into(holder.avatar);
				}

			} else {
				convertView = inflater.inflate(
						R.layout.addrbook_group_item, null);
				holder.blankView = (LinearLayout)convertView.findViewById(R.id.lay_blank);
				holder.contentView = (LinearLayout)convertView.findViewById(R.id.lay_tv_content);
				holder.expandIcon=(ImageView)convertView.findViewById(R.id.iv_expanded);
				holder.name = (TextView) convertView
						.findViewById(R.id.addrbook_group_name);
				holder.count = (TextView) convertView.findViewById(R.id.selected_count);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.addrbook_user_cb);
				
				title = node.getName() ;
				// Only groups deeper than depth 1 show a count of selected leaves over direct
				// children. Example: a depth-2 group with 5 children and 3 selected leaves shows
				// "(3/5)".
				if(node.getDepth()>1){
					count = "("+node.countSelectedLeaves()+"/"+node.getChildren().size()+")"; 
				}
				holder.count.setText(count);
				// 根部
				if (node.getDepth() < 1) {
					// Depth-0 groups get the page background and no check box; their click handler
					// also does nothing, because it needs a depth of at least 1.
					convertView.setBackgroundColor(context.getResources().getColor(R.color.notice_page_bg));
					holder.checkBox.setVisibility(View.GONE);
				} else {
					convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
					holder.checkBox.setVisibility(View.VISIBLE);
				}

				if (!node.isEmpty()) {

					// An expanded group shows arrow_close, a collapsed one shows arrow_open.
					if (node.isExpanded()) {
						holder.expandIcon.setImageResource(arrowCloseIcon);
					} else {
						holder.expandIcon.setImageResource(arrowOpenIcon);
					}
					holder.expandIcon.setVisibility(View.VISIBLE);
				} else {
					holder.expandIcon.setVisibility(View.GONE);
				}

				holder.expandIcon.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Reads the node at click time through the captured position.
						ContactNode clickNode = visibleNodes.get(position);
						toggleGroup(clickNode);
						
					}
					
				});		

			}

			holder.name.setText(title);
			holder.checkBox.setChecked(node.isSelected());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 // Unticking skips every check. Ticking must pass the timestamp check first
					 // and then the type limits. Example: with selectedId 7 and a node timestamp
					 // of 9, onGroupMismatch fires and nothing changes.
					 if (node.getDepth() >= 1) {
						if(!node.isSelected()){
							if(selectedId>0&&selectedId!=node.getTimestamp()){
								if(listener!=null){
									listener.onGroupMismatch();
								}								
								return;
							}else{
								if (node.getType() == 2&&type2Limit > 0) {
									if (listener != null) {
										 listener.onCountLimit();
									}
										
									 return ;
								} else if(node.getType() == 3&&type3Limit>0){
									if (listener != null) {
										 listener.onCountLimit();
									}
									 return ;
								}
						   }
						}
						// The tick is carried through the tree before the listener runs, and the
						// final notify redraws the counts and check boxes of every affected row.
						TreeSelectionHelper.setChecked(node, !node.isSelected());
						if (listener != null) {
							listener.onClick(node, position);
						}
					    notifyDataSetChanged();
					}
				}

			});
			convertView.setTag(holder);
			// Indents 30 px per depth level; for example depth 2 gives 60 px of left padding.
			convertView.setPadding(node.getDepth() * 30, 5, 5, 5);
		} else {
			// A null entry in visibleNodes yields a null view.
			convertView = null;
		}

		return convertView;
	}
	
	
	public class TreeItemViewHolder{
		LinearLayout blankView,contentView;
		ImageView avatar,expandIcon;
		TextView name,count;
		CheckBox checkBox;
	}
	

}
