/*
 * Binds a list of chat messages to row views, choosing the layout from the content type and from
 * whether the sender is the logged-in user. Type 1 is text, type 2 is an image, type 4 is audio,
 * and any other type is shown as text. The constructor calls initDimens, which reads the current
 * user ID and works out pixel sizes from resources and the screen width. getView then inflates the
 * row and runs the matching bind method, and last it sets the date header and the avatar. Taps on
 * content and avatars go to the OnMessageActionListener, and resend taps reach it only after the
 * user confirms a dialog.
 */
package com.zentezo.safeschool.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.cache.LoadCallback;
import com.zentezo.safeschool.cache.UrlCache;
import com.zentezo.safeschool.callback.LifecycleCallback;
import com.zentezo.safeschool.model.CMessage;
import com.zentezo.safeschool.text.link.ShortPressLinkMovement;
import com.zentezo.safeschool.ui.jxhd.ContacterDetail;
import com.zentezo.safeschool.ui.jxhd.notification.ContactStore;
import com.zentezo.safeschool.ui.jxhd.notification.NotificationUserInfo;
import com.zentezo.safeschool.utils.DateUtils;
import com.zentezo.safeschool.utils.DialogHelper;
import com.zentezo.safeschool.utils.ImageUtils;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.widget.AudioImageView;
import com.bumptech.glide.Glide;

