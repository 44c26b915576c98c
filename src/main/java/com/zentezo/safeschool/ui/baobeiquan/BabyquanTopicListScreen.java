/*
 * Shows a pull-to-refresh list of topics and their comments, where the user can page further down,
 * like topics, reply to topics or comments, delete entries and copy comment text. onCreate clears
 * topicManager's stored tables and sends message 2 to uiHandler, which calls loadTopics.
 * requestTopicList posts to the server, and its callback passes the response to topicManager
 * before showPage or appendPage redraw the adapter. Row taps record positions and ids in fields
 * such as topicPos, commentPos, topicId and commentId, and the later delete, reply and like
 * callbacks read those fields, so the fields must be set before each request goes out. A 20-second
 * timer in timeoutHandler compares its stamp with loadStartTime and uses loadState to undo the
 * spinner of a refresh or page load that is still in progress.
 */
package com.zentezo.safeschool.ui.baobeiquan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.callback.LifecycleCallback;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.StatusCodeManager;
import com.zentezo.safeschool.manager.StatusCodeManager2;
import com.zentezo.safeschool.manager.TopicCommentManager;
import com.zentezo.safeschool.manager.TopicListManager2;
import com.zentezo.safeschool.model.TopicCommentInfo;
import com.zentezo.safeschool.model.TopicInfo;
import com.zentezo.safeschool.model.TopicListManager;
import com.zentezo.safeschool.model.UploadImageManager;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.utils.DateUtils;
import com.zentezo.safeschool.utils.DialogHelper;
import com.zentezo.safeschool.utils.NetworkUtils;
import com.umeng.analytics.MobclickAgent;
import com.zentezo.safeschool.widget.MSEditText;
import com.zentezo.safeschool.widget.PullToRefreshListView;
import com.zentezo.safeschool.widget.TitledAlertDialog;
import com.zentezo.safeschool.widget.TopBarView;
import com.zentezo.safeschool.widget.TopicListFooterView;
import com.obnolio.safeschool.forum.TopicAdapter;

import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;

/**
 * Serves as the list view's scroll, move and refresh listener: loadData registers it for scroll
 * and move events, and showPage registers it for refresh.
 */
