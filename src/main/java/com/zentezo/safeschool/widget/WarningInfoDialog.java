/*
 * Shows the text of one warning with actions to close, open the warning records screen, view the
 * warning's cameras, report it after a confirmation, or open the dialer with 119. Every click runs
 * its action and then dismisses this dialog. updateWarning swaps in a new warning while the dialog
 * is showing and stores its id as the last one seen. The BaseActivity passed in handles toasts and
 * the actual report request.
 */
package com.zentezo.safeschool.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.callback.LifecycleCallback;
import com.zentezo.safeschool.model.CameraInfo;
import com.zentezo.safeschool.model.WarningInfo;
import com.zentezo.safeschool.ui.babyonline.BabyOnlineCamerasActivity;
import com.zentezo.safeschool.ui.warning.WarningInfoActivity;
import com.zentezo.safeschool.utils.DeviceUtils;
import com.zentezo.safeschool.utils.DialogHelper;
import com.zentezo.safeschool.utils.NetworkUtils;
import com.zentezo.safeschool.utils.PreferenceStore;

import java.util.ArrayList;

public class WarningInfoDialog extends Dialog implements View.OnClickListener{
	private Context context=null;
	private View contentView=null;
	private TextView warningContentText=null;
	private BaseActivity actionCallback=null;
	private WarningInfo warningInfo=null;
	/**
	 * Reused across clicks and cleared at the start of each openCameras.
	 */
	private ArrayList<String>cameraIds=new ArrayList<String>();
	private WarningAlertDialog alertDialog=null;
	public WarningInfoDialog(Context context,BaseActivity callback,WarningInfo warningInfo) {
		super(context);
		this.context=context;
		// The theme is set on the context before onCreate inflates the layout.
		this.getContext().setTheme(R.style.warningInfo_dialog);
		this.warningInfo=warningInfo;
		this.actionCallback=callback;
	}
	private void bindButtons(){
		contentView.findViewById(R.id.warninfo_close_image).setOnClickListener(this);
		contentView.findViewById(R.id.warninfo_record_txt).setOnClickListener(this);
		contentView.findViewById(R.id.warninfo_cameras_btn).setOnClickListener(this);
		contentView.findViewById(R.id.warninfo_report_btn).setOnClickListener(this);
		contentView.findViewById(R.id.warninfo_call119_btn).setOnClickListener(this);
	}

	private void openCameras(){
		cameraIds.clear();
		// Each camera id goes into the "cameras" extra; a warning with no cameras shows a toast
		// instead of opening the camera screen.
		if(DeviceUtils.isNotEmpty(warningInfo.cameraInfoList)){
			for(CameraInfo camera:warningInfo.cameraInfoList){
				cameraIds.add(camera.cameraId);
			}
			Intent intent=new Intent(context,BabyOnlineCamerasActivity.class);
			intent.putStringArrayListExtra("cameras",cameraIds);
			context.startActivity(intent);
		}else{
			actionCallback.showToastRes(R.string.bady_online_no_around);
		}
	}

	private void call119(){
		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
		// the call.
		Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+"119"));
		context.startActivity(intent);
	}

	private void openWarningRecords(){
		Intent intent=new Intent(context, WarningInfoActivity.class);
		context.startActivity(intent);
	}

	private void reportWarning(){
		// The report is sent only after confirmation, and only with a network and a non-empty
		// warnId; cancel does nothing.
		alertDialog = DialogHelper.showWarningAlertDialog(context,new LifecycleCallback() {
			@Override
			public void onStart() {
				if(!NetworkUtils.checkNetwork(context,true)) {
					return;
				}
				if(!TextUtils.isEmpty(warningInfo.warnId)){
					actionCallback.reportWarning(warningInfo.warnId);
				}
			}

			@Override
			public void onStop() {
			}
		});
	}

	public void updateWarning(WarningInfo info){
		warningInfo=info;
		// Requires onCreate to have run, because warningContentText is assigned there.
		warningContentText.setText(warningInfo.warningContent);
		PreferenceStore.getInstance().setWarningInfoLastId(warningInfo.warnId);
	}
	@Override
	public void onClick(View v){
		switch (v.getId()){
		case R.id.warninfo_close_image:
			this.dismiss();
			break;
		case R.id.warninfo_record_txt:
			openWarningRecords();
			break;
		case R.id.warninfo_cameras_btn:
			openCameras();
			break;
		case R.id.warninfo_report_btn:
			reportWarning();
			break;
		case R.id.warninfo_call119_btn:
			call119();
			break;
		default:
			break;
		}
		// Runs after every branch, including the close branch and unknown ids.
		this.dismiss();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView=LayoutInflater.from(context).inflate(R.layout.warninginfo_dialog,null);
		this.setContentView(contentView);
		warningContentText=(TextView)contentView.findViewById(R.id.warninfo_content);
		warningContentText.setText(warningInfo.warningContent);
		DisplayMetrics dm=new DisplayMetrics();
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		android.view.WindowManager.LayoutParams params=this.getWindow().getAttributes();
		// 85% of the screen width and 80% of its height; for example, 1080 by 1920 px gives 918 by
		// 1536 px.
		params.width=(int)(dm.widthPixels*0.85);
		params.height=(int)(dm.heightPixels*0.8);
		this.getWindow().setAttributes(params);
		// Listeners are bound after inflation, since the buttons are looked up on contentView.
		bindButtons();
	}
}
