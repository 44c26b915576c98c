/*
 * Collects feedback text and posts it to submitFeedback together with the user's mobile, user id
 * and ticket from GlobalContext. The send click strips all whitespace, rejects empty input, posts
 * the request and shows loading dialog 270; the callback turns the reply into message 269 or 271
 * on resultHandler, whose handler removes the dialog, shows a toast, clears the text and leaves
 * the screen. initViews must run before initListeners, which attaches listeners to the views it
 * finds.
 */
package com.zentezo.safeschool.ui.more;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.ResultMessageManager2;
import com.zentezo.safeschool.utils.DialogHelper;
import com.zentezo.safeschool.widget.TopBarView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;

public class FeedbackActivity extends BaseActivity {

	private TopBarView topBar;
	private Button sendButton = null;
	private EditText extraEdit = null;
	private EditText contentEdit = null;
	private Dialog progressDialog;
	private GlobalContext globalContext;

	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and may touch views and dialogs. Both outcomes dismiss dialog 270 and go back; only the
	 * toast text differs.
	 */
	private Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 269:
				removeDialog(270);
				Toast.makeText(
						FeedbackActivity.this,
						FeedbackActivity.this.getString(R.string.feedback_success),
						Toast.LENGTH_SHORT).show();
				clearContent();
				onBackPressed();
				break;
			case 271:
				removeDialog(270);
				Toast.makeText(
						FeedbackActivity.this,
						FeedbackActivity.this.getString(R.string.something_error),
						Toast.LENGTH_SHORT).show();
				clearContent();
				onBackPressed();
			}
		}
	};

	private boolean isEmptyContent(String content) {

		if (content == null || "".equals(content))
			return true;
		return false;
	}

	private void initListeners() {

		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only warns: the toast repeats on each change while the text is 240 or more
				// characters, and this listener does not block further typing.
				if (s.length() >= 240)
					showToastRes(R.string.comment_text_overlength_tip);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The text sent is this stripped form, not what was typed: "a b\nc" becomes "abc",
				// and input of only spaces becomes empty and is rejected below.
				String content = getContentWithoutWhitespace();

				if (isEmptyContent(content)) {
					Toast.makeText(FeedbackActivity.this,
							getString(R.string.input_feedback_msg),
							Toast.LENGTH_SHORT).show();
					return;
				}
				HttpEntity entity = ApiRequestBuilder.buildFeedbackEntity(
						globalContext.getUserEntity().getMobile(), ""
								+ globalContext.getUserEntity().getUserId(),
						globalContext.getTicket(), content);

				ResultMessageManager2 manager = new ResultMessageManager2(
						FeedbackActivity.this, ServerUrls.safeSchoolApiUrl,
						"submitFeedback");
				BaseHttpManager.ResponseCallback<String> callback = new BaseHttpManager.ResponseCallback<String>() {
					@Override
					public void onStart() {
					}

					// A failure is reported like a rejected reply; cancel posts no message.
					@Override
					public void onFailure2(String errorMessage) {
						resultHandler.sendEmptyMessage(271);
					}

					@Override
					public void onSuccess2(String result) {
						handleResult(result);
					}

					public void handleResult(String result) {
						// Compared without regard to case, so "ok" also counts as success; null or
						// any other reply posts the failure message.
						if (result != null && ("OK").equalsIgnoreCase(result)) {
							resultHandler
									.sendEmptyMessage(269);
						} else {
							resultHandler
									.sendEmptyMessage(271);
						}
					}

					@Override
					public void onCancel() {
					}
				};
				manager.setListener(callback);

				manager.postEntity(entity);
				// showDialog calls onCreateDialog for 270 unless a dialog is already cached;
				// removeDialog in the handler drops it, so the next send builds a fresh one.
				showDialog(270);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and setContentView. globalContext is set before
		// initListeners because the send handler reads the user and ticket from it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		globalContext = GlobalContext.getInstance();
		setContentView(R.layout.feedback_layout);

		initViews();
		initListeners();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 270) {
			progressDialog = DialogHelper.createLoadingDialog(this,
					getString(R.string.sending));
			progressDialog.show();
			return progressDialog;
		}
		return super.onCreateDialog(id);
	}

	// Returns the entered text with all whitespace removed
	private String getContentWithoutWhitespace() {
		String content = contentEdit.getText().toString();
		if (null != content) {
			// The alternatives match whitespace runs, including the empty run at each position,
			// and replaceAll drops them all, so every space, tab and line break is removed.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(content);
			content = m.replaceAll("");
		}
		return content != null ? content : "";
	}

	private void clearContent() {
		contentEdit.setText("");
	}

	@Override
	protected void initViews() {
		topBar = (TopBarView) findViewById(R.id.top_bar);
		topBar.getTitle().setText(R.string.feedback);
		sendButton = (Button) findViewById(R.id.btn_send);
		contentEdit = (EditText) findViewById(R.id.et_content);
		topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				FeedbackActivity.this.onBackPressed();
			}
		});
	}

	@Override
	protected void loadData() {
	}
}