@SuppressLint("NewApi")
public class BabyquanTopicListScreen extends BaseActivity implements
		PullToRefreshListView.ForumScrollListener, PullToRefreshListView.MovedListener,
		PullToRefreshListView.RefreshListener {

	private Context activityContext;
	private View replyPopupLayout;
	private TopBarView topBar;
	private PullToRefreshListView listView = null;
	private LinearLayout emptyLayout;
	private TextView emptyTextView;
	private TopicAdapter adapter = null;
	private TopicListFooterView footerView = null;

	private TopicListManager topicManager = null;
	private PopupWindow deleteCommentWindow = null;
	private View deleteCommentView = null;
	private PopupWindow topicWindow = null;
	private View topicView = null;

	/**
	 * Copied to globalContext.selectedPhoto when request 100 returns RESULT_OK, and written to
	 * prefs under "path" in onPause when not null.
	 */
	private String photoPath = null;
	private UserEntity loggedInUser = null;

	private MSEditText inputEditText = null;
	private Button deleteButton = null;
	private Button sendButton = null;

	/**
	 * The "flag" preferences file. onResume reads and clears its boolean "flag" to decide whether
	 * to reload, and onPause stores photoPath in it.
	 */
	private SharedPreferences prefs;
	/**
	 * Draft reply built by showReplyCommentLayout. The send button fills in its content, and on
	 * success publishComment copies the server's id, time and author url into it before saving. It
	 * is reset to null after a success or a null response.
	 */
	private TopicCommentInfo pendingComment = null;
	/**
	 * Index in topicManager's list of the topic being deleted, replied to or tapped, or -1 for
	 * none. The delete, reply and publish callbacks index the list with it, so it must still point
	 * at the same topic when the response arrives.
	 */
	private int topicPos = -1;
	/**
	 * Index of the chosen comment inside the topic at topicPos. Comment removals use it to drop
	 * the row from the in-memory list.
	 */
	private int commentPos = -1;
	/**
	 * Server id of the comment to delete. It is set by showReplyCommentLayout and
	 * showDeleteCommentWindow, read when the delete is clicked, and reset to -1 after a delete
	 * response.
	 */
	private long commentId = -1;
	private long topicId = -1;
	/**
	 * Read together with menuSuppressed in onCreateContextMenu to decide whether the copy entry is
	 * added.
	 */
	private boolean menuRequested = false;
	/**
	 * Set by onMoved. The next long press or context menu request clears it instead of offering
	 * copy, so a drag does not end in a copy prompt.
	 */
	private boolean menuSuppressed = false;
	/**
	 * Text that the copy dialog or context menu puts on the clipboard. The long-press handler sets
	 * it from the pressed comment.
	 */
	private String copyText;
	/**
	 * 0 is the initial value, 1 means a refresh request is in flight and 2 a page request, 3 means
	 * the last request succeeded, 4 means a page was served from stored data while offline, and 5
	 * means the last request failed. timeoutHandler acts only on 1 and 2.
	 */
	private int loadState = 0;
	/**
	 * Gate for auto-paging in onScroll2. It is cleared when a scroll starts a page load and set
	 * again by showPage, appendPage, a failed page request or the timeout, so scrolling starts at
	 * most one page load until one of those runs.
	 */
	private boolean loadingMore = true;
	/**
	 * Last state reported by onScrollStateChanged2. onScroll2 loads a page only while this is not
	 * idle.
	 */
	private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private long likeTopicId = -1;
	/**
	 * Stamp of the latest startLoadTimer call. A timeout message carrying an older stamp is
	 * ignored.
	 */
	private long loadStartTime;

	/**
	 * Message 0 ends the pull-to-refresh animation, 1 hides the footer, and 2 shows the loading
	 * indicator and starts a refresh through loadTopics(true). onCreate and onResume send 2, while
	 * loadTopics and the timeout send 0 with a delay.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i("dcc", "handleMessage msg.what=" + msg.what);
			if (msg.what == 0) {
				listView.onRefreshComplete();
			} else if (msg.what == 1) {
				footerView.setSelfVisible(View.GONE);
				listView.setFooterDividersEnabled(false);
			} else if (msg.what == 2) {
				showLoading("");
				loadTopics(true);
			}
		}
	};

	/**
	 * deleteNum 0 deletes a topic and 1 deletes a comment. The local removal does not use
	 * targetId. It uses the fields set beforehand: topicPos and topicId for a topic, commentPos
	 * and commentId for a comment. Those fields are reset to -1 afterwards.
	 */
	private void requestDelete(final long targetId, final int deleteNum) {
		// The request body holds the user id, the target id, the delete kind and the session
		// ticket. The returned state string decides what changes locally.
		HttpEntity entity = ApiRequestBuilder.buildTypedIdEntity(loggedInUser.getUserId(), targetId, deleteNum, globalContext.getTicket());
		StatusCodeManager2 request = new StatusCodeManager2(this, ServerUrls.safeSchoolApiUrl, "generalDelete");
		request.setListener(new BaseHttpManager.ResponseCallback<String>() {

			@Override
			public void onStart() {
			}

			// Cancel and failure only hide the loading indicator and close the popup. The position
			// and id fields keep their values.
			@Override
			public void onCancel() {
				hideLoading();
				if (deleteCommentWindow != null && deleteCommentWindow.isShowing()) {
					deleteCommentWindow.dismiss();
				}
			}

			@Override
			public void onSuccess2(String state) {
				handleDeleteResult(state);
			}

			@Override
			public void onFailure2(String message) {
				hideLoading();
				if (deleteCommentWindow != null && deleteCommentWindow.isShowing()) {
					deleteCommentWindow.dismiss();
				}
			}

			private void handleDeleteResult(String state) {
				hideLoading();
				if (deleteNum == 0) {

					// Any non-null state, not only 1 or 2, removes the topic from stored data by
					// topicId and from the in-memory list at topicPos.
					if (state != null) {
						// 删除成功
						topicManager.deleteTopicById(topicId);
						topicManager.getTopicList().remove(topicPos);
						adapter.notifyDataSetChanged();
						// Once the last topic is gone, the empty layout takes the list's place,
						// with a text chosen by whether the network is up.
						if (topicManager.getTopicList().size() == 0) {
							emptyLayout.setVisibility(View.VISIBLE);
							footerView.setVisibility(View.GONE);
							if (!NetworkUtils.isNetworkAvailable(BabyquanTopicListScreen.this)) {
								emptyTextView
										.setText(R.string.net_conn_failed_forum_tip);
							} else {
								emptyTextView.setText(R.string.empty_forum_topic_tip);
							}
						}
					}
					// The state only selects the toast: 1 shows delete_topic_ok and 2 shows
					// delete_topic_maybe. Other non-null values still remove the topic, but with
					// no toast.
					if (state != null && "1".equalsIgnoreCase(state)) {
						showToastRes(R.string.delete_topic_ok);
					} else if (state != null && "2".equalsIgnoreCase(state)) {
						showToastRes(R.string.delete_topic_maybe);
					}
					topicPos = -1;
					topicId = -1;
				} else if (deleteNum == 1) {
					// The comment is removed from stored data by commentId and from the topic at
					// topicPos by commentPos, so both positions must still match the rows on
					// screen.
					if (state != null) {
						topicManager.deleteComment(commentId);
						topicManager.getTopicList().get(topicPos).getCommentsList()
								.remove(commentPos);
						adapter.notifyDataSetChanged();
					}
					if (state != null && "1".equalsIgnoreCase(state)) {
						showToastRes(R.string.delete_comment_ok);
					} else if (state != null && "2".equalsIgnoreCase(state)) {
						showToastRes(R.string.delete_comment_maybe);
					}
					commentId = -1;
					commentPos = -1;
				}
			}

		});
		request.postEntity(entity);
	}

	/**
	 * parentCommentId 0 means a reply to the topic itself and is sent as an empty parent id. Any other
	 * value replies to that comment.
	 */
	private void publishComment(final long replyTopicId, final long parentCommentId, final String content) {
		// When the network check fails, the reply bar is hidden but the draft and the typed text
		// are kept.
		if (!NetworkUtils.checkNetwork(this, true)) {
			replyPopupLayout.setVisibility(View.GONE);

		} else {
			Log.i("dcc", "publishComment()" + "topicId：" + replyTopicId + "  "
					+ "commentId" + parentCommentId + " " + "content" + content);

			// The body carries the user id, the topic id, the parent id as a string, the content
			// and the ticket. For example, parent 0 is sent as "" and parent 57 as "57".
			HttpEntity entity = ApiRequestBuilder.buildTopicCommentEntity(loggedInUser.getUserId(), replyTopicId, "0".equalsIgnoreCase(parentCommentId + "") ? "" : parentCommentId + "", content, globalContext.getTicket());
			TopicCommentManager request = new TopicCommentManager(this, ServerUrls.safeSchoolApiUrl, "publishComment");
			request.setListener(new BaseHttpManager.ResponseCallback<TopicCommentInfo>() {

				@Override
				public void onStart() {
					showLoading("");
				}

				@Override
				public void onCancel() {
					hideLoading();
				}

				@Override
				public void onSuccess2(TopicCommentInfo comment) {
					hideLoading();
					// An id other than -1 counts as accepted. The server's id, time and author url
					// replace the draft's placeholders, the draft is saved, and
					// getCommentsByCommentId is called on the topic at topicPos before the adapter
					// redraws.
					if ((comment != null)
							&& !"-1".equalsIgnoreCase(comment.getId() + "")) {

						// 回复成功
						showToastRes(R.string.post_my_comment_ok);

						pendingComment.setId(comment.getId());
						pendingComment.setTime(comment.getTime());
						pendingComment.setauthorUrl(comment.getAuthorUrl());
						Log.d("发布成功后保存的topicComment", pendingComment
								.toString());
						topicManager.saveCommentDataByCommentId(pendingComment);
						TopicInfo topic = topicManager.getTopicList().get(
								topicPos);
						topicManager.getCommentsByCommentId(topic, comment.getId());
						adapter.notifyDataSetChanged();
						inputEditText.setText("");
						hideKeyboard();
						replyPopupLayout.setVisibility(View.GONE);
						pendingComment = null;// 回复成功后还原数据
					}

					// An id of -1 removes the target locally. With no parent, the topic at
					// topicPos is dropped. Otherwise the parent comment is removed by
					// parentCommentId and by commentPos.
					if ((comment != null)
							&& "-1".equalsIgnoreCase(comment.getId() + "")) {
						if ("0".equalsIgnoreCase(parentCommentId + "")
								|| "".equalsIgnoreCase(parentCommentId + "")) {
							showCustomToast(R.string.delete_topic_maybe);
							topicManager.deleteTopicById(replyTopicId);
							topicManager.getTopicList().remove(topicPos);
							adapter.notifyDataSetChanged();
							inputEditText.setText("");
							hideKeyboard();
						} else if (!"0".equalsIgnoreCase(parentCommentId + "")
								&& !"".equalsIgnoreCase(parentCommentId + "")) {
							showToastRes(R.string.delete_comment_maybe);
							topicManager.deleteComment(parentCommentId);
							topicManager.getTopicList().get(topicPos).getCommentsList()
									.remove(commentPos);
							adapter.notifyDataSetChanged();
							inputEditText.setText("");
							hideKeyboard();
							commentPos = -1;
						}
						replyPopupLayout.setVisibility(View.GONE);
					}
					// A null response is treated as a failed post: the draft is discarded and the
					// bar is closed.
					if (comment == null) {
						showToastRes(R.string.post_my_comment_fail);
						pendingComment = null;// 回复失败后还原数据
						replyPopupLayout.setVisibility(View.GONE);
					}
					// topicPos is reset after every response, but commentPos is reset only in the
					// branch that removes a comment.
					topicPos = -1;
				}

				@Override
				public void onFailure2(String message) {
					hideLoading();
					showCustomToastText(message);
				}

			});
			request.postEntity(entity);
		}
	}

	/**
	 * Hands the server's topics to topicManager, then asks it to rebuild its list for a refresh or
	 * to load the next page. The page count returned by getTopicListNextPage is not used here.
	 */
	private void replaceTopics(List<TopicInfo> topics, boolean isRefresh) {
		Log.i("dcc", "replaceData");
		topicManager.replaceData(topics);
		if (isRefresh) {
			topicManager.getTopicListForRefresh();
		} else {
			topicManager.getTopicListNextPage();
		}
	}

	/**
	 * clickedCommentPos -1 means the tap was on the topic, so the reply bar opens for it. Tapping one's
	 * own comment offers deletion instead of a reply.
	 */
	private void onCommentItemClick(int clickedTopicPos, int clickedCommentPos) {
		TopicInfo topic = topicManager.getTopicList().get(clickedTopicPos);
		// topicPos is stored before either path runs, because the delete and reply callbacks index
		// the list with it.
		topicPos = clickedTopicPos;
		if (clickedCommentPos == -1) {
			showReplyCommentLayout(clickedTopicPos, -1);
		} else {
			TopicCommentInfo comment = topic.getCommentsList().get(clickedCommentPos);
			commentPos = clickedCommentPos;
			if (comment.getAuthor() == loggedInUser.getUserId()) {
				showDeleteCommentWindow(comment.getId());
			} else {
				showReplyCommentLayout(clickedTopicPos, clickedCommentPos);
			}

		}
	}

	/**
	 * 是否刷新
	 * 
	 * @param isRefresh
	 */
	private void loadTopics(boolean isRefresh) {
		// When offline, no request is sent. The list is rebuilt from topicManager's stored data
		// and shown, and message 0 ends the refresh animation half a second later.
		if (NetworkUtils.isNetworkAvailable(this)) {
			requestTopicList(isRefresh);
		} else {
			hideLoading();
			topicManager.getTopicListForRefresh();
			showToastRes(R.string.tip_network_disable2);
			showPage();
			uiHandler.sendEmptyMessageDelayed(0, 500);
		}
	}

	private void requestTopicList(boolean isRefresh) {
		// Mode 1 is sent for a refresh and mode 2 for the next page. The response callback
		// branches on the same value.
		int requestModel = 2;
		if (isRefresh) {
			requestModel = 1;
		} else {
			requestModel = 2;
		}

		loadState = isRefresh ? 1 : 2;
		// A page request sends the id of the last topic in the list. For example, a list ending
		// with topic 812 sends "812", while a refresh sends "". The list must not be empty for a
		// page request, since get(size - 1) is called on it.
		String lastTopicId = isRefresh ? "" : topicManager.getTopicList()
				.get(topicManager.getTopicList().size() - 1).getId()
				+ "";

		HttpEntity entity = ApiRequestBuilder.buildTopicModeEntity(loggedInUser.getUserId(), lastTopicId, requestModel, globalContext.getTicket());
		TopicListManager2 request = new TopicListManager2(this, ServerUrls.safeSchoolApiUrl, "getTopicList");
		final int finalRequestModel = requestModel;
		request.setListener(new BaseHttpManager.ResponseCallback<List<TopicInfo>>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onCancel() {
				hideLoading();
			}

			@Override
			public void onSuccess2(List<TopicInfo> response) {
				hideLoading();
				loadState = 3;
				listView.onRefreshComplete();
				if (response != null) {
					Log.d("收到的列表个数", "" + response.size());
				}
				// A refresh with results wipes the stored tables before replacing the data. An
				// empty refresh keeps the current list and only redraws it.
				if (finalRequestModel == 1) {
					if (response != null && response.size() > 0) {
						Log.d("更新首页", response.size() + "");
						topicManager.deleteAllTable();
						replaceTopics(response, true);
						showPage();
					} else if (response != null && response.size() == 0) {
						if (topicManager.getTopicList().size() <= 0) {
						}
						showPage();
					}
				} else if (finalRequestModel == 2) {
					// A page with results is appended and the footer is recomputed. An empty page
					// shows the no-more-data toast and the look-more footer.
					if (response != null && response.size() > 0) {
						replaceTopics(response, false);
						appendPage();
					} else if (response != null && response.size() == 0) {
						showFooterMessage(false);
					}
				}
			}

			@Override
			public void onFailure2(String message) {
				// A failed page request reopens the scroll gate and recomputes the footer. A
				// failed refresh only ends the animation and shows the message.
				loadState = 5;
				hideLoading();
				listView.onRefreshComplete();
				if (finalRequestModel == 2) {
					loadingMore = true;
					updateFooter();
				}
				showCustomToastText(message);
			}

		});
		request.postEntity(entity);
	}

	/**
	 * isTimeout only chooses the toast. Either way, the footer returns to its idle look-more state
	 * with the spinner hidden.
	 */
	private void showFooterMessage(boolean isTimeout) {
		if (!isTimeout) {
			showToastRes(R.string.tip_no_more_data);
		} else {
			showToastRes(R.string.server_connect_timeout);
		}
		footerView.setMoreTextContent(getString(R.string.tip_look_more));
		footerView.setProgressBarVisible(View.GONE);
		footerView.setSelfVisible(View.VISIBLE);
		listView.setFooterDividersEnabled(true);

	}

	/**
	 * Strips every whitespace character with the \s pattern and returns true after a toast when
	 * nothing is left. For example, "  \n " is blank and " a " is not.
	 */
	private boolean isBlankMessage(String s) {
		boolean flag = false;
		String str = s;
		Pattern pattern=Pattern.compile("\\s");
		Matcher matcher=pattern.matcher(str);
		str=matcher.replaceAll("");
		
		// 出错后以提示修改的形式返回
		if (str.equalsIgnoreCase("")) {
			showToastRes(R.string.empty_msg_alarm);
			flag = true;
		}
		return flag;

	}

	/**
	 * Binds the adapter to topicManager's list, attaches every row callback again, adds the footer
	 * once, and shows the empty layout when the list has no topics. The adapter is created only on
	 * the first call, with the list returned at that time.
	 */
	private void showPage() {
		Log.i("dcc", "showPage() TopicListManager.getInstance().getTopicList()="
						+ topicManager.getTopicList().size());
		loadingMore = true;
		if (adapter == null) {
			adapter = new TopicAdapter(this, topicManager.getTopicList());
		}
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		adapter.setCommentClickListener(new TopicAdapter.CommentClickListener() {
			
			@Override
			public void onCommentClick(int topicPos, int commentPos) {
				onCommentItemClick(topicPos, commentPos);

			}
		});
		adapter.setDeleteListener(new TopicAdapter.DeleteListener() {
			
			@Override
			public void onDelete(int topicPos) {
				MobclickAgent.onEvent(BabyquanTopicListScreen.this,
						"event_circle_delete");
				createDeleteTopicDialog(topicPos);

			}
		});
		adapter.setPreferListener(new TopicAdapter.PreferListener() {
			
			@Override
			public void onPreferClick(int topicPos) {
				MobclickAgent.onEvent(BabyquanTopicListScreen.this,
						"event_circle_like");
				likeTopic(topicPos);

			}
		});
		adapter.setTopicListener(new TopicAdapter.TopicListener() {
		});
		// The chosen topic's images and start index are placed in the TopicImageManager singleton
		// rather than in the intent, before the browser screen starts with request code 27.
		adapter.setImageClickListener(new TopicAdapter.ImageClickListener() {
			
			@Override
			public void onImageClick(int topicPos, int imagePos) {
				TopicImageManager.getInstance().setTopicImages(
						topicManager.getTopicList().get(topicPos)
								.getImagesList());
				TopicImageManager.getInstance().setIndex(imagePos);
				Intent intent = new Intent();
				intent.setClass(BabyquanTopicListScreen.this,
						BabyquanBrowseImagesScreen.class);
				startActivityForResult(intent, 27);

			}
		});
		adapter.setCommentLongClickListener(new TopicAdapter.CommentLongClickListener() {
			
			@Override
			public void onCommentLongClick(int topicPos, int commentPos, View commentTv) {
				Log.i("dcc", "topicPos=" + topicPos + ", commentPos=" + commentPos);
				// Negative positions mean the press was not on a comment, so it is ignored.
				if (topicPos < 0 || commentPos < 0) {
					return;
				}
				// onMoved sets menuSuppressed, which makes the next long press
				// do nothing, once.
				if (menuSuppressed) {
					menuSuppressed = false;
				} else {
					 // copyText is set just after the dialog opens. The dialog reads it only when
					 // its copy item is clicked.
					 showCopyDialog();
					copyText = topicManager.getTopicList().get(topicPos)
							.getCommentsList().get(commentPos).getContent();
				}

				
			}
		});
		adapter.setTopicOperateListener(new TopicAdapter.TopicOperateListener() {
		});

		listView.setOnRefreshListener(this);
		if (footerView == null) {
			footerView = (TopicListFooterView) getLayoutInflater().inflate(
					R.layout.forum_pull_listview_footer, null);
		}
		// showPage runs on every load, so the footer is added only when the list has none yet.
		if (listView.getFooterViewsCount() <= 0) {
			listView.addFooterView(footerView);
		}

		footerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				footerView.setMoreTextContent(getString(R.string.loading_data));
				footerView.setProgressBarVisible(View.VISIBLE);
				// A footer tap while offline pages from topicManager's stored data. A count of 0
				// is reported with the timeout toast and the look-more footer, and any other count
				// appends the page.
				if (!NetworkUtils.isNetworkAvailable(BabyquanTopicListScreen.this)) {
					int hasMoreData = topicManager
							.getTopicListNextPage();
					loadState = 4;
					if (hasMoreData == 0) {
						showFooterMessage(true);
					} else {
						appendPage();
					}
				} else {
					// When online, the timeout timer starts before the page request, so a stalled
					// request is undone after 20 seconds.
					startLoadTimer();
					requestTopicList(false);
				}
			}
		});
		updateFooter();
		if (topicManager.getTopicList().size() <= 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			if (!NetworkUtils.isNetworkAvailable(this)) {
				emptyTextView.setText(R.string.net_conn_failed_forum_tip);
			} else {
				emptyTextView.setText(R.string.empty_forum_topic_tip);
			}
		} else {
			emptyLayout.setVisibility(View.GONE);
		}

	}

	private void appendPage() {
		loadingMore = true;
		adapter.notifyDataSetChanged();
		if (listView.getFooterViewsCount() <= 0) {
			listView.addFooterView(footerView);
		}
		updateFooter();

	}

	/**
	 * Offers more only when the topic count is a positive multiple of 10. For example, 20 topics
	 * show the look-more footer, while 23 or 0 hide it.
	 */
	private void updateFooter() {
		int size = topicManager.getTopicList().size();
		Log.i("dcc",
				"formatFooter size = " + size + "size % FORUM_DEF.TOPIC_PAGE_SIZE="
						+ (size % 10));
		if (size > 0 && size % 10 == 0) {
			footerView.setMoreTextContent(getString(R.string.tip_look_more));
			footerView.setProgressBarVisible(View.GONE);
			footerView.setSelfVisible(View.VISIBLE);
			listView.setFooterDividersEnabled(true);
		} else {
			footerView.setSelfVisible(View.GONE);
			listView.setFooterDividersEnabled(false);
		}

	}

	/**
	 * The keyboard is hidden in both branches. Only a visible reply bar is also closed.
	 */
	private void hideReplyWindow() {
		if (replyPopupLayout.getVisibility() == View.VISIBLE) {
			replyPopupLayout.setVisibility(View.GONE);
			hideKeyboard();
		} else {
			hideKeyboard();
		}

	}

	/**
	 * Sends timeoutHandler a message carrying the current time, 20 seconds later. Each call
	 * overwrites loadStartTime, so only the latest timer's message matches it.
	 */
	private void startLoadTimer() {
		Log.i("dcc", "startTimer .");
		loadStartTime = System.currentTimeMillis();
		final Message msg = timeoutHandler.obtainMessage();
		msg.what = 0;
		msg.obj = loadStartTime;
		timeoutHandler.sendMessageDelayed(msg, 20 * 1000);
	}

	/**
	 * 初始化界面控件
	 */
	@Override
	protected void initViews() {
		topBar = (TopBarView) findViewById(R.id.top_bar);
		topBar.getTitle().setText(R.string.babyquan);
		topBar.getRightBtn().setVisibility(View.VISIBLE);
		topBar.getRightBtn().setImageResource(R.drawable.title_btn_publish);

		listView = (PullToRefreshListView) findViewById(R.id.pull_listview);
		emptyLayout = (LinearLayout) findViewById(R.id.empty_ll);
		emptyTextView = (TextView) emptyLayout
				.findViewById(R.id.empty_description_tv);
		// The list starts with no adapter. showPage sets one once data has been loaded.
		listView.setAdapter(null);

		replyPopupLayout = findViewById(R.id.reply_comment_pop_window_layout);
		inputEditText = (MSEditText) replyPopupLayout.findViewById(R.id.input_ed);
		deleteButton = (Button) replyPopupLayout.findViewById(R.id.delete_btn);
		sendButton = (Button) replyPopupLayout.findViewById(R.id.send_btn);
	}

	int replyPos = 0;
	boolean pendingFlag = true;

	/**
	 * Builds pendingComment, which the send button later fills and posts. Replying to a comment
	 * stores that comment's id as the parent. Replying to the topic uses 0, which publishComment
	 * sends as no parent.
	 */
	public void showReplyCommentLayout(int index, final int replyCommentPos) {
		Log.i("dcc", "showReplyCommentLayout");
		TopicInfo topic = topicManager.getTopicList().get(index);
		// 同一个帖子连续回复动作
		if (index != replyPos) {
			replyPos = replyCommentPos;
		}

		if (replyCommentPos != -1) {
			// 回复某条评论
			TopicCommentInfo comment = topic.getCommentsList().get(replyCommentPos);
			// A reply to a comment takes that comment's id and author as the addressee, so
			// pendingComment.getId() later becomes the parent id. commentId is set as well for the
			// delete button.
			pendingComment = new TopicCommentInfo(comment.getId(), loggedInUser.getUserId(), loggedInUser.getUserName(),
					comment.getAuthor() + "", comment.getAuthorName(), "", DateUtils.getCurrentDateTime(), comment.getAuthorUrl(), topic.getId());
			commentId = comment.getId();
		} else {
			// 回复帖子
			pendingComment = new TopicCommentInfo(0, loggedInUser.getUserId(), loggedInUser.getUserName(), "", "", "", DateUtils.getCurrentDateTime(),
					loggedInUser.getHeadImage(), topic.getId());
		}
		// The topic id is set on both kinds of draft, because the send button reads it back for
		// publishComment.
		pendingComment.setTopicId(topic.getId());

		// For users with the manager role, the bar opened on a comment shows a delete button that
		// deletes commentId, the comment the bar was opened for.
		if (topicManager.isManagerRole() && replyCommentPos != -1) {
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!NetworkUtils.checkNetwork(BabyquanTopicListScreen.this, true)) {
						replyPopupLayout.setVisibility(View.GONE);
						hideKeyboard();

						showToastRes(R.string.server_connect_timeout);
					} else {
						requestDelete(commentId, 1);
						hideKeyboard();
						replyPopupLayout.setVisibility(View.GONE);
					}

				}
			});
		} else {
			deleteButton.setVisibility(View.GONE);
		}

		inputEditText.requestFocus();
		if (replyPopupLayout.getVisibility() != View.VISIBLE) {
			replyPopupLayout.setVisibility(View.VISIBLE);
		}
		toggleKeyboard();

	}

	// 显示删除评论弹出窗口
	public void showDeleteCommentWindow(long deleteCommentId) {
		Log.i("dcc", "showDeleteCommentUploadWindow commentId=" + deleteCommentId);
		// commentId is updated on every call, and the popup built on the first call is reused. Its
		// delete button reads commentId at click time, so it acts on the comment chosen most
		// recently.
		commentId = deleteCommentId;
		if (deleteCommentWindow != null) {
			if (!deleteCommentWindow.isShowing()) {
				deleteCommentWindow.showAtLocation(getWindow().getDecorView(),
						Gravity.BOTTOM, 0, 0);
			}
			return;
		}
		deleteCommentView = LayoutInflater.from(this).inflate(
				R.layout.delete_comment_pop_window, null);
		Button delBtn = (Button) deleteCommentView.findViewById(R.id.delete_btn);
		Button cancelBtn = (Button) deleteCommentView.findViewById(R.id.cancel_btn);
		delBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("dcc", "showDeleteCommentUploadWindow deleteCommentId="
						+ commentId);
				if (!NetworkUtils.checkNetwork(BabyquanTopicListScreen.this, true)) {
					if (deleteCommentWindow != null && deleteCommentWindow.isShowing()) {
						deleteCommentWindow.dismiss();
					}

				} else {
					requestDelete(commentId, 1);
					deleteCommentWindow.dismiss();

				}
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				deleteCommentWindow.dismiss();
			}
		});
		// The popup is focusable and has a background drawable, so it takes key input and touches.
		// It fills the screen and is anchored to the bottom of the decor view.
		deleteCommentWindow = new PopupWindow(this);
		deleteCommentWindow.setFocusable(true);
		deleteCommentWindow.setBackgroundDrawable(new BitmapDrawable());
		deleteCommentWindow.setContentView(deleteCommentView);
		deleteCommentWindow.setWidth(LayoutParams.MATCH_PARENT);
		deleteCommentWindow.setHeight(LayoutParams.MATCH_PARENT);
		deleteCommentWindow.showAtLocation(getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);

	}

	@Override
	public void onScrollStateChanged2(AbsListView view, int newScrollState) {
		// When the user starts dragging the list, the reply bar and keyboard are closed.
		if (newScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			replyPopupLayout.setVisibility(View.GONE);
			hideKeyboard();
		}
		scrollState = newScrollState;

	}

	@Override
	public void onScroll2(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// 显示加载动画图标
		int totalDataCount = topicManager.getTopicList().size();
		// Paging starts when the last item is on screen, the list is moving, the topic count is a
		// positive multiple of 10 and the gate is open. For example, first item 15 plus 6 visible
		// equals a totalItemCount of 21.
		int lastIndexInListView = firstVisibleItem + visibleItemCount;
		if (lastIndexInListView == totalItemCount && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& totalDataCount > 0 && totalDataCount % 10 == 0 && loadingMore) {

			Log.i("dcc", "******************loading more. time=" + (new Date()));
			// The gate is closed before loading, so further scroll events do not start another
			// page until it reopens.
			loadingMore = false;
			if (!NetworkUtils.isNetworkAvailable(BabyquanTopicListScreen.this)) {
				int hasMoreData = topicManager
						.getTopicListNextPage();
				loadState = 4;

				if (hasMoreData == 0) {
					showFooterMessage(true);
				} else {
					appendPage();

				}
			} else {
				footerView.setMoreTextContent(getString(R.string.loading_data));
				footerView.setProgressBarVisible(View.VISIBLE);
				startLoadTimer();
				requestTopicList(false);
			}

		}

	}

	@Override
	protected void loadData() {

		topBar.getLeftBtn().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(BabyquanTopicListScreen.this,
						"event_circle_back");
				closeScreen();
			}
		});
		topBar.getRightBtn().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("dcc", "publish btn clicked.");
				MobclickAgent.onEvent(BabyquanTopicListScreen.this,
						"event_circle_publish");
				// The upload content is cleared before the publish screen opens with request 30.
				// onActivityResult reloads the list when that screen returns result code 35.
				UploadImageManager.getInstance().setContent("");
				Intent intent = new Intent();
				intent.setClass(BabyquanTopicListScreen.this,
						BabyquanPublishTopicActivity.class);
				startActivityForResult(intent, 30);

			}
		});

		listView.setForumOnScrollListener(this);
		listView.setMovedListener(this);

		// 设置paste监听器
		MSEditText.PasteListener pasteListener = new MSEditText.PasteListener() {
			@Override
			public void onPaste() {
				// On paste, the clipboard text is appended to what is already typed, and the edit
				// text is set to the combined string.
				if (hasClipboardText()) {
					String text = getClipboardText();
					inputEditText.setText(inputEditText.getText().append(text));
				}
			}
		};
		inputEditText.setListener(pasteListener);

		// 点击发送按钮触发
		sendButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// pendingComment is set by showReplyCommentLayout before the bar becomes visible.
				// Its id is passed as the parent id, which is 0 for a reply to the topic.
				if (!isBlankMessage(inputEditText.getText().toString())) {
					if (!NetworkUtils.checkNetwork(BabyquanTopicListScreen.this, true)) {
						replyPopupLayout.setVisibility(View.GONE);
						hideKeyboard();
					} else {
						pendingComment.setContent(inputEditText.getText()
								.toString());
						publishComment(pendingComment.getTopicId(),
								pendingComment.getId(), inputEditText.getText()
										.toString());
					}

				}
			}
		});

	}

	// 点赞（取消点赞）
	public void likeTopic(final int position) {
		// position is the index at tap time, and the callback uses it again, so it must still
		// point at the same topic when the response arrives.
		likeTopicId = topicManager.getTopicList().get(position).getId();
		final String isPrefernew = topicManager.getTopicList().get(position)
				.getIsPrefer();
		Log.d("赞操作的状态", isPrefernew);
		// Asks for the opposite of the current isPrefer value: "0" sends "1", and any other value
		// sends "0".
		HttpEntity entity = ApiRequestBuilder.buildTopicPreferEntity(loggedInUser.getUserId(), likeTopicId, "0".equalsIgnoreCase(isPrefernew) ? "1"
				: "0", globalContext.getTicket());
		StatusCodeManager request = new StatusCodeManager(this, ServerUrls.safeSchoolApiUrl, "modifyBabyPrefer");
		request.setListener(new BaseHttpManager.ResponseCallback<String>() {
			@Override
			public void onStart() {
				showLoading("");
			}

			@Override
			public void onCancel() {
				hideLoading();
			}

			@Override
			public void onSuccess2(String state) {
				handlePreferResult(state);
			}

			@Override
			public void onFailure2(String message) {
				hideLoading();
				showCustomToastText(message);
			}

			private void handlePreferResult(String state) {
				hideLoading();
				// State 1 flips the flag locally and stores it through replacePrefer. State 2
				// removes the topic from stored data and the list, with the delete_topic_maybe
				// toast. Other states change nothing.
				if (state != null) {
					if ("1".equalsIgnoreCase(state)) {
						topicManager.getTopicList()
								.get(position)
								.setIsPrefer(
										"0".equalsIgnoreCase(isPrefernew) ? "1"
												: "0");
						topicManager.replacePrefer(topicManager.getTopicList()
								.get(position));
						adapter.notifyDataSetChanged();
						likeTopicId = -1;
						commentPos = -1;
					} else if ("2".equalsIgnoreCase(state)) {
						showCustomToast(R.string.delete_topic_maybe);
						topicManager.deleteTopicById(likeTopicId);
						topicManager.getTopicList().remove(position);
						adapter.notifyDataSetChanged();
						likeTopicId = -1;
						commentPos = -1;
					}
				}

			}
		});
		request.postEntity(entity);
	}

	// 弹出删除话题 动态的对话框
	public TitledAlertDialog createDeleteTopicDialog(int index) {
		// topicPos and topicId are stored here because requestDelete's callback removes the topic
		// through them.
		topicPos = index;
		topicId = topicManager.getTopicList().get(index).getId();
		long commentsSize = topicManager.getTopicList().get(index).getCommentsList().size();
		// The confirmation text depends on whether the topic already has comments.
		String message = commentsSize> 0 ? getString(R.string.confirm_delete_topic_comment) : getString(R.string.confirm_delete_topic);
		TitledAlertDialog dialog = DialogHelper.showMessageDialog(this, false, getString(R.string.ok), message, getString(R.string.tip),
				new LifecycleCallback() {
					@Override
					public void onStop() {
					}

					@Override
					public void onStart() {
						// The delete request is sent from the callback's onStart, and only if the
						// network check passes.
						if (NetworkUtils.checkNetwork(BabyquanTopicListScreen.this, true)) {
							requestDelete(topicId, 0);
						}
					}
				});
		return dialog;
	}

	@Override
	public boolean hasClipboardText() {
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		return clipboard.hasText();
	}

	@Override
	public String getClipboardText() {
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		return clipboard.getText().toString();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.i("dcc", "topiclist onActivityResult requestCode=" + requestCode);

		// Code 100 takes photoPath as the chosen photo. Code 200 turns the returned Uri into a
		// path and shows an error dialog when that gives null. Code 30 with result 35 reloads the
		// list after a publish.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				globalContext.selectedPhoto = photoPath;
			}
		} else if (requestCode == 200) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = intent.getData();
				globalContext.selectedPhoto = this.getPathFromUri(uri);
				if (globalContext.selectedPhoto == null) {
					DialogHelper.showMessageDialog(this, true,
							getString(R.string.ok),
							getString(R.string.pic_error),
							getString(R.string.tip), new LifecycleCallback() {

								@Override
								public void onStop() {
								}

								@Override
								public void onStart() {

								}
							});
				}
			}
		} else if (requestCode == 30 && resultCode == 35) {
			Log.d("发布后是否重绘界面", "我收到了");
			loadTopics(true);
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		// onCreateContextMenu adds only the copy item, so any selected item copies copyText.
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		clipboard.setText(copyText);
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before super.onCreate and setContentView, because
		// features cannot be changed once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.forum_topic_list);
		globalContext = GlobalContext.getInstance();
		this.activityContext = BabyquanTopicListScreen.this;
		getWindow().setBackgroundDrawableResource(
				com.zentezo.safeschool.R.color.gray_d8d8d8);
		topicManager = TopicListManager.getInstance(activityContext);
		loggedInUser = GlobalContext.getInstance().getUserEntity();
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// initViews must run first, because loadData attaches listeners to the views it finds.
		initViews();
		loadData();

		prefs = getSharedPreferences("flag", Context.MODE_PRIVATE);
		// The stored tables are emptied before the first load, which message 2 starts through
		// uiHandler.
		topicManager.deleteAllTable();
		uiHandler.sendEmptyMessage(2);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The copy entry is added only when requested and not suppressed. Otherwise the pending
		// suppression is cleared.
		if (menuRequested && !menuSuppressed) {
			menu.setHeaderTitle(getString(R.string.copy_text));
			menu.add(0, 1, 0, getString(R.string.copy));
			menuRequested = false;
		} else {
			menuSuppressed = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case 4:// KeyEvent.KEYCODE_BACK
			// Back finishes the screen with the roll_down exit animation instead of the default
			// handling. All other keys go to the superclass.
			finish();
			overridePendingTransition(0, R.anim.roll_down);
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public void onPause() {
		// photoPath is persisted only when set. commit writes it synchronously before the pause
		// continues.
		if (photoPath != null) {
			SharedPreferences.Editor editor = prefs.edit();
			Log.i("dcc", "onPause: photoPath 2" + photoPath);
			editor.putString("path", photoPath);
			editor.commit();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The user entity is read again on every resume.
		loggedInUser = GlobalContext.getInstance().getUserEntity();
		Log.i("dcc", "TopicList onResume adapter" + listView.getAdapter());
		if (topicManager.isShowRefresh()) {
			topicManager.setShowRefresh(false);
		}
		boolean isFlag = prefs.getBoolean("flag", false);
		Log.d("收到的flag", isFlag + "");
		// A true "flag" starts a reload through message 2 and is then reset to false, so each
		// setting causes a single reload.
		if (isFlag) {
			uiHandler.sendEmptyMessage(2);
		}
		prefs.edit().putBoolean("flag", false).commit();
	}

	@Override
	public void onRefresh() {
		// The timer is started before loadTopics(true), so a refresh that gets no response ends
		// its animation with a timeout toast after 20 seconds.
		startLoadTimer();
		loadTopics(true);

	}

	/**
	 * 点击返回按钮时调用
	 */
	public void closeScreen() {
		// The reply bar and keyboard are closed before finishing, and then the same exit animation
		// as Back plays.
		hideReplyWindow();
		finish();
		overridePendingTransition(0, R.anim.roll_down);
	}

	@Override
	public void onMoved() {
		menuSuppressed = true;

	}

	/**
	 * msg.obj holds the start time from startLoadTimer, which is recovered by parsing its string
	 * form. Only a message matching loadStartTime acts: state 1 ends the refresh animation through
	 * message 0, and state 2 restores the look-more footer and reopens the gate. Both show the
	 * timeout toast.
	 */
	private Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// If obj cannot be parsed, the exception is printed and the message has no effect.
			try {
				long curStartTime = Long.parseLong(msg.obj + "");
				if (loadStartTime == curStartTime) {
					if (loadState == 1) {
						uiHandler.sendEmptyMessageDelayed(0, 100);
						showToastRes(R.string.server_connect_timeout);
					}
					if (loadState == 2) {
						footerView
								.setMoreTextContent(getString(R.string.tip_look_more));
						footerView.setProgressBarVisible(View.GONE);
						footerView.setSelfVisible(View.VISIBLE);
						listView.setFooterDividersEnabled(true);
						loadingMore = true;
						showToastRes(R.string.server_connect_timeout);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	private Dialog copyDialog;

	public void showCopyDialog() {
		// A new dialog is built only when none is showing, so repeated long presses do not stack
		// dialogs.
		if(copyDialog==null||!copyDialog.isShowing()){
			 copyDialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.copy_text))
			.setItems(
					new String[] {getString(R.string.copy) },
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							clipboard.setText(copyText);

						}
					}).setCancelable(false).show();
			// Touching outside the dialog closes it.
			copyDialog.setCanceledOnTouchOutside(true);
		}
		

	}
}
