/*
 * Lets a user rename the school's alarm and camera devices. initDeviceList posts getDeviceInfo for
 * the current user's school, the reply is split into camera and other devices, and the two radio
 * buttons switch the adapter between those lists. Picking a device through the adapter's action
 * callback records its number, type, id and name and opens the inline editor; the confirm button
 * checks the length, blanks the other kind's name and posts updateDeviceInfo. The selected device
 * lives in the string fields, shared by the callback, the confirm handler and the update request.
 */
package com.zentezo.safeschool.ui.more;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.adapter.DeviceAdapter;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.DeviceListManager;
import com.zentezo.safeschool.manager.DeviceListManager2;
import com.zentezo.safeschool.model.DeviceInfo;
import com.zentezo.safeschool.utils.NetworkUtils;
import com.zentezo.safeschool.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;

public class DeviceManagerActivity extends BaseActivity {

	private TopBarView topBar;

	private RelativeLayout homeLayout;
	private ListView deviceListView;
	private ScrollView scrollEdit;
	private EditText positionEdit;
	private RadioButton alarmRadio;
	private RadioButton cameraRadio;
	private TextView confirmText;

	private Context hostContext;
	private DeviceAdapter adapter;

	/**
	 * Both lists keep the same instances for the activity's life; splitDevices refills them in
	 * place, and the adapter is first built around otherDevices.
	 */
	private List<DeviceInfo> otherDevices = new ArrayList<DeviceInfo>();
	private List<DeviceInfo> cameraDevices = new ArrayList<DeviceInfo>();

	/**
	 * True when the device being edited is a camera; decides which name field the confirm button
	 * fills from the editor and which it blanks.
	 */
	private boolean cameraMode = false;
	private String deviceNumber = "";
	private String alarmName = "";
	private String deviceType = "";
	private String cameraName = "";
	private String deviceId = "";

	// Devices of type "2" are cameras, all others go to the alarm list
	private void splitDevices(List<DeviceInfo> devices) {

		// Both lists are cleared first, so a reload replaces rather than appends; an empty reply
		// leaves both empty.
		otherDevices.clear();
		cameraDevices.clear();
		for (DeviceInfo deviceInfo : devices) {

			if (deviceInfo.getType().equals("2"))
				cameraDevices.add(deviceInfo);
			else
				otherDevices.add(deviceInfo);
		}
	}

	private void showPositionEditor(boolean isCamera) {

		scrollEdit.setVisibility(View.VISIBLE);
		positionEdit.requestFocus();

		if (isCamera)
			positionEdit.setText(cameraName);
		else
			positionEdit.setText(alarmName);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(positionEdit, 0);
	}

	private void showDevices(int type) {

		// Type 0 shows the alarm list, fetching from the server when it is empty; type 1 shows
		// cameras only when there are some, so with no cameras the list keeps what it already
		// showed. Other values do nothing.
		switch (type) {

		case 0:

			if (otherDevices.size() > 0)
				adapter.setDevices(otherDevices, false);
			else
				this.requestDevices();

			break;

		case 1:

			if (cameraDevices.size() > 0)
				adapter.setDevices(cameraDevices, true);

			break;
		}
	}

	private void initDeviceList() {

		adapter = new DeviceAdapter(this, otherDevices);
		deviceListView.setAdapter(adapter);

		adapter.setActionListener(new DeviceAdapter.OnDeviceActionListener() {

			@Override
			public void onAction(DeviceInfo device, String deviceName,
					boolean cameraChecked) {

				// Records which kind of device was picked; for a camera with no stored name the
				// editor starts from the camera_manager string instead of the passed name.
				cameraMode = cameraChecked;

				if (cameraMode) {

					cameraName = TextUtils.isEmpty(device.getName()) ? getResources()
							.getString(R.string.camera_manager) : deviceName;

				} else
					alarmName = deviceName;

				// These fields mark a device as selected; the confirm handler does nothing while
				// the number or type is empty.
				deviceNumber = device.getNumber();
				deviceType = device.getType();
				deviceId = device.getId();

				showPositionEditor(cameraChecked);
			}
		});

		requestDevices();
	}

