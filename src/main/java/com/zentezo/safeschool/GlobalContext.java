/*
 * Process-wide application object that holds the app's shared state and routes incoming instant
 * messages and events. onCreate stores the singleton, builds the notification proxy, registers
 * three listeners on the IM SDK and then configures the analytics SDK; initImSdk must run after
 * it, because imSdk is only assigned there. Incoming messages go to ChatManager, then may play a
 * ringtone, post a system notification when the static appBackground flag is set, and reach the
 * current BaseActivity. refreshTicket re-posts the saved login credentials when the stored ticket
 * is older than 90 minutes and saves the new ticket and its time. resetSession clears per-session
 * strings and lists, while the many public caches stay as they are unless callers clear them.
 */
package com.zentezo.safeschool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.config.UserPrefs;
import com.zentezo.safeschool.entitys.video.Camera;
import com.zentezo.safeschool.callback.WarningCallback;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.ChatManager;
import com.zentezo.safeschool.manager.JsonLoggingManager;
import com.zentezo.safeschool.manager.NotificationProxy;
import com.zentezo.safeschool.manager.RingtonePlayer;
import com.zentezo.safeschool.model.CMessage;
import com.zentezo.safeschool.model.CheckEntity;
import com.zentezo.safeschool.model.GroupModel;
import com.zentezo.safeschool.model.JypbUser;
import com.zentezo.safeschool.model.KaoQingEntry;
import com.zentezo.safeschool.model.MonthOfKidKaoqin;
import com.zentezo.safeschool.model.OldVideo;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.model.WarningInfo;
import com.zentezo.safeschool.ui.jxhd.notification.ContactStore;
import com.zentezo.safeschool.ui.jxhd.notification.ShortcutMessageStore;
import com.zentezo.safeschool.utils.DeviceUtils;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.PreferenceStore;
import com.obnolio.imsdk.IMManager;
import com.obnolio.imsdk.callback.ErrorCallback;
import com.obnolio.imsdk.callback.MessageCallback;
import com.obnolio.imsdk.callback.MessageListCallback;
import com.obnolio.imsdk.model.Message2;
import com.google.gson.Gson;
import com.umeng.commonsdk.UMConfigure;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局Context对象
 */
public class GlobalContext extends MultiDexApplication {

	/**
	 * Null until onCreate assigns it; getInstance only returns this field, so calls made before
	 * the Application is created get null.
	 */
	public static GlobalContext instance = null;
	/**
	 * Built once when the class loads, from the external storage root path.
	 */
	private static final String DPSDK_LOG_FILE = Environment.getExternalStorageDirectory().getPath() + "/DPSDKlog.txt";
	public boolean appVisible = true;
	private NotificationProxy notificationProxy;

	private UserEntity userEntity;
	private String ticket;
	public CheckEntity checkEntity;
	private Activity previousActivity = null;
	private Activity currentActivity = null;
	/**
	 * Written only through setInForeground; notifyMessage checks the static appBackground flag,
	 * not this field.
	 */
	private boolean inForeground = false;
	private IMManager imSdk = null;
	/**
	 * Called only for event type 2 warnings; setting it replaces any earlier listener, and null
	 * means warnings only produce a notification.
	 */
	private WarningCallback pushListener;
	public List<String> selectedNames;
	
	public List<String> selectedTags;
	
	public String deviceToken;
	public String accountName;
	public String schoolId;
	public String cityName = "";
	public String sessionId;
	public String userId;
	public String lastUrl;
	public String schoolCode;

	public boolean isInForeground() {
		return inForeground;
	}