import java.util.Date;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

    private Context context;

    /**
     * The caller's list is kept by reference and handed back by getMessages. It may be null, and
     * then the adapter shows no rows.
     */
    private List<CMessage> messages;

    private LayoutInflater inflater;

    /**
     * Receives content, avatar and resend events. It is set once in the constructor.
     */
    private OnMessageActionListener listener;

    /**
     * 语音最大长度
     */
    private int maxAudioWidth = 200;
    /**
     * 语音最小宽度
     */
    private int audioMinWidth = 140;
    /**
     * 头像宽度
     */
    private int avatarSize = 40;
    /**
     * 图片缩略图宽度和高度
     */
    private int photoThumbWidth = 200;
    private int photoThumbHeight = 150;

    /**
     * 重发图标大小,右侧右间隙大小
     */
    private int resendIconSize = 40;
    private int resendIconMargin = 10;


    /**
     * This is the widest a text bubble may be. initDimens sets it to the screen width minus both
     * avatars, the resend icon with its gap, and three message margins.
     */
    private int textMaxWidth = 200;

    /**
     * 当前登录的用户ID
     */
    private long currentUserId = 0;

    /**
     * Callbacks raised from row views. Position is the adapter index of the message, and
     * onItemClick also gets the tapped content view, which is the audio container or the image.
     */
    public interface OnMessageActionListener {

        /**
         * 单击消息
         */
        void onItemClick(View view, int position);

        /**
         * 单击头像
         */
        void onAvatarClick(int position);

        /**
         * 重新发送
         */
        void onResendClick(int position);
    }

    /**
     * The currentUserId field that getView compares senders against is filled by initDimens from
     * GlobalContext.
     */
    public ChatMessageAdapter(Context context, List<CMessage> messages, OnMessageActionListener listener, long currentUserId) {
        this.context = context;
        this.messages = messages;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);

        // This must run before any getView, because row sizing and the left/right layout choice
        // read the values it sets.
        initDimens();
    }

    /**
     * 替换URLSpan,以使用系统的浏览器打开
     */
    private void replaceUrlSpan(SpannableStringBuilder spannable, final URLSpan urlSpan) {

        // The range and flags are copied so the new span covers exactly the same characters, with
        // the same behaviour when text is inserted at its edges.
        int start = spannable.getSpanStart(urlSpan);
        int end = spannable.getSpanEnd(urlSpan);
        int flags = spannable.getSpanFlags(urlSpan);

        // 直接使用Span对象替换
        spannable.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // A plain ACTION_VIEW intent for the span's URL, so whatever app handles that URL
                // scheme shows it.
                Uri uri = Uri.parse(urlSpan.getURL());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Tags the intent with this app's package name as the calling application.
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());

                context.startActivity(intent);
            }
        }, start, end, flags);
    }


    private void bindAudioItem(final View view, final int position) {
    	final CMessage message = getMessage(position);
        if (message != null) {
            final int duration = message.duration;
            String url = message.url;
            // The shown length is capped at 60 seconds, and the same capped value drives the
            // bubble width.
            int seconds = duration > 60 ? 60 : duration;
            TextView tv = (TextView) view.findViewById(R.id.tv_content);
            final ImageView iv = (ImageView) view.findViewById(R.id.iv_send_state);

            tv.setText(context.getString(R.string.chat_audio_second, String.valueOf(seconds)));

            // 获取音频播放控件
            final RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl_audio);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl.getLayoutParams();
            // The width grows linearly from audioMinWidth at 0 s to audioMinWidth + maxAudioWidth
            // at 60 s. For example, 30 s with maxAudioWidth 530 and audioMinWidth 140 gives 0.5 ×
            // 530 + 140 = 405 px, and a 90 s clip is capped at 60 s, giving 670 px.
            params.width = (int) (1.0f * seconds / 60 * maxAudioWidth + audioMinWidth);

            // Fetches the audio by URL. On success, the local file path is stored on the message
            // object rather than on the view, so it stays with the message if the row is redrawn.
            // An empty URL skips loading.
            UrlCache cache = new UrlCache();
            if(!TextUtils.isEmpty(url)) {
	            cache.load(url, new LoadCallback() {
					@Override
					public void onFailure(String url, String error) {
						Logger.log(Logger.TAG, "error=" + error);
					}

					@Override
					public void onSuccess(String url, String filePath) {
						Logger.log(Logger.TAG, "url=" + url + ", filePath=" + filePath);
						message.path = filePath;
					}
                });
            }

            // A tap on the bubble container, not on the whole row, reports onItemClick with that
            // container.
            rl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(rl, position);
                }
            });

            // The long press is passed up to the row view so the row's context menu opens.
            // Returning true stops the child from handling it further.
            rl.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // 长按上下文菜单
                    view.performLongClick();
                    return true;
                }
            });

            bindSendState(iv, position);
        }
    }

    private void bindImageItem(final View view, final int position, final boolean isLeft) {
        final ImageView iv = (ImageView) view.findViewById(R.id.iv_content);
        CMessage message = getMessage(position);
        String url = message.url;

        int iw = 0;
        int ih = 0;

        // A width or height that is missing or not positive falls back to the thumbnail size, so
        // Glide and the scaling step always get positive numbers.
        if (message.width > 0) {
            iw = message.width;
        } else {
            iw = photoThumbWidth;
        }

        if (message.height > 0) {
            ih = message.height;
        } else {
            ih = photoThumbHeight;
        }

        // Only positive results are written to the layout params, so a zero keeps the size set in
        // the layout file.
        int[] scaledSize = ImageUtils.computeScaledSize(new int[]{iw, ih}, photoThumbWidth, photoThumbHeight);
        int sw = scaledSize[0], sh = scaledSize[1];
        if (sw > 0) {
            iv.getLayoutParams().width = sw;
        }
        if (sh > 0) {
            iv.getLayoutParams().height = sh;
        }

        final ImageView sendStateIcon = (ImageView) view.findViewById(R.id.iv_send_state);

        // Glide decodes the image at the message's own size, or at the fallback size, and shows
        // the default image until loading finishes.
        Glide.with(context).load(url)
                .override(iw, ih).placeholder(R.drawable.image_default).into(iv);

        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(iv, position);
            }
        });

        iv.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // 长按上下文菜单
                view.performLongClick();
                return true;
            }
        });

        bindSendState(sendStateIcon, position);
    }

    /**
     * 绑定发送失败状态
     */
    private void bindSendState(ImageView view, final int position) {
        // A null icon view is skipped without error.
        if (view != null) {
            int state = getMessage(position).sendState;
            // Send state 0 shows the resend icon. Tapping it opens a confirmation dialog, and only
            // that dialog raises onResendClick.
            if (state == 0) {

                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showResendConfirm(position);
                    }
                });
            } else {
                // Any other state hides the icon and removes its listener.
                view.setVisibility(View.GONE);
                view.setOnClickListener(null);
            }
        }
    }

    /**
     * 让文本视图中的链接可以点击
     */
    private void linkifyUrls(TextView view) {
        // Text that is empty is left unchanged.
        if (view != null && !TextUtils.isEmpty(view.getText().toString())) {
            SpannableStringBuilder spannedStr = new SpannableStringBuilder(view.getText());
            // getUrls returns the URLSpans already in the TextView's text, so only links produced
            // by the preceding setText are found. Each one gets a ClickableSpan over the same
            // range on a copy, and the copy then replaces the text.
            URLSpan[] spans = view.getUrls();
            for (URLSpan s : spans) {
                // 替换URLSpan
                replaceUrlSpan(spannedStr, s);
            }

            view.setText(spannedStr);
        }
    }


    /**
     * 初始化尺寸
     */
    private void initDimens() {

        // getView compares each message's senderId against this ID to choose the right-hand (own)
        // or left-hand layout.
        currentUserId = GlobalContext.getInstance().getUserEntity().getUserId();
        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.chat_message_avatar_dimen);
        // Three message margins are taken off the screen width, together with two avatars and the
        // resend icon with its gap.
        int margins = context.getResources().getDimensionPixelSize(R.dimen.chat_message_margin_dimen) * 3;
        audioMinWidth = context.getResources().getDimensionPixelSize(R.dimen.chat_message_audio_dimen);
        resendIconSize = context.getResources().getDimensionPixelSize(R.dimen.chat_message_resend_icon_dimen);
        resendIconMargin = context.getResources().getDimensionPixelSize(R.dimen.chat_message_resend_icon_margin_dimen);
        // Subtracting audioMinWidth makes a 60 s bubble (maxAudioWidth + audioMinWidth) exactly as
        // wide as textMaxWidth. For example, a 1080 px screen with 120 px avatars, a 60 px icon, a
        // 20 px gap, 3 × 30 px margins and a 140 px minimum gives 1080 − 240 − 60 − 20 − 90 − 140
        // = 530.
        maxAudioWidth = context.getResources().getDisplayMetrics().widthPixels - 2 * avatarSize - resendIconSize
                - resendIconMargin - margins - audioMinWidth;

        // 图片缩略图的宽度和高度
        photoThumbWidth = context.getResources().getDimensionPixelSize(R.dimen.photo_thumb_width_dimen);
        photoThumbHeight = context.getResources().getDimensionPixelSize(R.dimen.photo_thumb_height_dimen);

        // 文本消息最大宽度
        textMaxWidth = context.getResources().getDisplayMetrics().widthPixels - 2 * avatarSize - resendIconSize - resendIconMargin - margins;
    }

    private void showResendConfirm(final int position) {
        // onResendClick is raised from the callback's onStart, and only when a listener is set.
        // onStop does nothing.
        DialogHelper.showMessageDialog(context, false, context
                .getString(R.string.confirm),
                context.getString(R.string.tip_is_resend),
                context.getString(R.string.tip), new LifecycleCallback() {
                    @Override
                    public void onStart() {

                        if (listener != null) {
                            listener.onResendClick(position);
                        }
                    }

                    @Override
                    public void onStop() {

                    }
                });
    }

    /**
     * 绑定播放状态的动画
     */
    private void bindAudioPlayState(View view, int position){
        // Assumes every audio layout contains the aiv_audio view.
        AudioImageView aiv = (AudioImageView) view.findViewById(R.id.aiv_audio);
        CMessage message = getMessage(position);
        if (message != null) {
            // 状态为0或3时不播放动画
            if (message.audioPlayingState == 0 || message.audioPlayingState == 3) {
                aiv.stopPlayingAnim();
            } else if (message.audioPlayingState == 1 || message.audioPlayingState == 2) {
                // 动画播放
                aiv.startPlayingAnim();
            } else {
                aiv.stopPlayingAnim();
            }
        }
    }

    
    /**
     * 绑定文本消息
     */
    private void bindTextItem(final View view, final int position) {
        TextView tv = (TextView) view.findViewById(R.id.tv_content);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_send_state);
        ImageView headView = (ImageView)view.findViewById(R.id.iv_avatar);
        // This listener builds an intent for ContacterDetail with the sender ID. getView later
        // sets its own click listener on the same avatar view, which replaces this one.
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("userId", getMessage(position).senderId);
                intent.setClass(context, ContacterDetail.class);
            }
        });
        // The text is set before linkifyUrls runs, because linkifyUrls reads the link spans from
        // the text that is currently set. The ShortPressLinkMovement set afterwards is what lets
        // the ClickableSpans respond to taps.
        tv.setText(getMessage(position).content);
        tv.setOnClickListener(null);
        // Caps the bubble at the width computed in initDimens so long messages wrap instead of
        // running under the avatar.
        tv.setMaxWidth(textMaxWidth);

        tv.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // 长按上下文菜单
                view.performLongClick();
                return true;
            }
        });

	    // 生成连接
        linkifyUrls(tv);

        // 处理链接点击
        tv.setMovementMethod(new ShortPressLinkMovement());

        bindSendState(iv, position);
    }

   

    public CMessage getMessage(int position){
    	// Returns null only when the list is null. An index outside the list throws from List.get.
    	return messages == null ? null : messages.get(position);
    }

    public List<CMessage> getMessages() {
        return messages;
    }

    @Override
    public int getCount() {

        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {

        // Every row reports the same ID, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call and convertView is not reused. Listeners and
        // visibility are therefore set afresh for each message.
        View view = null;

        // getCount is 0 for a null list, so when the list view calls getView the message here is
        // not null.
        final CMessage message = getMessage(position);
        // Only content types 1, 2 and 4 have their own layout. Any other type is shown with the
        // text layout so that a view is always inflated.
        if (message.senderId != currentUserId && message.contentType == 1) {
            view = inflater.inflate(R.layout.interact_chat_session_item_text_left,
                    parent, false);
            bindTextItem(view, position);
        } else if(message.senderId == currentUserId && message.contentType == 1){
            view = inflater.inflate(R.layout.interact_chat_session_item_text_right,
                    parent, false);
            bindTextItem(view, position);
        } else if(message.senderId == currentUserId && message.contentType == 2){
        	view = inflater.inflate(R.layout.interact_chat_session_item_image_right,
                    parent, false);
        	bindImageItem(view, position, false);
        } else if(message.senderId != currentUserId && message.contentType == 2){
        	view = inflater.inflate(R.layout.interact_chat_session_item_image_left,
                    parent, false);
        	bindImageItem(view, position, true);
        } else if(message.senderId == currentUserId && message.contentType == 4){
        	view = inflater.inflate(R.layout.interact_chat_session_item_audio_right,
                    parent, false);
        	bindAudioPlayState(view, position);
        	bindAudioItem(view, position);
        } else if(message.senderId != currentUserId && message.contentType == 4){
        	view = inflater.inflate(R.layout.interact_chat_session_item_audio_left,
                    parent, false);
        	bindAudioPlayState(view, position);
        	bindAudioItem(view, position);
        } else {
            view = inflater.inflate(message.senderId == currentUserId
                    ? R.layout.interact_chat_session_item_text_right
                    : R.layout.interact_chat_session_item_text_left, parent, false);
            bindTextItem(view, position);
        }

       
        CMessage previous = null;
        // The first row has no previous message, so its date header is always shown.
        if (position > 0) {
            previous = getMessage(position - 1);
        }
        

     // 日期分组显示
        final TextView tvDate = (TextView) view.findViewById(R.id.tv_section);

        // The header shows when at least 120000 ms (two minutes) have passed since the previous
        // message. For example, times 0 and 119000 hide it, while 0 and 120000 show it.
        if (previous == null
                || (previous != null && message.createTime - previous.createTime >= 120000L)) {

            tvDate.setVisibility(View.VISIBLE);
            // 相对于当前日期的时间间隔
            tvDate.setText(DateUtils.formatRelativeTime(new Date(getMessage(position).createTime)));

        } else {
        	tvDate.setVisibility(View.GONE);
        }
        
        String picture = "";
        // The logged-in user's avatar comes from GlobalContext. For anyone else, the avatar is
        // looked up in ContactStore by senderId.
        if(getMessage(position).senderId == currentUserId) {
        	picture = GlobalContext.getInstance().getUserEntity().getHeadImage();
        } else {
            ContactStore contactStore = ContactStore.getInstance(context);
            NotificationUserInfo userEntity = contactStore.findUser(getMessage(position).senderId);
            picture = userEntity.avatar;
        }
     // 绑定头像
        ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        // This replaces the avatar listener that bindTextItem set, so avatar taps on every row
        // type go to onAvatarClick.
        ivAvatar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onAvatarClick(position);
            }
        });
        // Glide loads the avatar at the square avatarSize from initDimens and shows the default
        // avatar until it arrives.
        Glide.with(context).load(picture).override(avatarSize, avatarSize).placeholder(R.drawable.avatar_default).into(ivAvatar);

        return view;
    }

}