	private void requestDevices() {

		// Without a network connection no request is made and the list is left unchanged.
		if (!NetworkUtils.checkNetwork(DeviceManagerActivity.this, true))
			return;

		DeviceListManager2 getSensorManager = new DeviceListManager2(this,
				ServerUrls.safeSchoolApiUrl, "getDeviceInfo");

		getSensorManager
				.setListener(new BaseHttpManager.ResponseCallback<List<DeviceInfo>>() {

					@Override
					public void onStart() {
						DeviceManagerActivity.this.showLoading(" ");
					}

					@Override
					public void onFailure2(String errorMessage) {
						hideLoading();
						showCustomToastText(errorMessage);
					}

					@Override
					public void onSuccess2(List<DeviceInfo> devices) {
						hideLoading();
						splitDevices(devices);
						// After any successful load the alarm list is shown, whichever radio
						// button is checked.
						adapter.setDevices(otherDevices, false);
					}

					@Override
					public void onCancel() {
						hideLoading();
					}
				});

		HttpEntity entity = ApiRequestBuilder
				.buildSchoolEntity(currentUser.getSchoolId());

		getSensorManager.postEntity(entity);
	}

	private void updateDeviceName() {

		if (!NetworkUtils.checkNetwork(DeviceManagerActivity.this, true))
			return;

		DeviceListManager editDeviceManager = new DeviceListManager(this,
				ServerUrls.safeSchoolApiUrl, "updateDeviceInfo");

		editDeviceManager
				.setListener(new BaseHttpManager.ResponseCallback<String>() {

					@Override
					public void onStart() {
						showLoading(getString(R.string.update_device_tip));
					}

					@Override
					public void onFailure2(String errorMessage) {
						hideLoading();
						showCustomToastText(errorMessage);
					}

					@Override
					public void onSuccess2(String result) {

						hideLoading();

						// Only a reply of exactly "1" counts as saved; then the editor closes and
						// the adapter gets both names, one of which the confirm handler has set to
						// empty. Other replies only hide the loading indicator and leave the
						// editor open.
						if (!TextUtils.isEmpty(result) && "1".equals(result)) {

							showCustomToast(R.string.update_device_success);
							hideEditor();
							adapter.updateSelectedDevice(cameraName, alarmName);
						}
					}

					@Override
					public void onCancel() {
						hideLoading();
					}
				});

		HttpEntity entity = ApiRequestBuilder.buildRecordEntity(deviceId,
				cameraName, deviceNumber, alarmName, deviceType);

		editDeviceManager.postEntity(entity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_device_manager);

		hostContext = this;

		// Order matters: initViews finds the views, loadData attaches listeners to them, and
		// initDeviceList needs deviceListView and starts the first fetch.
		initViews();
		loadData();
		initDeviceList();
	}

	@Override
	protected void initViews() {

		homeLayout = (RelativeLayout) findViewById(R.id.homelayout);

		topBar = (TopBarView) findViewById(R.id.top_bar);
		topBar.getTitle().setText(R.string.device_manager_title);

		deviceListView = (ListView) findViewById(R.id.device_listview);
		alarmRadio = (RadioButton) findViewById(R.id.alarm_txt);
		cameraRadio = (RadioButton) findViewById(R.id.camera_txt);
		positionEdit = (EditText) findViewById(R.id.position_edit);
		confirmText = (TextView) findViewById(R.id.confirm_txt);
		scrollEdit = (ScrollView) findViewById(R.id.scroll_edit);
	}

	@Override
	protected void loadData() {

		topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		alarmRadio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDevices(0);
			}
		});

		cameraRadio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDevices(1);
			}
		});

		confirmText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!TextUtils.isEmpty(deviceNumber)
						&& !TextUtils.isEmpty(deviceType)) {

					if (cameraMode) {

						cameraName = positionEdit.getText().toString();

						// Camera names are limited to 10 characters, so an 11-character entry
						// shows a toast and sends nothing; alarm names below allow up to 25.
						if (cameraName.length() > 10) {
							showCustomToast(R.string.device_edit_10);
							return;
						}

						alarmName = "";

					} else {

						alarmName = positionEdit.getText().toString();

						if (alarmName.length() > 25) {
							showCustomToast(R.string.device_edit_25);
							return;
						}

						cameraName = "";
					}

					updateDeviceName();
				}
			}
		});
	}

	// Touching outside the editor closes it
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// A down touch outside the editor hides it, even when it is already hidden, and the event
		// is always passed on; tapping a device row therefore closes the editor on touch down,
		// before any action the adapter then fires can reopen it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)

			if (!isPointInView((int) ev.getX(), (int) ev.getY(), scrollEdit))
				hideEditor();

		return super.dispatchTouchEvent(ev);
	}

	private void hideEditor() {

		scrollEdit.setVisibility(View.GONE);
		homeLayout.requestFocus();
		hideKeyboard();
	}
}
