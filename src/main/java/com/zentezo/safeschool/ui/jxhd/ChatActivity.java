/*
 * One-to-one chat with a partner passed in as a Parcelable "user" extra. onCreate runs initViews,
 * initPartner, loadData and then the history request, in that order. History and sending are both
 * HTTP POSTs to the same API URL, and a loading indicator is shown while each runs. A successful
 * send clears the input and loads the history again. The send bar is hidden for users whose role
 * is below 3.
 */
package com.zentezo.safeschool.ui.jxhd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.adapter.MessageListAdapter;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.MessageListManager;
import com.zentezo.safeschool.manager.StringResultManager;
import com.zentezo.safeschool.model.MessageItem;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.utils.DateUtils;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;

public class ChatActivity extends BaseActivity {

    private EditText inputEdit;
    private Button sendButton;
    private TopBarView topBar;
    private LinearLayout sendLayout;
    private ListView messageList;

    protected MessageListAdapter chatAdapter;
    private GlobalContext app;
    private List<MessageItem> messages;
    private long partnerId;
    private UserEntity loggedInUser;
    private String partnerName;
    private UserEntity partner;
    private String content;
    private String messageId;
    private String senderId;
    private String receiverJid;
    private String domain;

    private void loadMessages() {

        // The request is keyed by the logged-in user's id and the partner's id.
        HttpEntity httpEntity = ApiRequestBuilder.buildFriendEntity(loggedInUser.getUserId(), partnerId);

        MessageListManager manager = new MessageListManager(this, ServerUrls.safeSchoolApiUrl, "getChatMessageList");
        manager.setListener(new BaseHttpManager.ResponseCallback<List<MessageItem>>() {
            @Override
            public void onCancel() {
                hideLoading();
            }

            @Override
            public void onSuccess2(List<MessageItem> result) {
                hideLoading();
                messages = result;
                // A toast is shown when the result is empty or null, or when no partner is set.
                if (messages != null && messages.size() > 0 && partner != null) {
                    Logger.info("ChatActivity", result.get(result.size() - 1).getMessageContent());
                    // The adapter is created and attached only on the first non-empty load. Every
                    // load, including that first one, then passes the result through addItems.
                    if (chatAdapter == null) {
                        chatAdapter = new MessageListAdapter(app, messages, partner);
                        messageList.setAdapter(chatAdapter);
                    }

                    chatAdapter.addItems(messages);
                    chatAdapter.notifyDataSetChanged();
                } else {
                    showCustomToastText("暂无对话消息");
                }

            }

            @Override
            public void onFailure2(String errorMsg) {
                hideLoading();
                showCustomToastText(errorMsg);
            }

            @Override
            public void onStart() {
                showLoading(getString(R.string.loading_data));
            }
        });
        manager.postEntity(httpEntity);
    }

    @Override
    protected void initViews() {
        topBar = (TopBarView) findViewById(R.id.top_bar);
        topBar.getRightText().setText(R.string.user_info);
        messageList = (ListView) findViewById(R.id.chat_list);
        inputEdit = (EditText) findViewById(R.id.input_message);
        sendButton = (Button) findViewById(R.id.ButtonSend);
        sendLayout = (LinearLayout) findViewById(R.id.sendmsg_ll);
        // Reads app, so app must be assigned before initViews runs. Users with a role below 3 see
        // the history but get no input bar.
        if (app.getUserEntity().getuserRole() < 3) {
            sendLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void loadData() {


        this.topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.roll_down);
            }
        });

        this.topBar.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("userId", partnerId);
                intent.setClass(ChatActivity.this, ContacterDetail.class);
                startActivity(intent);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Empty input is refused with a toast and nothing is sent.
                if (TextUtils.isEmpty(inputEdit.getText())) {
                    showCustomToastText("输入数据不能为空");
                    return;
                }
                content = inputEdit.getText().toString();
                // The current date-time string serves as the message id. The sender and receiver
                // are worked out fresh on each click.
                messageId = DateUtils.getCurrentDateTime();
                senderId = "" + app.getUserEntity().getUserId();
                // Builds the receiver as "<partnerId>@<role>", e.g. parent 1024 gives "1024@2".
                receiverJid = partnerId + "@" + domain;
                // sendMessage reads content, messageId and receiverJid, so these fields must be
                // set first.
                ChatActivity.this.sendMessage();
            }

        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.chat);


        app = GlobalContext.getInstance();
        this.initViews();
        // Must run after initViews, because it writes to inputEdit and topBar. It must also run
        // before loadData and the history request, which read partnerId and loggedInUser.
        this.initPartner();
        this.loadData();

        this.loadMessages();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back closes with the same roll_down animation as the top-left button and consumes the
        // key.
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
    protected void onResume() {
        super.onResume();

    }

    protected void initPartner() {
        messages = new ArrayList<MessageItem>();
        loggedInUser = GlobalContext.getInstance().getUserEntity();
        // The "user" extra is required. Without it, partner is null and the next line throws.
        partner = getIntent().getParcelableExtra("user");
        partnerName = partner.getUserName();
        Logger.info("接收到的", "" + partner.toString());
        if (partnerName != null) {

            inputEdit.setHint("@" + partnerName);
        }
        partnerId = partner.getUserId();
        // domain holds the partner's role as text and is later used as the part of receiverJid
        // after "@".
        domain = "" + partner.getuserRole();

        if (partnerName != null) {
            topBar.getTitle().setText("@" + partnerName);
        }
    }

    protected void sendMessage() {

        // The sender id goes in as a string, next to the receiver address and message id built by
        // the send button.
        HttpEntity httpEntity = ApiRequestBuilder.buildMessageEntity("" + loggedInUser.getUserId(), "1", receiverJid, content, 0, messageId);
        StringResultManager manager = new StringResultManager(this, ServerUrls.safeSchoolApiUrl, "sendMessage");
        manager.setListener(new BaseHttpManager.ResponseCallback() {
            @Override
            public void onCancel() {
                hideLoading();
            }

            @Override
            public void onSuccess2(Object result) {
                // The result is cast to String, since StringResultManager is used here with a raw
                // callback type.
                handleSendSuccess((String) result);
            }

            @Override
            public void onFailure2(String errorMsg) {
                hideLoading();
                showCustomToastText(errorMsg);
            }

            @Override
            public void onStart() {
                showLoading(getString(R.string.loading_data));
            }

            // Instead of adding the sent message locally, it reloads the whole history from the
            // server. That request shows its own loading indicator.
            public void handleSendSuccess(String s) {
                hideLoading();
                inputEdit.setText("");
                loadMessages();
            }
        });
        manager.postEntity(httpEntity);

    }

}
