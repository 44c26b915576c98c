/*
 * Lays out a list of forum topics. Each row shows the prefer state, author and role, time, text, a
 * thumbnail grid and a nested comment list. getView recycles rows through TopicViewHolder and
 * rebinds every part, replacing the click handlers and building a new ThumbnailImageAdapter and
 * CommentAdapter on each bind. Taps are forwarded with the row position to the registered
 * listeners. Prefer, delete, comment and image clicks and comment long presses call their
 * listeners without a null check, so those listeners must be set before rows can be tapped. Avatar
 * taps and comment author taps open ContacterDetail directly.
 */
package com.obnolio.safeschool.forum;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.TopicCommentInfo;
import com.zentezo.safeschool.model.TopicImageInfo;
import com.zentezo.safeschool.model.TopicInfo;
import com.zentezo.safeschool.model.TopicListManager;
import com.zentezo.safeschool.ui.jxhd.ContacterDetail;
import com.zentezo.safeschool.ui.jxhd.notification.ContactStore;
import com.zentezo.safeschool.utils.DateUtils;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.image.AsyncImageLoader;
import com.zentezo.safeschool.widget.CommentsListView;
import com.zentezo.safeschool.widget.MyTextView;
import com.zentezo.safeschool.widget.ThumbnailImagesGridView;

import java.util.List;

@SuppressLint("NewApi")
public class TopicAdapter extends BaseAdapter {

    TopicListener topicListener;
    private List<TopicInfo> topics;
    private Context context;
    private LayoutInflater inflater;
    private DeleteListener deleteListener;

    private ImageClickListener imageClickListener;

    private CommentClickListener commentListener;
    private CommentLongClickListener commentLongClickListener;
    private TopicOperateListener topicOperateListener;

    private PreferListener preferListener;

    private int iconSize = 44;

    /**
     * Starts at 0 and is taken from the title layout's measured width until a positive width is
     * seen.
     */
    private int contentWidth = 0;

