/*
 * Shows the signed-in user's warning records in a list and lets the user report an unreported
 * warning or open its cameras. onCreate binds the views, wires the back button, then builds the
 * adapter and posts a getWarnLogs request using the ticket and user id from GlobalContext. A
 * successful reply replaces warningList and stores the first record's warnId in PreferenceStore.
 * Tapping a row whose warningStatus is not 1 opens a confirmation dialog whose onStart callback
 * posts a warnReport request. selectedPosition and selectedWarning carry the tapped row from the
 * tap to the report reply, and a reply of "1" sets that row's status to 1 in place.
 */
package com.zentezo.safeschool.ui.warning;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.adapter.WarningListAdapter;
import com.zentezo.safeschool.callback.LifecycleCallback;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.ReportWarningManager;
import com.zentezo.safeschool.manager.WarningListManager;
import com.zentezo.safeschool.model.CameraInfo;
import com.zentezo.safeschool.model.WarningInfo;
import com.zentezo.safeschool.ui.babyonline.BabyOnlineCamerasActivity;
import com.zentezo.safeschool.utils.DialogHelper;
import com.zentezo.safeschool.utils.NetworkUtils;
import com.zentezo.safeschool.utils.PreferenceStore;
import com.zentezo.safeschool.widget.TopBarView;
import com.zentezo.safeschool.widget.WarningAlertDialog;

import java.util.ArrayList;

import org.apache.http.HttpEntity;

public class WarningInfoActivity extends BaseActivity implements WarningListAdapter.ItemClickListener {
	
	private TopBarView topBar;
	
	private ListView listView;
	private WarningListAdapter adapter;
	private ArrayList<WarningInfo> warningList = new ArrayList<WarningInfo>();
	private WarningInfo selectedWarning;
	/**
	 * Stored before any bounds check, so onReportResult checks its range again before using it.
	 */
	private int selectedPosition;
	public GlobalContext globalContext;
	private WarningAlertDialog confirmDialog = null;
	private TextView noWarningTip;
	/**
	 * Reused by openCameras, which clears it before each fill so ids from an earlier tap are not
	 * sent again.
	 */
	private ArrayList<String> cameraIds = new ArrayList<String>();

