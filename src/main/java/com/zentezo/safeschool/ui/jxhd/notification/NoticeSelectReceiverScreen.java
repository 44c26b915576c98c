/*
 * Lets the user pick notice receivers from a contact tree, then hands the checked tree to the send
 * screen chosen by the saved notice type. onCreate builds or reuses the tree in
 * loadSelectedContacts before setupAdapter wraps rootItem in a GroupTreeAdapter, so rootItem must
 * be set first. Changes from the tree list, the adapter listener or the search page all end in
 * refreshSelectionUi, which recounts checked members, rebuilds the summary text and pushes the
 * counters and the selected id back to the adapter. Those counters gate later checks: type-2 and
 * type-3 picks may not be mixed, and all picks must share one getTimestamp() value.
 */
package com.zentezo.safeschool.ui.jxhd.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.callback.LifecycleCallback;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.utils.DialogHelper;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.PreferenceStore;
import com.zentezo.safeschool.widget.TopBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class NoticeSelectReceiverScreen extends BaseActivity {
    public static final String TAG = NoticeSelectReceiverScreen.class.getCanonicalName();

    UserEntity currentUser;
    protected ContactStore contactManager;

    private TopBar topBar;
	private Button confirmButton;
    /**
     * Number of distinct member ids counted by the last refreshSelectionUi; it drives the confirm
     * label and decides whether confirm proceeds.
     */
    protected int selectedCount = 0 ;


	//搜索联系人
	private View searchLayout;
	private View searchPageLayout;
	private View searchCancelView;
    private ListView contactListView;
	private ListView searchListView;
	private EditText searchEditText;
	private View searchClearButton;
	private AddressBookSearchAdapter searchAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Logger.log("onCreate");

        // ContactStore is a shared singleton, so the tree, count and loaded flag stored in it
        // outlive this screen.
        contactManager = ContactStore.getInstance(this);
        currentUser = GlobalContext.getInstance().getUserEntity();

		setContentView(R.layout.notice_select_contact);

        // Only the values 1 (SendNotificationScreen) and 4 (SendDailyPerformanceScreen) are
        // handled by confirm and back.
        sendType = PreferenceStore.getInstance().getPreNoticeType();
        // An empty school-group list triggers a reload from the database, so loadSelectedContacts
        // has groups to build from.
        if(contactManager.getSchoolGroups().size()==0){
            contactManager.reloadFromDb();
        }
        // Order matters: views must exist before loadData attaches listeners, and the tree must be
        // built before setupAdapter hands rootItem to the adapter.
        initViews();

		loadData();
        loadSelectedContacts();
        setupAdapter();
	}
    private View emptyView;

    private Context context;

	private TextView selectedText;

	@Override
	protected void initViews() {
		topBar = (TopBar) findViewById(R.id.top_bar);
        // Kept for setupAdapter and refreshSelectionUi, which need it for the adapter, colors and
        // strings.
        context = topBar.getContext();
        topBar.setMode(1);
		topBar.getTilte().setText("选择联系人");
		// A set loaded flag means an existing selection is being edited, so the title switches to
		// the modify text.
		if(ContactStore.getInstance(this).isLoaded()){
			topBar.getTilte().setText(R.string.modify_contact_receivers_txt);
		}
		topBar.getLeftBtn().setVisibility(View.VISIBLE);
		topBar.getRightBtn().setVisibility(View.GONE);

        contactListView = (ListView) findViewById(R.id.contact_listview);

		confirmButton = (Button) findViewById(R.id.btn_confirm);
		selectedText = (TextView) findViewById(R.id.contacts_select_view);
		selectedText.setMinLines(1);
		selectedText.setSingleLine(true);


		searchLayout = findViewById(R.id.contact_search_rl);
		searchPageLayout = findViewById(R.id.contact_search_page_ll);
		searchCancelView = findViewById(R.id.search_cancel_tv);
		searchListView = (ListView) findViewById(R.id.search_listview);
		searchAdapter = new AddressBookSearchAdapter(this);
		searchListView.setAdapter(searchAdapter);
		searchEditText = (EditText) findViewById(R.id.receiver_search_bar);
		searchClearButton = (Button) findViewById(R.id.search_clear_btn);
		emptyView = findViewById(R.id.empty_view);
	}

	@Override
	protected void loadData() {

		topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});



		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including the setText("") calls from the open and clear
				// actions, which empty the results.
				filterContacts(s.toString());
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmSelection();
			}
		});


		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the box first runs filterContacts with an empty keyword, so the search
				// page opens with no stale results.
				searchEditText.setText("");
				searchAdapter.notifyDataSetChanged();
				showSearchPage();
				searchEditText.requestFocus();
				toggleKeyboard();

			}
		});

		searchCancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				hideSearchPage();
			}
		});

		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				hideKeyboard();
				ContactNode contactObj = (ContactNode) searchAdapter.getItem(position);
                // A search hit goes through the same conflict checks as toggleContact applies to
                // any node, then the search page closes.
                toggleContact(contactObj);
                hideSearchPage();
			}
		});


		searchClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText.setText("");
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

    /**
     * Flips the check on a node picked from search. Checking is refused with a dialog when a
     * school is already locked and the node's getTimestamp() differs. It is also refused when the
     * node's type clashes with the counters: type 2 is blocked while selectedStudentCount (type-3
     * picks) is positive, and type 3 while selectedGroupCount (type-2 picks) is positive.
     * Unchecking is never blocked. Example: one checked type-3 member gives selectedStudentCount
     * 1, so a type-2 node is refused.
     */
    private void toggleContact(ContactNode data) {
        if(!data.isSelected()){
            if(selectedSchoolId>0&&selectedSchoolId!=data.getTimestamp()){
                showMixedSelectionDialog();
                return;
            }

            if(data.getType()==2 && selectedStudentCount>0){
                showSchoolConflictDialog();
                return;
            }

            if(data.getType()==3 && selectedGroupCount>0){
                showSchoolConflictDialog();
                return;
            }

        }

        boolean selected = data.isSelected();
        // The counters do not change here; they only move once refreshSelectionUi recounts from
        // the tree.
        TreeSelectionHelper.setChecked(data,!selected);
        List<ContactNode> sts = new ArrayList<>();
        for (ContactNode item : contactAdapter.getAllNodes()) {
            if(item.isSelected()){
                sts.add(item);
            }
        }

        // The recount runs before the redraw so the adapter already holds the updated limits and
        // school id.
        refreshSelectionUi();
        contactAdapter.notifyDataSetChanged();
    }

	/**
	 * Case-sensitive substring match on names over allContacts, which holds member nodes only;
	 * null nodes and empty names are skipped. An empty keyword yields no results rather than every
	 * contact.
	 */
	private void filterContacts(String keyword) {

		Logger.info(Logger.TAG, "keyword=" + keyword);

		if (TextUtils.isEmpty(keyword)) {
			filteredContacts.clear();

		} else {
			filteredContacts.clear();
			for (ContactNode item : this.allContacts) {
                if(item!=null){
                    String name = item.getName();
                    if(!TextUtils.isEmpty(name)){
                        if(name.contains(keyword)){
                            filteredContacts.add(item);
                        }
                    }
                }

			}
		}
		searchAdapter.setContacts(filteredContacts);
		searchAdapter.notifyDataSetChanged();

	}

	private void setupAdapter() {
        // rootItem is null here when loadSelectedContacts found no usable school group.
        contactAdapter = new GroupTreeAdapter(context,rootItem,false);
        // The adapter reports its own refusals through onGroupMismatch and onCountLimit, using the
        // limits set in refreshSelectionUi, and calls onClick after a change so the summary is
        // recounted.
        contactAdapter.setListener(new GroupTreeAdapter.TreeListener() {
            @Override
            public void onGroupMismatch() {
                showMixedSelectionDialog();
            }

            @Override
            public void onCountLimit() {
                showSchoolConflictDialog();
            }

            @Override
            public void onClick(ContactNode data,int position) {
                refreshSelectionUi();
            }
        });
        contactListView.setAdapter(contactAdapter);
	}
    private HashSet<Long> selectedIds;
    /**
     * Recomputes all selection state from the tree instead of updating it step by step. The
     * counters and selectedIds are reset, appendSelectedNames walks each top child of rootItem,
     * and recordSelection rebuilds the type counters and selectedSchoolId. Nothing on screen is
     * updated when rootItem is null.
     */
    private void refreshSelectionUi() {
        selectedCount = 0;
        selectedGroupCount = 0 ;
        selectedStudentCount = 0 ;
        if(selectedIds!=null)selectedIds.clear();
        // A fresh set on each pass, so a member that sits in more than one group is counted once
        // per recount.
        selectedIds = new HashSet<>();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("已选中：");

        if(rootItem!=null){
            if(rootItem.getChildren()!=null){
                if(rootItem.getChildren().size()>0){
                    for (ContactNode item : rootItem.getChildren()){
                        appendSelectedNames(stringBuilder,item);
                    }
                }
            }


            SpannableString contactStringBuilder = new SpannableString(stringBuilder.toString());
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.grey));
            // The grey span covers only the prefix label; the names after it keep the default
            // color.
            contactStringBuilder.setSpan(colorSpan, 0, "已选中：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            selectedText.setText(contactStringBuilder);

            ContactStore.getInstance(this).setHighlightText(contactStringBuilder);

            String confirmText = context.getString(R.string.confirm);
            if (selectedCount > 0) {
                confirmText += "(" + selectedCount + ")";
            }else{
                // With nothing selected the school lock is released, so any school can be picked
                // next.
                selectedSchoolId = 0;
            }
            confirmButton.setText(confirmText);


            // The counters are passed crosswise: setType2Limit gets the type-3 count and
            // setType3Limit gets the type-2 count, the same pairing toggleContact checks.
            if(contactAdapter!=null){
                contactAdapter.setType2Limit(selectedStudentCount);
                contactAdapter.setType3Limit(selectedGroupCount);
                contactAdapter.setSelectedId(selectedSchoolId);
            }

        }

    }

    /**
     * Recursive walk: nodes deeper than 1 are treated as groups whose children are members, and
     * shallower nodes are descended into. A checked group appends its own name and counts each
     * child without naming it; in an unchecked group only checked children are named and counted.
     * selectedIds makes each member id count once. Example: walking checked group A (members 1, 2)
     * before unchecked group B whose member 2 is checked gives "已选中：A、" and selectedCount 2,
     * because member 2 was already seen under A.
     */
    public void appendSelectedNames(StringBuilder stringBuilder, ContactNode node) {
        if(node==null||node.getChildren()==null)return;
        for (ContactNode item : node.getChildren()) {
            if(item.getDepth()>1){
                if(item.isSelected()){
                    stringBuilder.append(item.getName()).append("、");
                }
                for (ContactNode subItem : item.getChildren()){
                    if(item.isSelected()&&!selectedIds.contains(subItem.getId())){
                        selectedIds.add(subItem.getId());
                        recordSelection(subItem);
                        ++selectedCount;
                    }else if(subItem.isSelected()&&!selectedIds.contains(subItem.getId())){
                        stringBuilder.append(subItem.getName()).append("、");
                        selectedIds.add(subItem.getId());
                        recordSelection(subItem);
                        ++selectedCount;
                    }
                }
            }else{
                appendSelectedNames(stringBuilder,item);
            }
        }
    }

    /**
     * Type 2 raises selectedGroupCount and type 3 raises selectedStudentCount. Either one sets
     * selectedSchoolId to the node's getTimestamp(), so the last counted member wins. Other types
     * are ignored.
     */
    private void recordSelection(ContactNode obj) {
        if(obj!=null){
            if(obj.getType()==2){
                selectedGroupCount ++;
                selectedSchoolId = obj.getTimestamp();
            }else if(obj.getType()==3){
                selectedStudentCount++;
                selectedSchoolId = obj.getTimestamp();
            }
        }

    }

    public void toggleKeyboard() {

		// toggleSoftInput shows the keyboard when it is hidden and hides it when shown; it is
		// called right after the search box takes focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

	}

	@Override
    public void onResume() {
        super.onResume();
        // contactAdapter must already exist here, which holds because onCreate calls setupAdapter
        // before the first onResume.
        contactAdapter.checkAllChildren();
        refreshSelectionUi();

    }
	/**
	 * The top-bar back button is hidden while the search page overlays the tree, so that button
	 * cannot leave the screen mid-search.
	 */
	private void showSearchPage() {
		searchPageLayout.setVisibility(View.VISIBLE);
		topBar.getLeftBtn().setVisibility(View.GONE);
	}

	private void hideSearchPage() {
		searchPageLayout.setVisibility(View.GONE);
		topBar.getLeftBtn().setVisibility(View.VISIBLE);
	}



	protected void goBack() {
        goBackWithSelection();

	}

    private GroupTreeAdapter contactAdapter;

    /**
     * Proceeds only with at least one counted member. It then clears the loaded flag, saves
     * selectedSchoolId to preferences, stores rootItem and the count in ContactStore, and opens
     * the send screen for sendType; type 4 forwards the isGood extra, defaulting to true. The
     * loaded flag is cleared again at the end on both paths.
     */
    protected void confirmSelection() {
        if(selectedCount>0){
            ContactStore.getInstance(this).setLoaded(false);
            saveSelectedSchoolId();
            contactManager.setRootNode(rootItem);
            contactManager.setMode(selectedCount);
            Intent intent = new Intent();
            if(sendType == 1){
                intent.setClass(this, SendNotificationScreen.class);
            }else if(sendType==4){
                intent.putExtra("isGood", getIntent().getBooleanExtra("isGood", true));
                intent.setClass(this, SendDailyPerformanceScreen.class);
            }
            startActivity(intent);
        }else{
            Toast.makeText(this, R.string.select_recv_contact_tip, Toast.LENGTH_LONG).show();
        }
        ContactStore.getInstance(this).setLoaded(false);
	}


	protected void saveSelectedSchoolId() {
        PreferenceStore.getInstance().setSelectedSchoolId(selectedSchoolId);
    }



    /**
     * Both branches open the same send screen. The tree and count are stored only when something
     * is selected or a loaded selection is being edited, so backing out of a fresh empty pick
     * stores nothing. Unlike confirm, this path does not save the school id.
     */
    protected void goBackWithSelection() {
        if(selectedCount > 0 || ContactStore.getInstance(this).isLoaded()){
            ContactStore.getInstance(this).setLoaded(false);
            contactManager.setRootNode(rootItem);
            contactManager.setMode(selectedCount);
            if(sendType == 1){
                startActivityWithAnim(SendNotificationScreen.class);
            }else if(sendType==4){
                startActivityWithAnim(SendDailyPerformanceScreen.class);
            }
        }else{
            if(sendType == 1){
                startActivityWithAnim(SendNotificationScreen.class);
            }else if(sendType==4){
                startActivityWithAnim(SendDailyPerformanceScreen.class);
            }
        }
    }


    /**
     * Both conflict dialogs show the same message, and their callbacks do nothing.
     */
    public void showSchoolConflictDialog(){
        DialogHelper.showMessageDialog(this, true,
                getString(R.string.confirm), "不能同时选两个学校",
                getString(R.string.tip), new LifecycleCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onStop() {
                    }
                });

    }

    public void showMixedSelectionDialog(){
        DialogHelper.showMessageDialog(this, true,
                getString(R.string.confirm), "不能同时选两个学校",
                getString(R.string.tip), new LifecycleCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {
            }
        });

    }

	/**
	 * Flat list of member nodes searched by filterContacts, filled by addGroupContacts for a new
	 * tree or by collectMembers for a reused one.
	 */
	private List<ContactNode> allContacts = new ArrayList<>();
	/**
	 * Reused result list, cleared on each search and handed to the search adapter.
	 */
	private List<ContactNode> filteredContacts = new ArrayList<>();

    /**
     * A root already held by ContactStore (saved by confirm or back) is reused so earlier checks
     * survive. In that case allContacts is refilled from the members of that root.
     */
    public void loadSelectedContacts() {

        // A stored root is reused as is, so earlier checks survive. Only the search list is
        // rebuilt from it.
        ContactNode root = ContactStore.getInstance(this).getRootNode();
        if(root!=null){
            rootItem = root;
            allContacts.clear();
            collectMembers(root);
            return;
        }
        List<ContactGroup2> schoolGroups = contactManager.getSchoolGroups();
        allContacts.clear();
        // A fresh tree is built only when there is exactly one school group and it holds groups.
        // Zero or several groups show the empty view and leave rootItem null.
        if(schoolGroups!=null&&schoolGroups.size()==1&&schoolGroups.get(0).groups.size()>0){
            rootItem = new ContactNode(null, "默认", 0, 0L, schoolGroups.get(0).groupId);
            // The root starts expanded so its children are listed at once.
            rootItem.setExpanded(true);

            addGroupContacts(schoolGroups.get(0),rootItem);
        }else{
            emptyView.setVisibility(View.VISIBLE);
            ((TextView)emptyView.findViewById(R.id.tip_tv)).setText("没有联系人");
        }

    }


    /**
     * Builds three levels under rootItem: one "班级" node, added lazily at the first group with
     * groupType 2, then one node per type-2 group, then one node per member. Groups of other types
     * are skipped. A type-2 group without members gets no node, though the "班级" node is still
     * added. Every member node also goes into allContacts for search.
     */
    private void addGroupContacts(ContactGroup2 group, ContactNode rootItem) {
        if(group==null||group.groups==null||group.groups.size()<=0) return;


        ContactNode groupNode = new ContactNode(rootItem, "班级", 1, -2L, 2, group.groupId);

        boolean has = false;
        if(group.groups!=null){
            ContactNode childGroup;
            for (ContactGroup c : group.groups) {
                Logger.debug("NoticeContact","c.groupType="+c.groupType);
                if(c.groupType==2){
                    if(!has){
                        rootItem.addChild(groupNode);
                        has = true;
                    }
                    childGroup = new ContactNode(groupNode, c.groupName, 2, c.groupId,c.groupType,group.groupId);
                    if(c.members!=null&&c.members.size()>0){
                        for (NotificationUserInfo member : c.members) {
                            ContactNode e = new ContactNode(childGroup, member.userName, 3, member.userId,2,member.avatar,group.groupId);
                            e.setChildrenId(member.childrenId);
                            childGroup.addChild(e);
                            allContacts.add(e);
                        }
                        groupNode.addChild(childGroup);
                    }
                }

            }

        }


    }

    /**
     * Refills allContacts from a reused tree: nodes at depth 3 are taken as members and not
     * descended into, and all others are recursed.
     */
    private void collectMembers(ContactNode node) {
        if(node==null||node.getChildren()==null)return;
        for (ContactNode item : node.getChildren()) {
            if(item.getDepth()==3){
                allContacts.add(item);
            }else{
                collectMembers(item);
            }
        }
    }

    /**
     * Rebuilt by refreshSelectionUi on every recount; selectedSchoolId is 0 while no school is
     * locked.
     */
    private int selectedStudentCount = 0;
    private int selectedGroupCount = 0;
    private long selectedSchoolId = 0;

	protected int sendType = 0;
	protected ContactNode rootItem = null;


}
