/*
 * Shows the signed-in user's profile and lets them replace the avatar. onCreate finds the views,
 * attaches the back and avatar click handlers, and fills the text fields and the Glide-loaded
 * avatar from globalContext's UserEntity. Tapping the avatar offers either a camera capture into a
 * new file under StoragePaths.avatarCacheDir, whose path is recorded in
 * globalContext.cameraFilePath, or a gallery pick. Whenever the activity resumes with bytes in
 * globalContext.cropImageBytes, they are posted to the postHeadImage endpoint. The reply,
 * decrypted with DesCipher, decides whether the new image is shown and the stored head image URL
 * updated, and the response handling clears cropImageBytes.
 */
package com.zentezo.safeschool.ui.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.config.StoragePaths;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.utils.BitmapUtils;
import com.zentezo.safeschool.utils.DeviceUtils;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.codec.DesCipher;
import com.zentezo.safeschool.widget.TopBarView;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import net.obnolio.afinal.FinalHttp;
import net.obnolio.afinal.http.AjaxCallBack;
import net.obnolio.afinal.http.AjaxParams;

import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {


    private TopBarView topBarView;

    private TextView userNameText;
    private TextView mobileText;
    private TextView roleText;
    private TextView schoolText;
    private TextView classText;

    private ImageView avatarImage;

    /**
     * Every text goes through DeviceUtils.safeText before display; the avatar is only requested
     * when a head image URL exists, otherwise the ImageView is left untouched.
     */
    private void showUserInfo() {

        UserEntity profile = globalContext.getUserEntity();

        String role = DeviceUtils.safeText(profile.getuserRole());
        userNameText.setText(DeviceUtils.safeText(profile.getUserName()));
        mobileText.setText(DeviceUtils.safeText(profile.getMobile()));
        roleText.setText(DeviceUtils.safeText(role));
        schoolText.setText(DeviceUtils.safeText(profile.getSchoolName()));
        classText.setText(DeviceUtils.safeText(profile.getClassName()));

        String headImage  = profile.getHeadImage();

        // getDimension returns pixels as a float, and the cast truncates it; the same value is
        // used for width and height, so Glide loads a square image.
        int dimension = (int) getResources().getDimension(R.dimen.setting_user_avatar_dimen);
        if (!TextUtils.isEmpty(headImage)) {
            // Falls back to avatar_default if the load fails.
            Glide.with(globalContext).load(globalContext.getUserEntity().getHeadImage())
                    .override(dimension, dimension)
                    .error(R.drawable.avatar_default)
                    .into(avatarImage);
        }
    }

    /**
     * There are no null checks here, so a missing id in user_info would make these calls and the
     * later setText calls throw.
     */
    @Override
    protected void initViews() {

        topBarView = (TopBarView) findViewById(R.id.top_bar);
        topBarView.getTitle().setText(R.string.user_info_title);

        userNameText = (TextView) findViewById(R.id.user_name);
        mobileText = (TextView) findViewById(R.id.user_mobile);
        roleText = (TextView) findViewById(R.id.user_role);
        schoolText = (TextView) findViewById(R.id.user_school);
        classText = (TextView) findViewById(R.id.user_class);

        avatarImage = (ImageView) findViewById(R.id.user_avatar);
    }

    /**
     * Sends the image bytes as a form post with the user id, session ticket and a PNG type tag;
     * loading, result and error feedback come through the AjaxCallBack methods below.
     */
    public void uploadHeadImage(final byte[] headImage) {
        AjaxParams params = new AjaxParams();
        params.put("userId", currentUser.getUserId() + "");
        params.put("ticket", globalContext.getTicket());
        params.put("imgType", "PNG");
        try {
            // ISO8859-1 maps each byte 0–255 to the char with the same code, so every byte value
            // survives in the string; e.g. byte 0xFF becomes U+00FF. If the charset were
            // unsupported, the headImage field would be left out of the post.
            params.put("headImage", new String(headImage, "ISO8859-1"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FinalHttp finalHttp = new FinalHttp();
        finalHttp.post(ServerUrls.safeSchoolApiUrl+"/postHeadImage", params,
                new AjaxCallBack() {
                    @Override
                    public void onLoading(long count, long current) {
                        super.onLoading(count, current);
                    }

                    @Override
                    public void onSuccess(Object t) {
                        // The reply is a string that must be decrypted with DesCipher and
                        // BaseHttpManager.PRIVATEKEY before it parses as JSON.
                        String result = (String) t;
                        Logger.debug("postHeadIcon", "t=" + result);

                        hideLoading();
                        try {
                            String decrypted = DesCipher.decrypt(result.toString(), BaseHttpManager.PRIVATEKEY);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(decrypted);
                                Logger.info("postHeadImage", jsonObject + ",");
                                // Success needs a status equal to "1", ignoring case; any other
                                // status, a missing status, or an exception shows the generic
                                // error toast.
                                if (jsonObject.has("status")
                                        && "1".equalsIgnoreCase(jsonObject.getString("status"))) {
                                    showToast("上传头像成功");
                                    // The new avatar is drawn from the local bytes rather than
                                    // downloaded again; the returned headImage URL, when
                                    // non-empty, only updates the cached UserEntity.
                                    Bitmap bm = BitmapUtils.decodeBytes(globalContext.cropImageBytes);
                                    avatarImage.setImageBitmap(bm);
                                    // Cleared on this and every other response branch so the next
                                    // onResume does not upload the same image again.
                                    globalContext.cropImageBytes = null;
                                    if(jsonObject.has("headImage") && !"".equalsIgnoreCase(jsonObject.getString("headImage"))) {
                                        globalContext.getUserEntity().setHeadImage(jsonObject.getString("headImage"));
                                    }
                                } else {
                                    showToastRes(R.string.something_error);
                                    globalContext.cropImageBytes = null;
                                }
                            } catch (Exception e) {
                                showToastRes(R.string.something_error);
                                globalContext.cropImageBytes = null;
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            showToastRes(R.string.something_error);
                            globalContext.cropImageBytes = null;
                            e.printStackTrace();
                        }


                        super.onSuccess(result);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Loading starts here and is hidden in onSuccess or onFailure.
                        showLoading("");
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        hideLoading();
                        // Shows the library's error message as it is.
                        showToast(strMsg);
                        globalContext.cropImageBytes = null;
                    }
                });
    }

    @Override
    protected void loadData() {
        // Back closes the screen with the roll_down exit animation instead of the default
        // transition.
        topBarView.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.this.finish();
                UserInfoActivity.this.overridePendingTransition(0, R.anim.roll_down);
            }

        });

        //更改头像
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAvatarPicker();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
        setContentView(R.layout.user_info);

        initViews();

        loadData();

        showUserInfo();
    }

    /**
     * Runs on return from the camera, the gallery or any other screen; any non-empty
     * cropImageBytes is uploaded, and the response handlers clear it.
     */
    @Override
    public void onResume() {
        UserEntity user = globalContext.getUserEntity();
        if(globalContext.cropImageBytes != null && globalContext.cropImageBytes.length > 0) {
            uploadHeadImage(globalContext.cropImageBytes);
        }

        super.onResume();
    }

    /**
     * The item index picks the source: 0 takes a photo and 1 opens the gallery.
     */
    protected void openAvatarPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.postpicture_dialog));
        builder.setItems(new String[] { getString(R.string.camera), getString(R.string.loacal_picture) },
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                // Creates the avatar cache directory if needed, then an empty file
                                // with a random UUID name, so the camera gets a file Uri through
                                // EXTRA_OUTPUT to write the full-size photo into.
                                File uploadCacheDir = new File(StoragePaths.avatarCacheDir);
                                if (!uploadCacheDir.exists()) {
                                    uploadCacheDir.mkdirs();
                                }
                                // The path is stored in globalContext, where it outlives this
                                // dialog callback.
                                globalContext.cameraFilePath = StoragePaths.avatarCacheDir + UUID.randomUUID().toString();
                                File file = new File(globalContext.cameraFilePath);

                                if (!file.exists()) {
                                    try {
                                        file.createNewFile();
                                    } catch (IOException e) {

                                    }
                                }
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                                // Request code 7 marks a camera result; the gallery uses 8.
                                startActivityForResult(intent, 7);
                                break;
                            }
                            case 1: {// 相册:
                                Intent i = new Intent(Intent.ACTION_PICK, null);
                                i.setDataAndType(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");
                                startActivityForResult(i, 8);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });

        // The cancel button only closes the dialog.
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // which==-2 为取消
                dialog.cancel();
            }
        });
        builder.create().show();
    }
}