	/**
	 * The back button closes the screen; overridePendingTransition is called right after finish()
	 * so this close uses no enter animation and roll_down as the exit animation.
	 */
	@Override
	protected void loadData() {
		topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.roll_down);
			}
		});
	}
	
	 // 签注警情
	 private void submitWarningReport(String operateStatus) {
    	// When checkNetwork returns false nothing is posted and no callback runs. The blocking
    	// loading shown in onStart is hidden on failure, on cancel, or by onReportResult on
    	// success.
    	boolean liveNet = NetworkUtils.checkNetwork(this, true);   	
  		if (liveNet) {
  			// The value passed in is the selected warning's warnId from onItemSelected; it goes
  			// into the entity along with the ticket and the user id turned into a string.
  			HttpEntity entity = ApiRequestBuilder.buildWarningEntity( globalContext.getTicket() , globalContext.getUserEntity().getUserId() + "", operateStatus);
  			ReportWarningManager manager = new ReportWarningManager(GlobalContext.getInstance(), ServerUrls.safeSchoolApiUrl, "warnReport");
			manager.setListener(new BaseHttpManager.ResponseCallback() {
		   		@Override
		   		public void onStart() {
					showBlockingLoading("");
		   		}

		   		@Override
		   		public void onFailure2(String err) {
		   			hideLoading();
		   			showCustomToastText(err);
		   		}


				@Override
				public void onSuccess2(Object result) {
					onReportResult((String)result );				
				}

				@Override
				public void onCancel() {
					hideLoading();
				}
		   	});
			manager.postEntity(entity);
		}	
	}

    /**
     * A null or empty result only hides the loading. "1" marks the row at selectedPosition as
     * reported (warningStatus 1) and redraws the list; any other text is shown as a toast. For
     * example, tapping row 2 and getting "1" back sets warningList.get(2).warningStatus to 1.
     */
    protected void onReportResult(String result) {
    	hideLoading();
    	if (!TextUtils.isEmpty(result)) {
			if ("1".equals(result)) {
				if (selectedPosition >=0 && selectedPosition < warningList.size()) {
					warningList.get(selectedPosition).warningStatus = 1;
					adapter.setData(warningList);
					adapter.notifyDataSetChanged();
				}
				showCustomToast(R.string.warning_info_report_success);			
			} else {
				showCustomToastText(result);
			}
		}
    }
    
    /**
     * 初始化警情列表并加载警情数据
     */
    private void initWarningList() {
    	// globalContext must already be set, since the adapter is built from it and
    	// requestWarningLogs reads the ticket and user id from it.
    	adapter = new WarningListAdapter(globalContext);
		adapter.setItemClickListener(this);
		adapter.setData(warningList);
		listView.setAdapter(adapter);
		requestWarningLogs();
    }
    
	/**
	 * 获取警情记录，并保存最新一条警情的ID
	 */
	private void requestWarningLogs() {
		// On success warningList is replaced by the reply list rather than refilled, so the
		// adapter is handed the new list object.
		boolean liveNet = NetworkUtils.checkNetwork(this, true);
		if(liveNet) {
			HttpEntity entity = ApiRequestBuilder.buildUserSessionEntity(globalContext.getTicket() , globalContext.getUserEntity().getUserId() + "");			
			WarningListManager manager = new WarningListManager(GlobalContext.getInstance(), ServerUrls.safeSchoolApiUrl, "getWarnLogs");
			manager.setListener(new BaseHttpManager.ResponseCallback<ArrayList<WarningInfo> >() {			
				@Override
				public void onStart() {
					showLoading("");					
				}			
				@Override
				public void onFailure2(String err) {
					hideLoading();
					showCustomToastText(err);
				}
				@Override
				public void onSuccess2(ArrayList<WarningInfo> result) {
					hideLoading();
					// Only a non-empty reply changes the screen: it hides the no-warning tip and
					// stores element 0's warnId as the newest id. A null or empty reply leaves the
					// list and the tip as they were.
					if(result != null && result.size() > 0) {
						noWarningTip.setVisibility(View.GONE);
						warningList = result;
						adapter.setData(warningList);
						adapter.notifyDataSetChanged();	
						String lastId = warningList.get(0).warnId;
						PreferenceStore.getInstance().setWarningInfoLastId(lastId);
					}else if(result != null && result.size() == 0) {
					}				
				}
				@Override
				public void onCancel() {
					hideLoading();					
				}
			});
			manager.postEntity(entity);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before loadData, which reads topBar, and before initWarningList,
		// which attaches the adapter to listView. requestWindowFeature has to come before
		// setContentView, or Android throws.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.warning_list);
		globalContext = GlobalContext.getInstance();
		initViews();
		loadData();
		initWarningList();
	}

	/**
	 * 初始化UI控件
	 */
	@Override
	protected void initViews() {
		topBar = (TopBarView) findViewById(R.id.top_bar);
		topBar.getTitle().setText(R.string.warning_info_title);
		listView = (ListView) findViewById(R.id.warning_list);
		noWarningTip = (TextView) findViewById(R.id.no_warning_tip);
	}
	
	
		/**
		 * 点击未上报的警情时弹出确认框，确认后上报该警情
		 */
		@Override
		public void onItemSelected(int position) {
			selectedPosition = position;
			// Out-of-range positions are ignored. Rows with warningStatus 1 are already reported,
			// and the isShowing check stops a second tap from opening another dialog over one that
			// is already open.
			if (warningList.size() > position && position >=0 ) {
				selectedWarning = warningList.get(position);
				if (selectedWarning.warningStatus != 1 && (confirmDialog == null || !confirmDialog.isShowing()))
					confirmDialog = DialogHelper.showWarningAlertDialog( this, new LifecycleCallback() {
					@Override
					public void onStart() {
	 					// The network is checked here and again inside submitWarningReport, and a
	 					// failure at either check means no request is sent.
	 					if(NetworkUtils.checkNetwork(WarningInfoActivity.this, true)) {
	 						submitWarningReport(selectedWarning.warnId);
	 					}						
					}
					@Override
					public void onStop() {											
					}
				});
			}			
		}


		@Override
		public void openCameras(int position) {
			// Collects the cameraId of every camera attached to the tapped warning and passes them
			// to BabyOnlineCamerasActivity under the "cameras" extra.
			cameraIds.clear();
			for(CameraInfo camera : warningList.get(position).cameraInfoList)
				cameraIds.add(camera.cameraId);
			Intent gotoMonitorIntent = new Intent(this, BabyOnlineCamerasActivity.class);
			gotoMonitorIntent.putStringArrayListExtra("cameras",  cameraIds );
			startActivity(gotoMonitorIntent);
		}
	}
