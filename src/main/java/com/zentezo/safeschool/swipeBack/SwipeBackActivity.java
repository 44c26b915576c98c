/*
 * Base for activities that attach a swipe-back layout in onCreate, take the signed-in user from
 * the global context or saved state, and share helpers: one reused loading dialog, plain and
 * custom-layout toasts, soft keyboard control, and a Uri-to-file-path lookup for images. Forward
 * and back navigation are paired with slide transitions. Subclasses supply initViews and loadData.
 */
package com.zentezo.safeschool.swipeBack;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class SwipeBackActivity extends BaseActivity {

    protected SwipeBackLayout swipeBackLayout;//右划再finish掉Activity

    protected UserEntity user;
 
    /**
     * 本地所有的打开了的Activity
     */
    public static List<Activity> activities = new ArrayList<Activity>();
    
    /**
     * Created on the first showLoading call and then kept, so later calls only update its message
     * and show it again.
     */
    public LoadingDialog reusedLoadingDialog;

    public GlobalContext app;
    
	 /**
	  * 初始化方法
	  */
	@Override
	abstract protected void initViews();
	/**
	  * 获取数据
	  */
	@Override
	abstract protected void loadData();

	
	/**从Uri获取图片路径
	 */
	@Override
	public String getPathFromUri(Uri mUri) {
		// Stays null unless the MediaStore query yields a value, and is returned as null when both
		// lookups fail.
		String path = null;
		try {
			String[] projection = { MediaStore.Images.Media.DATA };
			// A null cursor or a missing DATA column throws here, which sends control to the
			// raw-path fallback in the catch block.
			Cursor cursor = managedQuery(mUri, projection, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// Only the first row is read; on an empty cursor moveToFirst returns false and
			// getString throws, so the fallback is used.
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		} catch (Exception e) {
			e.printStackTrace();
			// 直接拿uri路径或小米文件
			try {
				Logger.log("dcc", "uri.getPath()="+mUri.getPath());
				// Example: a path of /sdcard/a.PNG is returned unchanged, since only the
				// lower-cased copy is tested for the extension.
				if (mUri != null && mUri.getPath() != null) {
					String s  = mUri.getPath();
					Logger.log("dcc", "uri.getPath()="+path);
					// The fallback returns the path as given, and only for .jpg, .jpeg or .png;
					// anything else returns null.
					if(s.toLowerCase().endsWith(".jpg")||s.toLowerCase().endsWith(".jpeg")){
						return s;
					}else if(s.toLowerCase().endsWith(".png"))
						return s;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return path;
	  }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = GlobalContext.getInstance();
		
		// The saved copy under the key "user" is read only when the global user is null and the
		// activity is being restored.
		user = GlobalContext.getInstance().getUserEntity();
		if (user == null && savedInstanceState != null) {
			user = savedInstanceState.getParcelable("user");
		}

		// The cast requires R.layout.base to have a SwipeBackLayout as its root; any other root
		// throws ClassCastException.
		swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(
				R.layout.base, null);
		swipeBackLayout.attachToActivity(this);
	}

	
	@Override
	public void showLoading(String message) {
		  // Because setMessage runs on every call, each call shows its own message, not the one
		  // the dialog was built with.
		  if (reusedLoadingDialog == null) {
			  reusedLoadingDialog = new LoadingDialog(this,  message);
	          }
          reusedLoadingDialog.setMessage(message);
          reusedLoadingDialog.setCanceledOnTouchOutside(false);
          reusedLoadingDialog.show();
		
	}

	@Override
	public void hideLoading() {
		// Does nothing if showLoading was never called or the dialog is already closed; the dialog
		// object stays for reuse.
		if (reusedLoadingDialog != null && reusedLoadingDialog.isShowing()) {
			reusedLoadingDialog.dismiss();
		}
		
	}
	
	 @Override
	 public void showToastRes(int msgId) {
		 Toast.makeText(this, this.getString(msgId),
	                Toast.LENGTH_SHORT).show();

	    }
	    @Override
	    public void showToast(String msg) {
	        Toast.makeText(this, msg,
	                Toast.LENGTH_SHORT).show();

	    }

	    @Override
	    public void showShortToast(String msg) {
	    	 Toast.makeText(this, msg,
		                Toast.LENGTH_LONG).show();

	    }

	    @Override
	    public void showLongToast(int id) {
	    	 Toast.makeText(this, this.getString(id),
	                Toast.LENGTH_LONG).show();
	    }
	    
	/**
	 * Inflates R.layout.common_toast, puts the text into toast_text and shows it centred for the
	 * short duration; showCustomToast does the same after resolving a string resource.
	 */
	@Override
	public void showCustomToastText(String text){
		LayoutInflater inflate = LayoutInflater.from(this);
		View toast = inflate.inflate(R.layout.common_toast, null);
		TextView textView = (TextView) toast.findViewById(R.id.toast_text);
		textView.setText(text);
		Toast customToast = new Toast(this);
		customToast.setGravity(Gravity.CENTER, 0, 0);
		customToast.setDuration(Toast.LENGTH_SHORT);
		customToast.setView(toast);
		customToast.show();
	}
	@Override
	public void showCustomToast(int resId){
		LayoutInflater inflate = LayoutInflater.from(this);
		View toast = inflate.inflate(R.layout.common_toast, null);
		TextView textView = (TextView) toast.findViewById(R.id.toast_text);
		textView.setText(this.getString(resId));
		Toast customToast = new Toast(this);
		customToast.setGravity(Gravity.CENTER, 0, 0);
		customToast.setDuration(Toast.LENGTH_SHORT);
		customToast.setView(toast);
		customToast.show();
	}

	
	@Override
	public void toggleKeyboard() {
		InputMethodManager imm = (InputMethodManager)
				getSystemService(INPUT_METHOD_SERVICE);
		// Shows the keyboard when hidden and hides it when shown; HIDE_NOT_ALWAYS keeps it up if
		// it was shown with SHOW_FORCED.
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}
	@Override
	public void hideKeyboard() {

		InputMethodManager im = (InputMethodManager)
				getSystemService(INPUT_METHOD_SERVICE);
		// getCurrentFocus is null when no view has focus; the resulting exception is swallowed, so
		// the call then does nothing.
		try{
			im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(Exception e){
			
		}
	}
	
	@Override
	public void onBackPressed() {
		// The transition is set after super finishes the activity, giving the screen beneath no
		// animation and this one base_slide_right_out.
		super.onBackPressed();
		Logger.log("finishActivity", "onBackPressed");
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}
	

	@Override
	public void startActivity(Intent intent) {
		// Each startActivity(Intent) call here slides the new screen in with base_slide_right_in
		// and applies base_slide_remain to this one.
		super.startActivity(intent);
		Logger.log("startActivity11", "intent="+intent.toString());
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}
	
}
