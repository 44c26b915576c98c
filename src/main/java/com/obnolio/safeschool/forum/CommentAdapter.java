/*
 * Renders one topic's comments as rows, each an avatar plus a single styled line of text. getView
 * recycles rows through a holder and either loads the avatar or uses the default one. bindComment
 * then builds the spanned text: the author prefix becomes clickable and reports that comment's
 * author to the CommentAuthorClickListener, and in the reply form the reply target's name is
 * tinted. The listener is read when the span is tapped, so setListener may also be called after
 * rows are bound.
 */
package com.obnolio.safeschool.forum;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.TopicCommentInfo;
import com.zentezo.safeschool.model.TopicInfo;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.image.AsyncImageLoader;
import com.zentezo.safeschool.widget.MyTextView;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    private List<TopicCommentInfo> comments = new ArrayList<TopicCommentInfo>();
    private TopicInfo topic;
    private CommentAuthorClickListener listener;

    public CommentAdapter(Context context, List<TopicCommentInfo> comments, TopicInfo topic) {
        super();
        this.context = context;
        this.comments = comments;
        this.inflater = LayoutInflater.from(context);
        this.topic = topic;
    }

    // 作者（ 回复 作者）: 内容
    // 点击作者跳转个人信息
    private void bindComment(CommentViewHolder viewHolder, final TopicCommentInfo comment) {
        Logger.debug("comment.getAuthorName", comment.getAuthorName());

        String content = "";
        // A null reply is not equal to the empty string, so it also takes the reply form. Example:
        // author Ann, reply name Bo and content hi give Ann回复Bo: hi.
        if (!"".equalsIgnoreCase(comment.getReply())) {
            content = comment.getAuthorName() + "回复" + comment.getReplyName() + ": " + comment.getContent();
        } else {
            content = comment.getAuthorName() + ": " + comment.getContent();
        }

        SpannableString span = new SpannableString(content);

        // The span covers only the author name, characters 0 to 3 for Ann. updateDrawState does
        // not call super, so the name keeps the normal text paint and only the underline is turned
        // off.
        span.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    // The third argument is always null from this caller.
                    listener.onAuthorClick(comment.getAuthor(), comment.getAuthorName(), null);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }

        }, 0, comment.getAuthorName().length(),

                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        if (!"".equalsIgnoreCase(comment.getReply())) {
            // For Ann and Bo, start is the length of Ann回复, which is 5, and end is the length of
            // Ann回复Bo, which is 7, so only Bo is tinted.
            int startIndex = (comment.getAuthorName()+ "回复").length();
            int endIndex = (comment.getAuthorName()+ "回复" + comment.getReplyName()).length();
            span.setSpan(new ForegroundColorSpan(0xFF06A4C2), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        viewHolder.content.setMText(span);
        // A fully transparent highlight hides the tint that would otherwise show while the
        // clickable author is pressed.
        viewHolder.content.setHighlightColor(0x00000000);
        // A movement method is what delivers touches to ClickableSpans in a TextView; without one,
        // the author name would not respond.
        viewHolder.content.setMovementMethod(MyTextView.LinkClickMovementMethod.getInstance());
    }

    public void setListener(CommentAuthorClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int pos) {
        return comments.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so callers tell comments apart by position.
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        final CommentViewHolder viewHolder;
        View view = convertView;
        if (view == null) {
            viewHolder = new CommentViewHolder();
            view = inflater.inflate(R.layout.forum_topic_list_item_comment_new, null);
            viewHolder.avatar = (ImageView) view.findViewById(R.id.author_icon);
            viewHolder.content = (MyTextView) view.findViewById(R.id.comment_tv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CommentViewHolder) view.getTag();
        }

        TopicCommentInfo d = comments.get(pos);
        // A null or empty avatar URL falls back to the default head, set as the background instead
        // of being loaded.
        if (d.getAuthorUrl() != null && !d.getAuthorUrl().equalsIgnoreCase("")) {
            AsyncImageLoader.getInstance().loadImage(context, d.getAuthorUrl(), viewHolder.avatar,
                    R.drawable.head_default40);
        } else {
            viewHolder.avatar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.head_default40));
        }
            bindComment(viewHolder, d);

        // 此属性可使 ListView 中 item 里的 onItemClick() 回调被响应
        ViewGroup vg = (ViewGroup) view;
        vg.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        return view;
    }

    class CommentViewHolder {
        public ImageView avatar;
        private MyTextView content;
    }

    public interface CommentAuthorClickListener {
        void onAuthorClick(long userId, String authorName, String reply);
    }
}
