/*
 * Runs a one-to-one chat screen: the receiver id from the launching intent becomes the session id,
 * and ChatManager's chat for that id is recopied into the adapter whenever messages change. Text,
 * picked or captured images and recorded voice clips each become a CMessage that dispatchMessage
 * first stores locally and then hands to IMManager, whose SendCallback rewrites the stored send
 * state and refreshes the list. Incoming IM messages only trigger a refresh, through a listener
 * that is registered in onStart and removed in onStop. Voice playback reports back through
 * onStart2/onStop2 with a list position, or -1 for the record dialog's preview. onCreate must
 * build the views before wiring listeners and reading the intent, since both use them.
 */
package com.zentezo.safeschool.ui.jxhd;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.adapter.ChatMessageAdapter;
import com.zentezo.safeschool.callback.StageCallback;
import com.zentezo.safeschool.manager.ChatManager;
import com.zentezo.safeschool.helper.audio.PlaybackController;
import com.zentezo.safeschool.helper.audio.RecordTouchListener;
import com.zentezo.safeschool.helper.emoji.EmojiPanel;
import com.zentezo.safeschool.model.CMessage;
import com.zentezo.safeschool.model.Chat;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.ui.jxhd.notification.ContactStore;
import com.zentezo.safeschool.ui.jxhd.notification.NotificationUserInfo;
import com.zentezo.safeschool.utils.DialogHelper;
import com.zentezo.safeschool.utils.ImageUtils;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.NetworkUtils;
import com.zentezo.safeschool.utils.OutputPathStore;
import com.zentezo.safeschool.widget.AudioDialog;
import com.zentezo.safeschool.widget.AudioImageView;
import com.zentezo.safeschool.widget.MsgPullListView;
import com.zentezo.safeschool.widget.TopBarView;
import com.obnolio.imsdk.IMManager;
import com.obnolio.imsdk.callback.MessageCallback;
import com.obnolio.imsdk.callback.SendCallback;
import com.obnolio.imsdk.model.Message2;
import com.obnolio.library.emoji.view.EmojiconEditText;
import com.obnolio.safeschool.widget.photoview.PhotoView;
import com.obnolio.safeschool.widget.photoview.PhotoViewAttacher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.obnolio.afinal.utils.Utils;

/**
 * Receives adapter row actions, playback start/stop events and recording events as callbacks on
 * this activity, so all UI updates for them happen here.
 */