	public void setCurrentActivity(Activity activity) {
		this.currentActivity = activity;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setPushListener(WarningCallback pushListener) {
		this.pushListener = pushListener;
	}

	public void setInForeground(boolean foreground) {
		this.inForeground = foreground;
	}

	public void setUserEntity(UserEntity mUserEntity) {
		this.userEntity = mUserEntity;
	}

	public void setTicket(String mTicket) {
		this.ticket = mTicket;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs after super.attachBaseContext so that classes in the secondary dex files can be
		// loaded before onCreate.
		MultiDex.install(this);
	}

	public static synchronized GlobalContext getInstance() {
		return instance;
	}

	/**
	 * Posts a notification only while appBackground is true. Type 2 shows the given text, and
	 * every other type shows the fixed generic text; for example showUnreadNotice passes -1 and
	 * gets the generic line.
	 */
	private void notifyMessage(int msgType, String message) {
		Logger.debug(Logger.TAG,"isAppBackground="+appBackground);
		if (appBackground) {
			if (msgType == 2) {
				notificationProxy.showNotification(getString(R.string.app_name), "" + message);
			} else {
				notificationProxy.showNotification(getString(R.string.app_name), "您有新的消息");
			}
		}
	}
	
	/**
	 * Returns the live searchedTags set rather than a copy, so changes made by callers change the
	 * shared set.
	 */
	public HashSet<String> getTagSet() {
		return searchedTags;
	}

	/** 新会话通知 */
	private void showUnreadNotice() {
		// -1 is never 2, so this always takes the generic-text branch of notifyMessage.
		notifyMessage(-1, "");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first because the listeners below call getInstance() when messages arrive.
		instance = this;
		if (notificationProxy == null) {
			notificationProxy = new NotificationProxy(this);
		}
		// imSdk is assigned only here; initImSdk dereferences it, so it must not be called before
		// onCreate.
		imSdk = IMManager.getInstance();
		imSdk.setDebugMode(false);
		// Batch listener: an empty list is logged and ignored, and a non-empty one is stored
		// through ChatManager and raises a single notice for the whole batch.
		imSdk.addMessageListener(new MessageListCallback() {
			@Override
			public void onMessagesReceived(List<Message2> messageList) {
				Logger.logInfoWithTag("IMDCC", "onSuccess messageList.size()=" + messageList.size());
				if (messageList.size() > 0) {
					ChatManager.getInstance(GlobalContext.this).addMessages(messageList);
					showUnreadNotice();
				}
			}
		});
		imSdk.addSessionListener(new MessageCallback() {
			@Override
			public void onMessageReceived(Message2 message) {
				CMessage mCurrentMessage = new CMessage();
				mCurrentMessage.setValue(message);
				ChatManager defaultChatManager = ChatManager.getInstance(GlobalContext.this);
				defaultChatManager.addMessage(mCurrentMessage, true, 1, true);
				// The message is stored in every case, but the ringtone and notice happen only
				// when the sender id is found in ContactStore.
				if (ContactStore.getInstance(getInstance().getApplicationContext()).findUser(
						message.senderId) != null) {
					RingtonePlayer.playRingtone(GlobalContext.this);
					showUnreadNotice();
				}
				Logger.logInfoWithTag("IMDCC", "onSuccess message.content=" + message.content
						+ ", message.msgId=" + message.msgId);
			}
		});
		imSdk.addEventListener(new ErrorCallback() {
			@Override
			public void onError(int what, String msg) {
				// The ringtone plays for every event type, before any branching on what.
				RingtonePlayer.playRingtone(GlobalContext.this);
				// Type 2 carries a JSON warning that is parsed into WarningInfo, raises
				// failedCount and notifies with warningContent. Type 5 posts no notification, and
				// all other types notify with the raw msg.
				if (what == 2) {
					Logger.info("notivication push message ", "content=" + msg);
					WarningInfo mWarningInfo = new Gson().fromJson(msg, WarningInfo.class);
					ShortcutMessageStore.getInstance().failedCount++;
					if (pushListener != null) {
						
						// 实时报警监听
						pushListener.onWarning(mWarningInfo);
					}
					notifyMessage(what, mWarningInfo.warningContent);
				} else if(what!= 5){
					notifyMessage(what, msg);
				}
				Logger.logInfoWithTag("IMDCC", "onSuccess message" + msg);
				// Type 1 marks notices as unread, and types 4, 31 and 32 each raise sentCount by
				// one.
				if (what == 1) {
					PreferenceStore.getInstance().setNoticeRead(false);
				} else if (what == 4
						|| what == 31
						|| what == 32) {
					ShortcutMessageStore.getInstance().sentCount++;
				}
				// The event is forwarded by casting to BaseActivity, so every activity passed to
				// setCurrentActivity has to extend BaseActivity.
				if (getInstance().getCurrentActivity() != null) {
					Logger.info("notivication push message ", "content=" + msg + " msgType=" + what);
					((BaseActivity) getInstance().getCurrentActivity()).onTextEvent(what, msg);
				}
			}
		});
		// The analytics SDK is configured last in onCreate, with its logging off and encryption
		// on.
		UMConfigure.init(this,UMConfigure.DEVICE_TYPE_PHONE,null);
		UMConfigure.setLogEnabled(false);
		UMConfigure.setEncryptEnabled(true);
		
	}

	public UserEntity getUserEntity() {
		return userEntity;
	}

	public String getTicket() {
		return ticket;
	}

	public void initImSdk() {
		imSdk.init(this);
	}

	/**
	 * Cleared by resetSession.
	 */
	private boolean ticketRequested=false;
	/**
	 * Holds the time in milliseconds of the last accepted ticket. It starts at 0, so the first
	 * refreshTicket always finds it more than 90 minutes old.
	 */
	public void setTicketTime(long nTime) {
		ticketTime=nTime;
	}
	public long getTicketTime() {
		return ticketTime;
	}
	
	/**
	 * Strings are reset to empty rather than null, and lists are cleared in place. refreshCount
	 * drops to 0, not back to its initial 3. The ticket, the user, the camera maps, the bitmap
	 * cache and groupList are left untouched.
	 */
	public void resetSession() {
		ticketRequested = false;
		lastUrl="";
		deviceToken=""; 
		schoolId="";
		refreshCount = 0;
		accountName="";
		cityName = ""; 
		sessionId="";
		if(selectedNames!=null) {
			selectedNames.clear();
		}
		if(selectedTags!=null) {
			selectedTags.clear();
		}
		groupListA.clear();
		groupListB.clear(); 
	}
	/**
	 * Read by notifyMessage; while it is false, incoming messages produce no system notification.
	 */
	public static boolean appBackground = false;
	public static boolean initialized = false;
	public static boolean enabled = false;
	public static boolean loggingEnabled = false;
	public byte[] cipherKey;
	public boolean loadingFlag = false;
	public List<String> names = new ArrayList<String>();
	public List<String> keyList = new ArrayList<String>();
	public Map<String, List<Camera>> cameraMap = new HashMap<String, List<Camera>>();
	public Map<String, List<Camera>> cameraListMap = new HashMap<String, List<Camera>>();
	public Map<String, List<OldVideo>> oldVideoMap = new HashMap<String, List<OldVideo>>();

	/**
	 * Starts at 3 and is set to 0 by resetSession.
	 */
	public int refreshCount = 3;

	/**
	 * SoftReference lets the garbage collector reclaim bitmaps under memory pressure, so a cached
	 * entry can still return null from get().
	 */
	public HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
	public HashSet<String> searchedTags = new HashSet<String>();

	public List<UserEntity> userList = new ArrayList<UserEntity>();
	public ArrayList<JypbUser> jypbUsers = new ArrayList<JypbUser>();
	public ArrayList<JypbUser> jypbUserBackup = new ArrayList<JypbUser>();
	
	
	
	public List<GroupModel> groupList = new ArrayList<>();
	public Boolean flagBoolean=false;
	
	public Map<String,String> extraMap=new HashMap<String, String>();
	public List<GroupModel> groupListA = new ArrayList<>();
	public List<GroupModel> groupListB = new ArrayList<>();
	
	public String pageToken = "";
	public String lastToken = "";
	public List<String>recentList = new ArrayList<String>();
	
	private Map<Integer, String[]> courseMap = new HashMap<Integer, String[]>();

	public Map<Integer, String[]> getCourseMap() {
		return courseMap;
	}

	public Map<String, List<MonthOfKidKaoqin>> monthKaoqinMap = new HashMap<>();
	public String kaoqinMonth = ""; 
	public boolean kaoqinLoaded=false;
	
	public Map<String, List<MonthOfKidKaoqin>> getMonthKaoqinMap() {
		return monthKaoqinMap;
	}

	private long ticketTime=0;
	/**
	 * Does nothing when no user is set or when the ticket is still fresh. Otherwise it posts the
	 * login entity asynchronously, and the callback stores the ticket and the current time.
	 */
	public void refreshTicket(){
		if(getUserEntity() ==null){
			Logger.debug("* userEntity is null");
			return;
		}
		// request a new ticket only when the last one is older than 90 minutes
		if(System.currentTimeMillis() - getTicketTime() >90*60*1000){
			JsonLoggingManager httpManager = new JsonLoggingManager(GlobalContext.this, ServerUrls.SET_CAMERA_ALLOW_TIME_URL, "getTicket");
			httpManager.setListener(new BaseHttpManager.ResponseCallback() {
				@Override
				public void onSuccess2(Object object) {
					// The response object is cast to String before parsing.
					parseTicket((String) object);
				}
				public void parseTicket(String object) {
						try {
							JSONObject json = new JSONObject(object);
							// A ticket is kept only when status equals "1" ignoring case and the
							// ticket is non-empty. In any other case the ticket and ticketTime
							// stay unchanged, so the next call tries again.
							if (json.has("status")) {
								String status = json.getString("status");
								if ("1".equalsIgnoreCase(status)) {
									
									if (json.has("ticket")) {
										String ticket = json.getString("ticket");
										if(!TextUtils.isEmpty(ticket)){
											GlobalContext.this.setTicket(ticket);
											GlobalContext.this.setTicketTime(System.currentTimeMillis());
											Logger.debug("*ticket updated");
										}
									}
								}
							}
						} catch (JSONException e1) {
							// A malformed body is only printed and leaves the old ticket in place.
							e1.printStackTrace();
						}
						
				}
				@Override
				public void onStart() {
				}
				
				@Override
				public void onCancel() {}
				
				// Failures are ignored; because ticketTime is not updated, the next refreshTicket
				// call requests again.
				@Override
				public void onFailure2(String error) {}
			});
			String username = UserPrefs.getInstance().getUsername();
			String password = UserPrefs.getInstance().getPassword();
			// The request is sent only when both stored credentials are non-empty; otherwise the
			// listener is built but nothing is posted.
			if(!TextUtils.isEmpty(username)&&!TextUtils.isEmpty(password)){
				httpManager.postEntity(ApiRequestBuilder.buildLoginEntity(username, password, DeviceUtils.getDeviceId(instance),
						null));
			}
			
		}
		
	}
	
	
	
	public Map<String, Map<String, List<KaoQingEntry>>> kaoqinMap = new HashMap<String, Map<String, List<KaoQingEntry>>>();
	public String kaoqinDate = "";
	public Map<Integer, String[]> weekNames = new HashMap<>();
	/**
	 * Fixed at 31 slots, one for each possible day of a month.
	 */
	public String[] dayNames = new String[31];
	public Map<Integer, String[]> periodMap = new HashMap<>();
	public List<Integer> weekList = new ArrayList<>();

	public static boolean kickedOut = false;
	public static boolean mainTabShown = false;
	public static boolean refreshPending = false;
	public static boolean expirePopupShown = false;
	public static boolean renewRequired = false;
	public static boolean renewEnabled = false;

	public boolean switchToFirstTab = false;
	public boolean recipesMode = false;
	public boolean needRelogin = false;

	/** 拍照文件路径，裁剪头像时读取 */
	public String cameraFilePath;
	/** 裁剪后的头像 PNG 字节，待上传 */
	public byte[] cropImageBytes;
	public String currentImagePath;
	public String selectedPhoto;
	public String topicDraft = "";
	public String modifyNewestTime;
	public String checkInErrorMessage;
	public String checkFlag;

	/** "classId-className" */
	public List<String> classEntries;
	/** "kidId-className-kidName" */
	public List<String> kidEntries;
	public List<String> roleNames = new ArrayList<String>();
	public List<String> userNameList = new ArrayList<String>();
	public List<String> selectedPaths = new ArrayList<String>();
	public Set<String> brokenImageIds = new HashSet<String>();

	public Map<String, Object> classMap = new HashMap<String, Object>();
	public Map<String, Object> teacherMap = new HashMap<String, Object>();
	public Map<String, Object> studentMap = new HashMap<String, Object>();
	public Map<String, Object> weekMap = new HashMap<String, Object>();
	public Map<String, Object> dayMap = new HashMap<String, Object>();

}
