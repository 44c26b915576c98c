/*
 * login checks the inputs and the network, posts the login entity through JsonLoggingManager, and
 * passes the raw reply text to onLoginReply. When the status is "1", the ticket and user go into
 * globalContext, the credentials are saved, the cache database is opened, the IM SDK is set up and
 * logged in, and the contacts are fetched. Any other status shows the server's errorMsg instead.
 */
package com.zentezo.safeschool.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.CacheDatabaseHelper;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.config.UserPrefs;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.JsonLoggingManager;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.ui.jxhd.notification.ContactStore;
import com.zentezo.safeschool.utils.DeviceUtils;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.NetworkUtils;
import com.obnolio.imsdk.IMManager;
import com.obnolio.imsdk.callback.StatusCallback;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：手机号和密码换取ticket，然后进入主界面
 */
public class LoginActivity extends BaseActivity {

	/** IM应用标识 */
	private static final int IM_APP_ID = 1;
	private static final String IM_APP_KEY = "YOUR_IM_APP_KEY";

	private EditText mobileEdit;
	private EditText passwordEdit;
	private Button loginBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		initViews();
		loadData();
	}

	@Override
	protected void initViews() {
		mobileEdit = (EditText) findViewById(R.id.et_mobile);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		loginBtn = (Button) findViewById(R.id.btn_login);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are trimmed, so a password with leading or trailing spaces is sent
				// without them.
				login(mobileEdit.getText().toString().trim(), passwordEdit.getText().toString().trim());
			}
		});
	}

	@Override
	protected void loadData() {
		// These are the credentials that onLoginReply saved at the last successful login.
		mobileEdit.setText(UserPrefs.getInstance().getUsername());
		passwordEdit.setText(UserPrefs.getInstance().getPassword());
	}

	private void login(final String mobile, final String password) {
		if (TextUtils.isEmpty(mobile)) {
			showToastRes(R.string.login_mobile_empty);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			showToastRes(R.string.login_password_empty);
			return;
		}
		// With no network the method returns without sending anything.
		if (!NetworkUtils.checkNetwork(this, true)) {
			return;
		}
		JsonLoggingManager manager = new JsonLoggingManager(this, ServerUrls.SET_CAMERA_ALLOW_TIME_URL, "getTicket");
		manager.setListener(new BaseHttpManager.ResponseCallback() {
			@Override
			public void onStart() {
				// The blocking dialog covers the request, and each later callback hides it again.
				showBlockingLoading(getString(R.string.login_loading));
			}

			@Override
			public void onSuccess2(Object result) {
				hideLoading();
				// The result is cast to String, so this listener expects the raw reply text from
				// the manager.
				onLoginReply(mobile, password, (String) result);
			}

			@Override
			public void onFailure2(String errMsg) {
				hideLoading();
				showCustomToastText(errMsg);
			}

			@Override
			public void onCancel() {
				hideLoading();
			}
		});
		manager.postEntity(ApiRequestBuilder.buildLoginEntity(mobile, password, DeviceUtils.getDeviceId(this), null));
	}

	private void onLoginReply(String mobile, String password, String reply) {
		try {
			JSONObject json = new JSONObject(reply);
			// optString returns "" for a missing key, so a reply with no status counts as a
			// failure.
			if (!"1".equals(json.optString("status"))) {
				showCustomToastText(json.optString("errorMsg", getString(R.string.something_error)));
				return;
			}
			// If "data" or "ticket" is missing, a JSONException is thrown before any global is
			// set, so a partial reply stores nothing.
			UserEntity user = new Gson().fromJson(json.getJSONObject("data").toString(), UserEntity.class);
			globalContext.setTicket(json.getString("ticket"));
			// The time is stored together with the ticket.
			globalContext.setTicketTime(System.currentTimeMillis());
			globalContext.setUserEntity(user);
			// The credentials are saved only after a successful reply, so loadData never pre-fills
			// values that failed.
			UserPrefs.getInstance().saveCredentials(mobile, password);
			CacheDatabaseHelper.getWritableDb(this);
			// refreshPending is true only for users with userRole 2.
			GlobalContext.refreshPending = user.getuserRole() == 2;
			// The SDK is set up before IMManager.login uses it.
			globalContext.initImSdk();
			// The outcome of the IM login is only logged, so a failure there does not stop the
			// rest of the login.
			IMManager.getInstance().login(user.getUserId(), IM_APP_ID, IM_APP_KEY, new StatusCallback() {
				@Override
				public void onStart() {
					Logger.info("IM", "logged in");
				}

				@Override
				public void onStatusError(int code, String msg) {
					Logger.info("IM", "login failed " + code + " " + msg);
				}
			});
			ContactStore.getInstance(this).fetchContacts(user, this, false);
		} catch (JSONException e) {
			showCustomToastText(getString(R.string.something_error));
		}
	}
}