public class ChatSessionActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        ChatMessageAdapter.OnMessageActionListener, PlaybackController.PlaybackListener,
        RecordTouchListener.RecordCallback {
    private MsgPullListView messageListView;
    private EmojiconEditText inputEditText;
    private ImageView selectKeyboardIcon;
    private ImageView selectPlusIcon;
    private LinearLayout plusPanel;
    private RelativeLayout photoButton;
    private RelativeLayout cameraButton;
    private RelativeLayout emojiButton;
    private LinearLayout textInputLayout;
    private Button pressToSpeakButton;
    private RelativeLayout emojiPanel;
    private ImageView volumeIcon;
    private View recordingView;
    private Button sendButton;
    private ListView listView;
    private final int pickRequestCode = 1;
    private final int cameraRequestCode = 2;
    private TopBarView topBar;
    private ChatMessageAdapter messageAdapter = null;
    /**
     * Key into ChatManager, set by initIntentData to the decimal text of receiverId; receiver 42
     * gives session "42".
     */
    private String sessionId = "";
    /**
     * Passed unchanged to every IMManager send call, together with sendFlag.
     */
    private String sessionKey = "";
    private int sendFlag = 0;
    /**
     * One-element array built from receiverId; dispatchMessage refuses to send when it is null or
     * empty, and sendMessage stores its first entry as the message's receiver.
     */
    private long[] receiverIds = null;
    /**
     * currentUserId is filled by loadCurrentUser; onAvatarClick compares it with a message's
     * senderId so tapping your own avatar does nothing.
     */
    private long currentUserId = 0, receiverId = 0;
    public GlobalContext globalContext;
    private UserEntity currentUser;
    /**
     * True while the press-to-speak button replaces the text row; toggleVoiceInput flips it and
     * showTextInput forces it back to false.
     */
    private boolean voiceMode = false;
    /**
     * Attached as the touch listener of the press-to-speak button and reports back through
     * onRecordStart, onLevelChanged and onRecordFinished.
     */
    private RecordTouchListener pressListener = new RecordTouchListener(this);
    /**
     * Kept so showRecordDialog does not open a second dialog over a showing one, and so the -1
     * playback callbacks can animate it.
     */
    private AudioDialog recordDialog = null;
    private PlaybackController playbackController = new PlaybackController(this);
    private RelativeLayout picLayout;
    public PhotoView photoView;
    public ProgressBar progressBar;
    public EmojiPanel emojiPanelHelper;

    /**
     * Stores a new outgoing message in the local chat before the network send, so it shows in the
     * list at once.
     */
    private void sendMessage(CMessage message) {
        Chat chat = ChatManager.getInstance(this).getOrCreateChat(sessionId);
        // Lookup is by clientMsgId; a message already in the chat is left exactly as it is.
        boolean checkAdd = chat.getCMessagePos(message.clientMsgId) < 0;

        if (checkAdd) {
            if (message.content == null && message.url == null) {
                showToast("请输入内容");
            }

            // Sender, receiver and time are stamped here rather than by callers, which only fill
            // content type and payload.
            message.senderId = currentUserId;
            if (receiverIds != null && receiverIds.length > 0)
                message.receiverId = receiverIds[0];
            message.createTime = System.currentTimeMillis();

            // Without a network the message is stored with state 0, the same state onSendError
            // sets; otherwise 2 marks it as waiting for the send callback, which later sets 1 or
            // 0.
            if (!NetworkUtils.checkNetwork(this, true)) {
                message.sendState = 0;
            } else {
                message.sendState = 2;
            }

            ChatManager.getInstance(this).addMessage(message, false, message.sendState, true);
            refreshMessageList(true, 100);
        }
    }

    /**
     * needSend is true for new messages, which are stored first, and false for resends, whose
     * message is already in the chat under the same clientMsgId.
     */
    private void dispatchMessage(CMessage message, boolean needSend) {
        if (needSend) {
            sendMessage(message);
        }
        // 发送聊天消息
        List<Long> receivers = new ArrayList<Long>();
        // With no receivers nothing reaches IMManager and only a toast is shown; a new message has
        // by then already been stored locally.
        if (receiverIds != null && receiverIds.length > 0) {
            for (long receiver : receiverIds) {
                receivers.add(receiver);
            }

            SendCallback result = new SendCallback() {
                @Override
                public void onSendError(int errorType, String errorMsg, long clientMsgId) {
                    Logger.debug("ipconfig----tcp.school.example1102");
                    Logger.debug("ipconfig----http://fileapi.school.example/app-file/upload/fileUpload");
                    // Both callbacks find the stored message by clientMsgId, set its state and
                    // time, save it through addMessage and refresh; when the id is not found, a
                    // fresh empty CMessage is passed to addMessage instead.
                    Chat chat = ChatManager.getInstance(ChatSessionActivity.this).getOrCreateChat(sessionId);
                    int pos = chat.getCMessagePos(clientMsgId);
                    CMessage message = new CMessage();
                    if (pos >= 0) {
                        message = chat.messageList.get(pos);
                        message.sendState = 0;
                        message.createTime = System.currentTimeMillis();
                    }
                    ChatManager.getInstance(ChatSessionActivity.this).addMessage(message, false, 0, false);
                    refreshMessageList(true, 100);
                    Logger.logInfoWithTag("IMDCC", "***** onError errorCode=" + errorType
                            + ", errorMsg=" + errorMsg
                            + ", clientMsgId=" + clientMsgId);
                }

                @Override
                public void onMessageSent(Message2 sentMessage) {
                    Chat chat = ChatManager.getInstance(ChatSessionActivity.this).getOrCreateChat(sessionId);
                    int pos = chat.getCMessagePos(sentMessage.clientMsgId);
                    CMessage message = new CMessage();
                    if (pos >= 0) {
                        message = chat.messageList.get(pos);
                        message.sendState = 1;
                        message.createTime = System.currentTimeMillis();
                    }
                    ChatManager.getInstance(ChatSessionActivity.this).addMessage(message, false, 1, false);
                    refreshMessageList(true, 100);
                }
            };
            // Content type 1 is sent as text, 2 as an image with its size, 4 as voice with its
            // duration; any other type is stored but never sent.
            if (message.contentType == 1) {
                IMManager.getInstance().sendText(message.clientMsgId, message.content, sessionKey, sendFlag, receivers, result);
            } else if (message.contentType == 2) {
                IMManager.getInstance().sendImage(message.clientMsgId, message.url, message.width, message.height, message.url, sessionKey, sendFlag, receivers, result);
            } else if (message.contentType == 4) {
                IMManager.getInstance().sendVoice(message.clientMsgId, message.url, message.duration, sessionKey, sendFlag, receivers, result);
            }
        } else {
            showToast("没有接收人");
        }
    }

    /**
     * Closes the full-screen image overlay opened by onItemClick; called by a tap on the photo and
     * by the back key.
     */
    public void hidePhotoView() {
        photoView.setVisibility(View.GONE);
        picLayout.setVisibility(View.GONE);
    }

    /**
     * Replaces the adapter's list with a copy of ChatManager's messages and marks the chat read;
     * when no chat exists yet the adapter keeps its current rows and is only notified.
     */
    private void refreshMessageList(boolean scrollToLast, int scrollDelay) {
        Chat chat = ChatManager.getInstance(this).getChat(sessionId);
        if (chat != null) {
            ChatManager.getInstance(this).markChatRead(chat);
            messageAdapter.getMessages().clear();
            messageAdapter.getMessages().addAll(chat.messageList);
        }

        messageAdapter.notifyDataSetChanged();
        if (scrollToLast) {
            // Selecting the position equal to the count moves the list to its last row.
            messageListView.setSelection(messageAdapter.getCount());
        }
    }

    /**
     * Only one confirmation dialog exists at a time; confirming stops any preview and sends the
     * recording as a voice message with its path and duration.
     */
    private void showRecordDialog(final String path, final int duration) {
        if ((recordDialog == null) || !recordDialog.isShowing()) {
            recordDialog = DialogHelper.showCountDialog(this, duration, new StageCallback() {
                @Override
                public void onConfirm() {
                    playbackController.stopPlayback();

                    CMessage message = new CMessage();
                    message.contentType = 4;
                    message.url = path;
                    message.duration = duration;
                    dispatchMessage(message, true);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onPause() {
                    // Position -1 marks the dialog's own preview, which onStart2 and
                    // onStop2 route to the dialog's animation instead of a list row.
                    playbackController.play(path, -1);
                }
            });
        }
    }

    // 获取列表中语音消息对应的AudioImageView
    private AudioImageView getAudioImageView(int position) {
        // Turns a data position into a child index of the visible rows; data position 12 with one
        // header is list position 13, and with list position 10 first on screen that gives child
        // 3. An off-screen row yields null because getChildAt returns null out of range.
        int ivIndex = position - messageListView.getFirstVisiblePosition()
                + messageListView.getHeaderViewsCount();
        View curView = messageListView.getChildAt(ivIndex);
        AudioImageView iiv = null;
        if (curView != null) {
            iiv = (AudioImageView) curView.findViewById(R.id.aiv_audio);
        }
        return iiv;
    }

    /**
     * A missing extra leaves receiverId at 0, so the session becomes "0" and the title is not set,
     * since the contact lookup only runs for positive ids.
     */
    private void initIntentData() {
        Intent intent = this.getIntent();
        if (intent != null) {
            receiverId = intent.getLongExtra("receiver_id", 0L);
            receiverIds = new long[]{receiverId};
            sessionId = receiverId + "";
            markChatRead();
            String name = "";
            if (receiverId > 0) {
                NotificationUserInfo userInfo = ContactStore.getInstance(context).findUser(receiverId);
                name = userInfo != null ? userInfo.userName : "";
                topBar.getTitle().setText(Utils.getNotNullString(name));
            }
            Logger.debug(Logger.TAG, " mCurrentReceiverId=" + receiverId);
        }
    }

    /**
     * Pages older history 10 messages at a time, skipping what the adapter already shows; with 25
     * rows, skip is 25 and up to 10 more are asked for.
     */
    private void loadMoreMessages() {
        int skip = messageAdapter.getCount();
        Chat chat = ChatManager.getInstance(this).getChat(sessionId);
        if (chat == null) {
            showToastRes(R.string.tip_no_more_notification);
            return;
        }
        boolean result = ChatManager.getInstance(this).loadMessages(chat, skip, 10);

        // 更新UI
        if (result) {
            // No scroll here, so the user stays where they pulled; the new rows appear because
            // refreshMessageList recopies chat.messageList.
            refreshMessageList(false, 0);
        } else {
            showToastRes(R.string.tip_no_more_notification);
        }
    }

    /**
     * Runs after initIntentData in onCreate so the first refresh reads the right session;
     * currentUser is taken from GlobalContext earlier in onCreate.
     */
    private void loadCurrentUser() {
        currentUserId = currentUser.getUserId();
        Logger.logInfoWithTag("IMDCC", "currentUserId=" + currentUserId);
        refreshMessageList(true, 0);
    }

    private void markChatRead() {
        Chat chat = ChatManager.getInstance(this).getChat(sessionId);
        if (chat != null) {
            chat.unReadCnt = 0;
        }
    }

    /**
     * Exceptions from stopping are printed rather than thrown so that onBackPressed still reaches
     * finish.
     */
    private void stopAudioPlayer() {
        if (playbackController != null) {
            try {
                playbackController.stopPlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The icon shows the mode the user would switch to: the keyboard icon while in voice mode, the
     * voice icon while typing.
     */
    private void toggleVoiceInput() {
        if (!voiceMode) {
            textInputLayout.setVisibility(View.GONE);
            pressToSpeakButton.setVisibility(View.VISIBLE);
            selectKeyboardIcon.setImageResource(R.drawable.ic_select_keyboard);
        } else {
            textInputLayout.setVisibility(View.VISIBLE);
            pressToSpeakButton.setVisibility(View.GONE);
            selectKeyboardIcon.setImageResource(R.drawable.ic_select_voice);
        }
        voiceMode = !voiceMode;
    }

    /**
     * Both hide helpers only act on a panel that is currently visible and tolerate a view not yet
     * found.
     */
    private void hideEmojiPanel() {
        if (emojiPanel != null)
            if (emojiPanel.getVisibility() == View.VISIBLE)
                emojiPanel.setVisibility(View.GONE);
    }

    private void hidePlusPanel() {
        if (plusPanel != null)
            if (plusPanel.getVisibility() == View.VISIBLE)
                plusPanel.setVisibility(View.GONE);
    }

    /**
     * Unlike toggleVoiceInput this always ends in text mode; the emoji button uses it because
     * picked emoji go into the text field.
     */
    private void showTextInput() {
        textInputLayout.setVisibility(View.VISIBLE);
        pressToSpeakButton.setVisibility(View.GONE);
        selectKeyboardIcon.setImageResource(R.drawable.ic_select_voice);
        voiceMode = false;
    }

    @Override
    protected void initViews() {
        topBar = (TopBarView) findViewById(R.id.top_bar);
        inputEditText = (EmojiconEditText) findViewById(R.id.et_input);
        plusPanel = (LinearLayout) findViewById(R.id.ll_plus);
        photoButton = (RelativeLayout) findViewById(R.id.iir_photo);
        cameraButton = (RelativeLayout) findViewById(R.id.iir_camera);
        emojiButton = (RelativeLayout) findViewById(R.id.iir_emoji);
        textInputLayout = (LinearLayout) findViewById(R.id.ll_text_input);
        pressToSpeakButton = (Button) findViewById(R.id.btn_press_to_speak);
        selectKeyboardIcon = (ImageView) findViewById(R.id.iv_select_keyboard);
        selectPlusIcon = (ImageView) findViewById(R.id.iv_select_plus);
        emojiPanel = (RelativeLayout) findViewById(R.id.emoji_rl);
        // The emoji panel is bound to inputEditText so a chosen emoji is inserted into the message
        // being typed.
        emojiPanelHelper = new EmojiPanel(this, inputEditText);
        emojiPanelHelper.setupViews(emojiPanel);
        volumeIcon = (ImageView) findViewById(R.id.iv_volume);
        recordingView = findViewById(R.id.view_audio_recording);
        sendButton = (Button) findViewById(R.id.btn_send_message);
        messageListView = (MsgPullListView) findViewById(R.id.prlv_chat);
        // The adapter starts empty; rows come only from refreshMessageList copying the chat.
        messageAdapter = new ChatMessageAdapter(this, new ArrayList<CMessage>(), this, 0L);
        messageListView.setAdapter(messageAdapter);

        //显示大图
        picLayout = (RelativeLayout) findViewById(R.id.msg_show_pic_rlayout);
        photoView = (PhotoView) findViewById(R.id.msg_show_pic);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected void onPhotoPicked(String photoPath) {
        Logger.debug(Logger.TAG, "photoPath=" + photoPath);

        // The full image is decoded only to read its width and height, which are sent with the
        // image message.
        if (photoPath != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
            CMessage message = new CMessage();
            message.contentType = 2;
            message.url = photoPath;
            message.width = bitmap.getWidth();
            message.height = bitmap.getHeight();

            dispatchMessage(message, true);
        }
    }

    /**
     * Empty paths are skipped; each remaining photo becomes its own message, and the list scrolls
     * to the end once after all of them.
     */
    @Override
    protected void onPhotosSelected(String[] photoPaths) {
        if (photoPaths != null) {
            for (String selPath : photoPaths) {
                if (TextUtils.isEmpty(selPath)) {
                    continue;
                }

                Bitmap bitmap = BitmapFactory.decodeFile(selPath);
                CMessage message = new CMessage();
                message.contentType = 2;
                message.url = selPath;
                message.width = bitmap.getWidth();
                message.height = bitmap.getHeight();

                dispatchMessage(message, true);
            }
            messageListView.setSelection(messageAdapter.getCount());
        }
    }

    /**
     * Wires all listeners; it needs the views that initViews has already looked up.
     */
    @Override
    protected void loadData() {
        topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sendButton.setOnClickListener(this);
        selectKeyboardIcon.setOnClickListener(this);
        selectPlusIcon.setOnClickListener(this);
        pressToSpeakButton.setOnClickListener(this);
        pressToSpeakButton.setOnTouchListener(pressListener);
        photoButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);

        // Returning false lets the field still take focus and open the keyboard while the panels
        // close.
        inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideEmojiPanel();
                hidePlusPanel();
                messageListView.setSelection(messageAdapter.getCount());
                return false;
            }
        });
        // Pasted clipboard text is appended to the end of the current text, not inserted at the
        // cursor.
        inputEditText.setPasteListener(new EmojiconEditText.PasteListener() {
            @Override
            public void onPaste() {
                // 如果剪切板中含有文字，则直接添加
                if (hasClipboardText()) {
                    String clipBoardText = getClipboardText();
                    inputEditText.setText(inputEditText.getText().append(clipBoardText));
                }
            }
        });

        messageListView.setOnTouchListener(this);

        messageListView.setOnRefreshListener(new MsgPullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull-to-refresh gesture posts message 0 after 500 ms; uiHandler then ends
                // the refresh animation and loads older messages.
                uiHandler.sendEmptyMessageDelayed(0,500);
            }
        });

        messageListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                // The menu position counts header rows, so they are subtracted to index the
                // adapter; item id 1 is copy, offered only for text, and 2 is delete, the same ids
                // onContextItemSelected checks.
                int realPos = info.position - messageListView.getHeaderViewsCount();
                CMessage message = messageAdapter.getMessage(realPos);
                int contentType = message.contentType;
                menu.setHeaderTitle(R.string.operate);
                switch (contentType) {
                    case 1:
                        menu.add(0, 1, 0, R.string.copy);
                        menu.add(0, 2, 0, R.string.delete);
                        break;
                    case 2:
                        menu.add(0, 2, 0, R.string.delete);
                        break;
                    case 4:
                        menu.add(0, 2, 0, R.string.delete);
                        break;
                    default:
                        break;
                }
            }
        });

        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                Logger.debug("dcc", "onPhotoTap");
                // Tapping the enlarged photo closes the overlay.
                if (photoView != null && photoView.getVisibility() == View.VISIBLE) {
                    hidePhotoView();
                }
            }
        });
    }

    @Override
    public void onAvatarClick(int position) {
        // Opens the contact detail screen for someone else's message, passing the sender id under
        // "userId".
        CMessage message = messageAdapter.getMessage(position);
        if (currentUserId != message.senderId) {
            Intent intent = new Intent();
            intent.putExtra("userId", message.senderId);
            intent.setClass(this, ContacterDetail.class);
            startActivity(intent);
        }
    }

    @Override
    public void onError(int errorType, String errorMsg, int extra) {
        // Shows the error text from a listener callback as a toast.
        showToast(errorMsg);
    }

    @Override
    public void onItemClick(View view, int position) {
        // An image message opens the overlay with a spinner while Glide loads message.url; a
        // failed load shows the default image instead, so the overlay never stays empty.
        CMessage message = messageAdapter.getMessage(position);
        switch (message.contentType) {
            case 2:
                progressBar.setVisibility(View.VISIBLE);
                picLayout.setVisibility(View.VISIBLE);
                //查看大图
                String path = message.url;
                Glide.with(this).load(path).asBitmap().placeholder(R.drawable.image_default).into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (bitmap != null) {
                            photoView.setImageBitmap(bitmap);
                            progressBar.setVisibility(View.GONE);
                            photoView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        progressBar.setVisibility(View.GONE);
                        if (photoView != null) {
                            photoView.setImageResource(R.drawable.image_default);
                            photoView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                break;
            case 4:
                message.audioPlayingState = 0;
                if (message != null) {
                    // The row's position is passed so onStart2 and onStop2 can update and animate
                    // this exact row.
                    playbackController.play(message.path, position);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResendClick(int position) {
        // Puts the message back into the waiting state and sends it again without storing a second
        // copy; the callbacks then update the existing row through its unchanged clientMsgId.
        CMessage message = messageAdapter.getMessage(position);
        message.sendState = 2;
        dispatchMessage(message, false);
    }

    @Override
    public void onRecordFinished(String filePath, int recordTime) {
        recordingView.setVisibility(View.GONE);
        if (filePath != null) {
            // A recording shorter than 1 unit of the reported time is rejected with a toast; a
            // null path only hides the recording indicator.
            if (recordTime < 1) {
                showToast("录音时长太短");
            } else {
                showRecordDialog(filePath, recordTime);
            }
        }
        messageListView.setSelection(messageAdapter.getCount());
    }

    @Override
    public void onStart2(final int position) {
        Logger.debug(Logger.TAG, "onAudioStart");
        // Marks the row's message as playing with state 1 and starts its animation only when the
        // row is on screen.
        if (position == -1) {// -1代表弹出框的语音播放
            if (recordDialog != null) {
                recordDialog.startPlayAnimation();
            }
        } else if (position >= 0) {
            CMessage message = messageAdapter.getMessage(position);
            message.audioPlayingState = 1;
            AudioImageView aiv = getAudioImageView(position);
            if (aiv != null) {
                aiv.startPlayingAnim();
            }
        }
    }

    @Override
    public void onStop2(final int position) {
        Logger.debug(Logger.TAG, "onAudioStop position=" + position);
        // Marks the row's message with state 3 and stops its animation if the row is visible.
        if (position == -1) {// -1代表弹出框的语音播放
            if (recordDialog != null) {
                recordDialog.stopPlayAnimation();
            }
        } else if (position >= 0) {
            CMessage message = messageAdapter.getMessage(position);
            Logger.debug(Logger.TAG, "onAudioStop message=" + message);
            message.audioPlayingState = 3;
            AudioImageView aiv = getAudioImageView(position);
            if (aiv != null) {
                aiv.stopPlayingAnim();
            }
        }
    }


    @Override
    public void onRecordStart() {
        // Shows the recording indicator for the duration of a press-to-speak recording;
        // onRecordFinished hides it.
        recordingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLevelChanged(int level) {
        // The recorder's level drives the drawable level of the volume icon.
        volumeIcon.setImageLevel(level);
    }

    @Override
    protected int getPhotoMode() {
        return 3;
    }

    @Override
    protected void openDefaultPhotoPicker() {
        openPhotoPicker(0);
    }

    @Override
    public void onBackPressed() {
        // With the image overlay open, back only closes it; otherwise the chat is marked read,
        // playback stops and the activity finishes with the roll-down exit animation.
        if (photoView != null && photoView
                .getVisibility() == View.VISIBLE) {
            hidePhotoView();
        } else {
            super.onBackPressed();
            markChatRead();
            stopAudioPlayer();
            finish();
            overridePendingTransition(0, R.anim.roll_down);
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard/voice toggle also closes the keyboard and both panels so only one input
        // surface is shown.
        if (view == selectKeyboardIcon) {
            toggleVoiceInput();
            this.hideKeyboard();
            hideEmojiPanel();
            hidePlusPanel();
        } else if (view == selectPlusIcon) {
            hideKeyboard();
            hideEmojiPanel();
            // The plus button toggles the attachment panel and scrolls to the last message.
            plusPanel.setVisibility(plusPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            messageListView.setSelection(messageAdapter.getCount());
        } else if (view == sendButton) {
            // Whitespace-only input is rejected, but the text is sent untrimmed: "  " gives a
            // toast while " hi " is sent as " hi ". The field is cleared after dispatch.
            if (TextUtils.isEmpty(inputEditText.getText().toString().trim())) {
                showToastRes(R.string.tip_input_not_empty);
            } else {
                CMessage message = new CMessage();
                message.contentType = 1;
                message.content = inputEditText.getText().toString();
                dispatchMessage(message, true);
                inputEditText.setText("");
            }
        } else if (view == photoButton) {
            hidePlusPanel();
            openDefaultPhotoPicker();
        } else if (view == cameraButton) {
            hidePlusPanel();
            openCamera();
        } else if (view == emojiButton) {
            hidePlusPanel();
            showTextInput();
            emojiPanel.setVisibility(View.VISIBLE);
            messageListView.setSelection(messageAdapter.getCount());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int realPos = info.position - messageListView.getHeaderViewsCount();
        // Delete removes the message from ChatManager and from the adapter's list directly, then
        // redraws without recopying the whole chat.
        CMessage message = messageAdapter.getMessage(realPos);
        if (item.getItemId() == 1) {
            copyToClipboard(message.content);
        } else if (item.getItemId() == 2) {
            Chat chat = ChatManager.getInstance(this).getChat(sessionId);
            ChatManager.getInstance(this).deleteMessage(chat, message);
            messageAdapter.getMessages().remove(message);
            messageAdapter.notifyDataSetChanged();
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Order matters: views are found, listeners wired, the intent read to set the session, and
     * only then the current user loaded and the first refresh run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        globalContext = GlobalContext.getInstance();
        currentUser = globalContext.getUserEntity();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.interact_chat_session);
        initViews();
        loadData();
        initIntentData();
        loadCurrentUser();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (messageAdapter != null && messageListView != null) {
            // Each return to the screen scrolls to the newest message.
            messageListView.setSelection(messageAdapter.getCount());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receive listener is attached only while the screen is visible and detached in
        // onStop.
        IMManager.getInstance().addSessionListener(imReceiveCallback);
    }

    @Override
    protected void onStop() {
        super.onStop();
        IMManager.getInstance().removeSessionListener(imReceiveCallback);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // On the list, lifting a finger closes both panels and the keyboard; returning false keeps
        // scrolling and row clicks working.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            hideEmojiPanel();
            hidePlusPanel();
            hideKeyboard();
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Whenever the window regains focus, any recording in progress is cancelled, its indicator
        // hidden and the record dialog cancelled.
        if (hasFocus && pressListener != null) {
            pressListener.cancelRecording();
            recordingView.setVisibility(View.GONE);
            if (recordDialog != null) {
                recordDialog.cancel();
            }
        }
    }

    private MessageCallback imReceiveCallback = new MessageCallback() {
        @Override
        public void onMessageReceived(Message2 recvMessage) {
            // The received message is only logged; the refresh recopies the chat from ChatManager.
            Logger.logInfoWithTag("IMDCC", "onSuccess message.content=" + recvMessage.content
                    + ", message.msgId=" + recvMessage.msgId);
            refreshMessageList(true, 100);
        }
    };

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Created without a looper argument, the handler runs on the thread that builds the
            // activity, so it can end the refresh animation and update the list.
            messageListView.onRefreshComplete();
            loadMoreMessages();
        }
    };

    protected void openCamera() {
        // With EXTRA_OUTPUT the camera writes the photo to the created file, so its path is saved
        // in OutputPathStore for when the result with request code 101 comes back.
        if (!Utils.checkSdcardExists()) { // 检查sd卡是否可用
            showToast(getString(R.string.tip_sdcard_cannot_use));
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = ImageUtils.createPhotoFile();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        OutputPathStore.getInstance().setOutputPath(file.getAbsolutePath());
        startActivityForResult(intent, 101);
    }

}
