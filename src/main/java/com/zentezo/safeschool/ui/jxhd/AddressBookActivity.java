/*
 * Lists the contacts of the current user's school, lets the user search them, and opens either a
 * contact's details or a chat with them. onCreate reads the address book type from the intent,
 * then finds the views, wires their listeners and fills the list, in that order. One
 * ContactAdapter is switched between allContacts and searchResults as the search text changes.
 * Search queries the cache database by name or pinyin and resolves each hit through ContactStore.
 * The refresh button asks ContactStore to fetch contacts again, reloads chats and rebuilds the
 * list.
 */
package com.zentezo.safeschool.ui.jxhd;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.adapter.ContactAdapter;
import com.zentezo.safeschool.config.CacheDatabaseHelper;
import com.zentezo.safeschool.manager.ChatManager;
import com.zentezo.safeschool.ui.jxhd.notification.ContactGroup;
import com.zentezo.safeschool.ui.jxhd.notification.ContactGroup2;
import com.zentezo.safeschool.ui.jxhd.notification.ContactStore;
import com.zentezo.safeschool.ui.jxhd.notification.NotificationUserInfo;
import com.zentezo.safeschool.utils.StringUtils2;
import com.zentezo.safeschool.widget.TopBarView;
import com.obnolio.library.emoji.view.EmojiconEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddressBookActivity extends BaseActivity {

    /**
     * Raw Comparator that casts both arguments to NotificationUserInfo, so it must only sort lists
     * of that type.
     */
    public class MemberComparator implements Comparator {
        // Higher group types come first; missing members count as group type zero.
        public int compareGroupType(NotificationUserInfo m1, NotificationUserInfo m2) {
            long t1 = (null == m1) ? 0 : m1.groupType;
            long t2 = (null == m2) ? 0 : m2.groupType;
            // Sorts in descending order. For example, t1 = 1 and t2 = 3 returns 1, so m2 goes
            // first. Collections.sort is stable, so equal group types keep their order from the
            // groups.
            return t1 < t2 ? 1 : (t1 > t2 ? -1 : 0);
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareGroupType((NotificationUserInfo) lhs, (NotificationUserInfo) rhs);
        }
    }

    protected ContactStore contactManager;
    private ContactAdapter contactAdapter;
    private ArrayList<NotificationUserInfo> allContacts = new ArrayList<NotificationUserInfo>();
    public GlobalContext app;
    private ListView contactList;
    private EmojiconEditText searchBar;
    public ArrayList<NotificationUserInfo> searchResults = null;
    private SQLiteDatabase database;
    private Button searchClearBtn;
    private TextView noResultText = null;
    private TextView searchIconText;
    private ImageView searchIcon;
    private String addressBookType = "";
    private TopBarView topBar;

    /**
     * Returns a new list without any entry whose userId equals the logged-in user's id. The input
     * list is left as it is.
     */
    private ArrayList<NotificationUserInfo> excludeSelf(ArrayList<NotificationUserInfo> infos) {
        ArrayList<NotificationUserInfo> result = new ArrayList<NotificationUserInfo>();
        for (NotificationUserInfo info : infos) {
            if (app.getUserEntity().getUserId() != info.userId) {
                result.add(info);
            }
        }
        return result;
    }

    private void readAddressBookType() {
        Intent intent = getIntent();
        if (null != intent) {
            // Becomes null if the extra is missing. The item click compares with the literal on
            // the left, so null goes to the chat branch.
            addressBookType = intent.getStringExtra("address_book_type");
        }
    }

    private void refreshContacts() {
        ContactStore.getInstance(context).fetchContacts(app.getUserEntity(), this, true);
        ChatManager.getInstance(this).reloadChats();
    }

    @Override
    protected void initViews() {
        topBar = (TopBarView) findViewById(R.id.top_bar);
        topBar.getTitle().setText(R.string.address_book_title);
        topBar.getRightBtn().setVisibility(View.VISIBLE);
        topBar.getRightBtn().setImageResource(R.drawable.adrsbook_refresh_icon);
        noResultText = (TextView) findViewById(R.id.no_search_result_tv);
        searchBar = (EmojiconEditText) findViewById(R.id.contact_search_bar);
        searchBar.setText("");
        searchBar.clearFocus();
        searchResults = new ArrayList<NotificationUserInfo>();
        searchClearBtn = (Button) findViewById(R.id.search_clear_btn);
        searchClearBtn.setVisibility(View.GONE);
        contactList = (ListView) findViewById(R.id.lv_address_list);
        searchIconText = (TextView) findViewById(R.id.search_icon_text);
        searchIcon = (ImageView) findViewById(R.id.search_icon);
    }

    @Override
    protected void loadData() {

        topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.roll_down);
            }
        });
        topBar.getRightBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshContacts();
                reloadContactList();
            }
        });

        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is taken from whichever list the adapter holds right now, the full list
                // or the search results.
                NotificationUserInfo info = (NotificationUserInfo) contactAdapter.getContact(position);

                Intent intent = new Intent();
                // Only the "show_address_book_contacter" type opens contact details, keyed by
                // "userId". Every other type opens a chat keyed by "receiver_id".
                if ("show_address_book_contacter".equals(addressBookType)) {
                    intent.putExtra("userId", info.userId);
                    intent.setClass(AddressBookActivity.this, ContacterDetail.class);
                } else {
                    intent.putExtra("receiver_id", info.userId);
                    intent.setClass(AddressBookActivity.this, ChatSessionActivity.class);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up,R.anim.roll);
            }
        });

        searchBar.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change to non-empty text runs a new database query and shows the results.
                // Empty text restores the full list, shows the placeholder search text again and
                // drops focus.
                if (s.length() != 0) {
                    searchClearBtn.setVisibility(View.VISIBLE);
                   searchContacts(s.toString());
                    if (null != searchResults && searchResults.size() > 0) {
                        noResultText.setVisibility(View.GONE);
                    } else {
                        noResultText.setVisibility(View.VISIBLE);
                    }
                    contactAdapter.setContacts(searchResults);
                    contactAdapter.setSearchMode(true);
                    contactAdapter.notifyDataSetChanged();
                } else {
                    searchClearBtn.setVisibility(View.GONE);
                    contactAdapter.setContacts(allContacts);
                    contactAdapter.setSearchMode(false);
                    contactAdapter.notifyDataSetChanged();
                    noResultText.setVisibility(View.GONE);
                    searchIconText.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                    searchBar.clearFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus swaps the placeholder text for the icon. The icon is reset to
                // the text in the empty-text branch above.
                if (hasFocus) {
                    searchIconText.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        EmojiconEditText.PasteListener pasteListener=new EmojiconEditText.PasteListener() {
            @Override
            public void onPaste() {
                if(hasClipboardText()){
                    String pasteString=getClipboardText();
                    // Appends the clipboard text to the current text. Setting it fires the text
                    // watcher, so the paste starts a search.
                    searchBar.setText(searchBar.getText().append(pasteString));
                }
            }
        };
        searchBar.setPasteListener(pasteListener);
        searchClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchClearBtn.setVisibility(View.GONE);
                contactAdapter.setContacts(allContacts);
                contactAdapter.setSearchMode(false);
                contactAdapter.notifyDataSetChanged();
                // Clearing the text also fires the watcher's empty branch, which repeats the
                // restore above and resets the search icons.
                searchBar.setText("");
            }
        });
    }

    /**
     * Clears the previous results first, so empty or null input leaves an empty list.
     */
    public void searchContacts(String username) {
        searchResults.clear();
        if (username != null && !username.equals("")) {
            // Single quotes are removed, and the text is passed as bound ? arguments rather than
            // joined into the SQL.
            username = username.replace("'", "");
            String[] userIds = new String[]{"user_id"};
            String restrictions = "(user_name like ? or pinyin like ?)";
            // Both patterns match anywhere in the column, so "Li" becomes "%Li%". The pinyin
            // pattern wraps the output of StringUtils2.toPinyin, called with "%" as its second
            // argument.
            String[] restrictionArgs = new String[]{"%" + username + "%",
                    "%" + StringUtils2.toPinyin(username, "%") + "%"};

            Cursor cursor = database.query("notice_contact_user_info_table", userIds, restrictions, restrictionArgs, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long uid = cursor.getLong(cursor.getColumnIndex("user_id"));
                // Skips the logged-in user, as excludeSelf does for the full list. Each other id
                // is turned into a contact object by ContactStore.findUser.
                if (uid != app.getUserEntity().getUserId()) {
                    NotificationUserInfo info = ContactStore.getInstance(AddressBookActivity.this).findUser(uid);
                    searchResults.add(info);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    @Override
    public boolean hasClipboardText(){
        // Uses the android.text ClipboardManager, whose hasText guards the paste handler before
        // getClipboardText is read.
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.hasText();
    }

    @Override
    public String getClipboardText(){
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getText().toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addrbook_list);

        // Keeps the soft keyboard hidden when the screen opens, even though the search bar is an
        // input field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        app = GlobalContext.getInstance();
        // ContactStore opens the database helper, so it comes before the readable database.
        contactManager = ContactStore.getInstance(this);
        database = CacheDatabaseHelper.getReadableDb();

        // Order matters: initViews creates the views that loadData wires up. reloadContactList
        // needs contactList, contactManager and app set above.
        readAddressBookType();
        initViews();
        loadData();

        reloadContactList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back does the same as the top-left button, closing with the roll_down animation, and
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.roll_down);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the text fires the watcher, so on return the full list is shown and there is no
        // leftover search.
        if (null != searchBar && null != noResultText) {
            searchBar.setText("");
            noResultText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void reloadContactList() {
        // Reads the school groups from the database only when the store holds none in memory.
        if (contactManager.getSchoolGroups().size() == 0) {
            contactManager.reloadFromDb();
        }
        List<ContactGroup2> groups = contactManager.getSchoolGroups();
        List<ContactGroup> contactGroups = new ArrayList<ContactGroup>();
        if (null != groups) {
            for (ContactGroup2 group : groups) {
                // The numeric group id is turned into a string to compare it with the school id,
                // so group 57 matches school id "57".
                if (currentUser.getSchoolId().equals("" +group.groupId)) {
                    contactGroups.addAll(group.groups);
                }
            }

            allContacts = new ArrayList<NotificationUserInfo>();

            if (null != contactGroups) {
                for (ContactGroup contactGroup : contactGroups) {
                    // Members from all matching groups are put into one list in group order. That
                    // list then has the user removed, is sorted by group type and gets a fresh
                    // adapter.
                    allContacts.addAll((ArrayList<NotificationUserInfo>)contactGroup.members);
                }
            }
            allContacts = excludeSelf(allContacts);
            MemberComparator comparator = new MemberComparator();
            Collections.sort(allContacts, comparator);
            contactAdapter = new ContactAdapter(app, allContacts);
            contactList.setAdapter(contactAdapter);
            contactAdapter.notifyDataSetChanged();
        }
    }
}