    public TopicAdapter(Context context, List<TopicInfo> topics) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.topics = topics;
    }

    /**
     * 注册长按评论事件的listener
     */
    public void setCommentLongClickListener(CommentLongClickListener commentLongClickListener) {
        this.commentLongClickListener = commentLongClickListener;
    }

    public void setTopicOperateListener(TopicOperateListener topicOperateListener) {
        this.topicOperateListener = topicOperateListener;
    }

    public void setTopicListener(TopicListener tListener) {
        this.topicListener = tListener;
    }

    /**
     * 设置删除帖子事件的接口
     * @param listener
     */
    public void setDeleteListener(DeleteListener listener) {
        this.deleteListener = listener;
    }

    /**
     * 设置类型为图片点击事件的接口
     * @param listener
     */
    public void setImageClickListener(ImageClickListener listener) {
        this.imageClickListener = listener;
    }

    /**
     * 设置类型为评论点击事件的接口
     * @param listener
     */
    public void setCommentClickListener(CommentClickListener listener) {
        this.commentListener = listener;
    }

    public void setPreferListener(PreferListener listener) {
        this.preferListener = listener;
    }

    public interface PreferListener {
        void onPreferClick(int position);
    }

    public interface TopicListener {
    }

    public interface DeleteListener {
        void onDelete(int position);
    }

    public interface ImageClickListener {
        void onImageClick(int position, int imgPos);
    }

    public interface CommentClickListener {
        void onCommentClick(int pos, int commentPosTemp);
    }

    /**
     * 监听长按某个评论事件
     */
    public interface CommentLongClickListener {
        void onCommentLongClick(int pos, int commentPosTemp, View view);
    }

    public interface TopicOperateListener {
    }
    /**
     * Read once, when the adapter is built; the delete check further down reads the user id again
     * on each bind.
     */
    private long currentUserId = GlobalContext.getInstance().getUserEntity().getUserId();

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int pos) {
        return topics.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so ids shift when topics are inserted or removed.
        return pos;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TopicViewHolder holder;

        Logger.info("dcc", "position=" + position);

        if (convertView == null) {
            holder = new TopicViewHolder();
            // Inflating without a parent means the root's layout params are not resolved against
            // the ListView.
            convertView = inflater.inflate(R.layout.forum_topic_list_item, null);
            holder.preferImage = (ImageView) convertView.findViewById(R.id.prefer_img);
            holder.authorIcon = (ImageView) convertView.findViewById(R.id.authorIconIv);
            holder.authorName = (TextView) convertView.findViewById(R.id.author_tv);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete_tv);
            holder.commentButton = (ImageView) convertView.findViewById(R.id.comment_iv);
            holder.imagesGrid = (ThumbnailImagesGridView) convertView.findViewById(R.id.imagesGv);
            holder.commentsList = (CommentsListView) convertView.findViewById(R.id.commentsLv);
            holder.sayCommentLayout = (LinearLayout) convertView.findViewById(R.id.saycomment);
            holder.sayCommentText = (TextView) convertView.findViewById(R.id.saycomment_tv);
            holder.commentsHeadIcon = (ImageView) convertView.findViewById(R.id.comments_head_iv);
            holder.moreCommentFooter = (LinearLayout) convertView.findViewById(R.id.moreCommentFooterLL);
            holder.footMoreText = (TextView) convertView.findViewById(R.id.foot_more_tv);
            holder.specialImage = (ImageView) convertView.findViewById(R.id.special_image_iv);
            holder.controlContentText = (TextView) convertView.findViewById(R.id.control_content_tv);
            holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.titleLinear);
            
            convertView.setTag(holder);
        } else {
            holder = (TopicViewHolder) convertView.getTag();
        }
        
        final TopicInfo d = (TopicInfo) getItem(position);
        // A null entry returns the row as inflated or as last bound, with nothing rebound.
        if (d == null) {
            return convertView;
        }
        
        // Before the first layout pass the measured width is 0, so later binds keep retrying until
        // a measured row supplies a value.
        if (contentWidth <= 0) {
            contentWidth = holder.titleLayout.getMeasuredWidth();
        }

        // Values other than 0 and 1 leave whatever prefer drawable the recycled row showed before.
        if ("0".equalsIgnoreCase(d.getIsPrefer())) {
            holder.preferImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.prefer_0));
        } else if ("1".equalsIgnoreCase(d.getIsPrefer())) {
            holder.preferImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.prefer_1));
        }
        // Example: name Ann and role teacher give Ann( teacher ).
        holder.authorName.setText(d.getAuthorName() + "(" + " " + d.getroleName() + " " + ")");

        // The time string is parsed with the fixed pattern yyyy-MM-dd HH:mm:ss before
        // DateUtils.formatChatTime formats it; what a mismatch yields is up to
        // DateUtils.parseDate.
        holder.time.setText(DateUtils.formatChatTime(DateUtils.parseDate(d.getTime(), "yyyy-MM-dd HH:mm:ss")));

        holder.content.setText(d.getContent());
        // Only the empty case touches controlContentText; the visible branch leaves it as the
        // recycled row had it.
        if (d.getContent() != null && !"".equals(d.getContent())) {

            holder.content.setVisibility(View.VISIBLE);
        } else {
            holder.content.setVisibility(View.GONE);
            holder.controlContentText.setVisibility(View.GONE);
        }

        // A null or empty URL uses the default head as the background instead of loading an image.
        if (d.getAuthorUrl() != null && !"".equalsIgnoreCase(d.getAuthorUrl())) {

            AsyncImageLoader.getInstance().loadImage(context, d.getAuthorUrl(), holder.authorIcon,
                    R.drawable.head_default45);
        } else {
            holder.authorIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.head_default45));
        }

        holder.authorIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Authors missing from the local contact store get no detail page; the lookup goes
                // through the application context.
                if (ContactStore.getInstance(GlobalContext.getInstance().getApplicationContext()).findUser(d.getAuthor()) == null) {
                    return;
                }
                // 不能打开自己头像
                if (currentUserId == d.getAuthor()) {
                    return;
                }
                Intent mIntent = new Intent();
                // ContacterDetail receives the author id as a long extra under the key userId.
                mIntent.putExtra("userId", d.getAuthor());

                mIntent.setClass(context, ContacterDetail.class);
                Logger.debug("点击头像跳转", d.getAuthor() + "");
                context.startActivity(mIntent);

            }
        });

        holder.preferImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only the row position is passed; the prefer icon itself changes only when a
                // later bind reads a new isPrefer value.
                preferListener.onPreferClick(position);

            }
        });

        // 管理员或帖子发表者可删除帖子
        if (GlobalContext.getInstance().getUserEntity().getUserId() == d.getAuthor()
                || TopicListManager.getInstance(context).isManagerRole()) {
            // The manager role comes from TopicListManager for this context, and the delete
            // listener receives only the row position.
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    deleteListener.onDelete(position);
                }
            });
        } else {

            // INVISIBLE keeps the button's space so the header does not reflow. Clearing the
            // handler stops a recycled row from deleting the topic it showed before.
            holder.deleteButton.setVisibility(View.INVISIBLE);
            holder.deleteButton.setOnClickListener(null);
        }

        holder.commentButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // -1 marks a comment on the topic itself, as opposed to the comment index passed
                // when a comment row is tapped.
                commentListener.onCommentClick(position, -1);
            }
        });
        final TopicViewHolder holderForFocus = holder;
        holder.sayCommentText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The say-comment field becomes focusable at tap time, and then the same
                // topic-level callback as the comment button fires.
                holderForFocus.sayCommentText.setFocusable(true);
                commentListener.onCommentClick(position, -1);
            }
        });

        List<TopicImageInfo> imageList = d.getImagesList();
        // A null or empty image list only hides the grid; any adapter from an earlier bind stays
        // attached out of sight.
        if (imageList != null && imageList.size() > 0) {

            holder.imagesGrid.setVisibility(View.VISIBLE);
            // A new thumbnail adapter is built on every bind, so rows never share image state. Its
            // item listener reports the topic position together with the thumbnail index.
            holder.imagesGrid.setAdapter(new ThumbnailImageAdapter(context, d.getImagesList()));
            holder.imagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int imgPos, long id) {
                    imageClickListener.onImageClick(position, imgPos);
                }
            });

        } else {
            holder.imagesGrid.setVisibility(View.GONE);
        }

        // 获得评论列表
        List<TopicCommentInfo> commentList = d.getCommentsList();

        if (commentList != null && commentList.size() > 0) {
            holder.commentsHeadIcon.setVisibility(View.VISIBLE);

            CommentAdapter commentAdapter = new CommentAdapter(context, commentList, d);
            commentAdapter.setListener(new CommentAdapter.CommentAuthorClickListener() {
                @Override
                public void onAuthorClick(long userId, String authorName, String reply) {
                    // Only the contact lookup gates this; unlike the row avatar, the current
                    // user's own name is not excluded.
                    if (ContactStore.getInstance(GlobalContext.getInstance().getApplicationContext()).findUser(userId) != null) {
                        Intent mIntent = new Intent();
                        mIntent.putExtra("userId", userId);
                        mIntent.setClass(context, ContacterDetail.class);
                        context.startActivity(mIntent);
                    }
                }
            });
            holder.commentsList.setAdapter(commentAdapter);
            holder.commentsList.setVisibility(View.VISIBLE);
            commentAdapter.notifyDataSetChanged();

            holder.commentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int commentPosition, long id) {
                    Logger.info("dcc", "commment onItemClick poss=" + position + ", pos=" + commentPosition);
                    // commentPosition is the tapped comment's index in commentList, passed along
                    // with the topic position.
                    commentListener.onCommentClick(position, commentPosition);
                }
            });

            // The long-press callback receives the whole topic row, not the pressed comment view.
            final View rowView = convertView;
            holder.commentsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View myView, int commentPosition, long id) {
                    Logger.info("MotionEvent.ACTION_longclick", "commment onItem Long Click poss=" + position + ", pos="
                            + commentPosition);

                    // 长按的不是 MyTextView 时才回调
                    if (!(myView instanceof MyTextView)) {
                        commentLongClickListener.onCommentLongClick(position, commentPosition, rowView);
                    }
                    // Returning true consumes the long press in every case, so no item click
                    // follows it, even when the callback is skipped.
                    return true;
                }
            });

            // The more-comments footer is hidden whenever comments exist; the empty branch leaves
            // it untouched.
            holder.moreCommentFooter.setVisibility(View.GONE);

        } else {

            // With no comments, the header icon and the list are hidden while the adapter from an
            // earlier bind stays attached.
            holder.commentsHeadIcon.setVisibility(View.GONE);
            holder.commentsList.setVisibility(View.GONE);
        }

        return convertView;

    }

    /**
     * Filled once per inflated row in getView and reused on every later bind of that row.
     */
    class TopicViewHolder {
        private ImageView preferImage;
        private ImageView authorIcon;
        private TextView authorName;
        public TextView sayCommentText;
        private LinearLayout sayCommentLayout;
        private ImageView commentsHeadIcon;
        private TextView time;
        private TextView content;
        private ImageView deleteButton;
        private ImageView commentButton;
        private ThumbnailImagesGridView imagesGrid;
        private CommentsListView commentsList;
        private LinearLayout moreCommentFooter;
        private TextView footMoreText;
        private ImageView specialImage;
        private TextView controlContentText;
        private LinearLayout titleLayout;
    }



}
