/*
 * Provides a settings screen where the user can edit the nickname, replace the avatar with a
 * cropped camera or gallery photo, pick an alarm tone and open the password screen. A single click
 * listener dispatches by view id. Nickname and avatar changes go to the server through
 * executorTask, and successful callbacks update the cached UserInfo and set RESULT_OK. The avatar
 * path runs from startActivityForResult through CropHelper.handleResult in onActivityResult to the
 * CropHandler callbacks, which display and upload the file. The chosen tone URI is kept in the
 * "DOOR-LOCK" shared preferences.
 */
package com.renrifen.smartlock.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenmeria.widgetlibrary.CircleImageView;
import com.renrifen.smartlock.AnimationDialog;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.Utils.UploadImageTask;
import com.renrifen.smartlock.bean.UserInfo;
import com.renrifen.smartlock.core.CacheManager;
import com.renrifen.smartlock.dialog.Network_refresh;
import com.renrifen.smartlock.task.OperationSet;
import com.renrifen.smartlock.task.ResponseTask;
import com.renrifen.smartlock.view.RippleLinearLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.hybridsquad.android.library.BitmapUtil;
import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;
import org.json.JSONObject;

/**
 * Implements CropHandler so CropHelper can call back with the cropped Uri, read mCropParams and
 * launch its own intents through this activity.
 */
public class PersonalCenter extends BaseActivity implements CropHandler {
    public static final int REQUEST_CODE_NAME = 0;
    public static final int REQUEST_CODE_ICON = 1;
    /**
     * Request code for the system ringtone picker, matched in onActivityResult.
     */
    public static final int REQUEST_PROMPT_TONE = 2;
    private UserInfo user;
    private RippleLinearLayout promptMusicBtn, modifyPassword;
    private EditText editNickName;
    private View okView;
    private View editBtn;
    private AnimationDialog iconDialog;
    private CircleImageView personalIconImageView = null;
    private static final String TAG = PersonalCenter.class.getSimpleName();
    private Network_refresh network_refresh;
    /**
     * Crop settings shared by the camera and gallery flows; its compress flag decides which crop
     * callback uploads the image.
     */
    private CropParams mCropParams;
    /**
     * Public static, so one value is shared by every instance; it is set to true after a
     * successful nickname change and after any crop-related activity result.
     */
    public static boolean isselectpicture = false;
    private TextView edit_tv, edit_name;

    /**
     * One listener serves the edit button, the action-bar save button, the avatar views and every
     * item of the head-image dialog, told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.nextBtn:
                    submitName();
                    break;
                case R.id.editBtn:
                    //显示软键盘
                    editBtn.setVisibility(View.INVISIBLE);
                    okView.setVisibility(View.VISIBLE);
                    editNickName.setGravity(Gravity.LEFT);
                    editNickName.setEnabled(true);
                    editNickName.setFocusable(true);
                    editNickName.setFocusableInTouchMode(true);
                    editNickName.requestFocus();
                    // 获取EditText的文字并将光标移主到最后
                    editNickName.setSelection(editNickName.getText().length());
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    // A new listener replaces the previous one each time edit is pressed, so the
                    // keyboard's Done key submits exactly like the save button; returning false
                    // leaves the action unconsumed.
                    editNickName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // 当actionId == XX_DONE时触发
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                submitName();
                            }
                            return false;
                        }
                    });
                    break;
                case R.id.promptMusicBtn:
                    toSelectPromptTone();
                    break;
                case R.id.modifyPassword:
                    startActivityByAnim(new Intent(PersonalCenter.this, ModifyPassword.class));
                    break;
                case R.id.iconBtn:
                // The avatar image and the icon button both open the same dialog, which is created
                // on first use and reused afterwards.
                case R.id.modifyHeadImage:
                    if (iconDialog == null) {
                        iconDialog = initIconDialog();
                    }
                    iconDialog.show(true);
                    break;
                // The ids below belong to the dialog layout and reach this listener through
                // setAllItemClick in initIconDialog.
                case R.id.cancel:
                    iconDialog.dismiss();
                    break;
                case R.id.taskPicture:
                    // Before each capture the target Uri is refreshed, cropping is turned on and
                    // compress is turned off, so the result arrives at onPhotoCropped and is
                    // uploaded there.
                    mCropParams.refreshUri();
                    mCropParams.enable = true;
                    mCropParams.compress = false;

                    Intent intent = CropHelper.buildCameraIntent(mCropParams);
                    startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
                    iconDialog.dismiss();
                    break;
                case R.id.selectPictureFromAlbum:
                    mCropParams.refreshUri();
                    mCropParams.enable = true;
                    mCropParams.compress = false;

                    Intent galleryIntent = CropHelper.buildGalleryIntent(mCropParams);
                    startActivityForResult(galleryIntent, CropHelper.REQUEST_PICK);
                    iconDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Empty text only shows a toast and leaves the field editable. Otherwise the UI returns to
     * read-only at once, before the server answers. On success the cached user gets the new name.
     * On failure the field is reset to the stored nickname, or to the user name when the nickname
     * is empty.
     */
    private void submitName() {
        if (TextUtils.isEmpty(editNickName.getText().toString())) {
            Toast.makeText(this, R.string.empty_nick_name, Toast.LENGTH_SHORT).show();
        } else {
            editBtn.setVisibility(View.VISIBLE);
            okView.setVisibility(View.GONE);
            editNickName.setGravity(Gravity.RIGHT);
            editNickName.setEnabled(false);
            editNickName.clearFocus();
            executorTask(OperationSet.Users.modifyName(user.getMobile(),
                    editNickName.getText().toString(),
                    new ResponseTask.ResponseCallbackIml() {
                        @Override
                        public boolean onSuccessed(String obj) {
                            user.setNickName(editNickName.getText().toString());
                            // UI work in these callbacks is posted with runOnUiThread rather than
                            // done directly.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isselectpicture = true;
                                    Toast.makeText(PersonalCenter.this, R.string.successed_operation, Toast.LENGTH_SHORT).show();
                                    setResult(RESULT_OK);
                                }
                            });
                            return super.onSuccessed(obj);
                        }

                        @Override
                        public boolean onFailed(int errorId) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Uses the same fallback as onCreate: the nickname if it is
                                    // non-empty, else the user name.
                                    editNickName.setText(TextUtils.isEmpty(user.getNickName()) ? user
                                            .getUserName() : user.getNickName());
                                }
                            });
                            return super.onFailed(errorId);
                        }
                    }));
        }
    }

    private AnimationDialog initIconDialog() {
        AnimationDialog dialog = new AnimationDialog(this);
        dialog.setContentView(R.layout.dialog_select_head_img);
        dialog.setAllItemClick(clickListener);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        setActionBarTitle(getString(R.string.setting));
        // The action-bar right button acts as save and stays hidden until editing starts.
        okView = setRightBtn(R.string.save, clickListener);
        okView.setVisibility(View.GONE);

        // The cached user is dereferenced straight away below, so it must already be loaded when
        // this screen opens.
        user = CacheManager.getInstance().getUserInfo();
        mCropParams = new CropParams(this);
        editBtn = findViewById(R.id.editBtn);
        editBtn.setOnClickListener(clickListener);

        editNickName = (EditText) findViewById(R.id.editNickName);
        editNickName.setOnClickListener(clickListener);
        editNickName.setText(TextUtils.isEmpty(user.getNickName()) ? user
                .getUserName() : user.getNickName());

        personalIconImageView = (CircleImageView) findViewById(R.id.modifyHeadImage);
        edit_tv = (TextView) findViewById(R.id.edit);
        promptMusicBtn = (RippleLinearLayout) findViewById(R.id.promptMusicBtn);
        promptMusicBtn.setOnClickListener(clickListener);

        modifyPassword = (RippleLinearLayout) findViewById(R.id.modifyPassword);
        modifyPassword.setOnClickListener(clickListener);
        findViewById(R.id.modifyHeadImage).setOnClickListener(clickListener);
        findViewById(R.id.iconBtn).setOnClickListener(clickListener);
        edit_name = (TextView) findViewById(R.id.edit_name);
        // Loads the avatar asynchronously into the circular view and shows the edit_name label
        // when loading completes; failure and cancel leave the layout's default image.
        ImageLoader.getInstance().loadImage(user.getHeadUrl(), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                personalIconImageView.setImageBitmap(loadedImage);
                if (imageUri != null) {
                    edit_name.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });


    }


    @Override
    protected void onDestroy() {
        // Removes the crop helper's temporary files when the screen goes away.
        CropHelper.clearCacheDir();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three request codes are routed to CropHelper, which turns the result into the
        // CropHandler callbacks below; the flag is set whatever the resultCode, including cancel.
        if (requestCode == 127 || requestCode == CropHelper.REQUEST_CAMERA || requestCode == CropHelper.REQUEST_PICK) {

            CropHelper.handleResult(this, requestCode, resultCode, data);
             isselectpicture = true;

        } else if (REQUEST_PROMPT_TONE == requestCode && resultCode == RESULT_OK) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // 选择"无"时返回的uri为null
            if (uri != null) {
                SharedPreferences sharedPreferences = getSharedPreferences("DOOR-LOCK", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The key "call_prompt_tome" must match the one read in toSelectPromptTone; commit
                // writes synchronously.
                editor.putString("call_prompt_tome", uri.toString());
                editor.commit();
            }
        }
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        // Both click handlers set compress to false, so this branch handles camera and gallery
        // crops alike, and onCompressed is not the upload path for them.
        if (!mCropParams.compress) {
            personalIconImageView.setImageBitmap(BitmapUtil.decodeUriAsBitmap(this, uri));
            uploadImgFile(uri.getPath(), CacheManager.getInstance().getUserInfo().getUserId());
        }
    }

    @Override
    public void onCompressed(Uri uri) {
        personalIconImageView.setImageBitmap(BitmapUtil.decodeUriAsBitmap(this, uri));
        uploadImgFile(uri.getPath(), CacheManager.getInstance().getUserInfo().getUserId());
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFailed(String message) {
    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        // Lets CropHelper start follow-up intents from this activity so their results come back
        // through onActivityResult.
        this.startActivityForResult(intent, requestCode);
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    /**
     * Sends a multipart upload with a "user_id" text field and the file under "upfile", to the URL
     * in the "smartlock.upload.url" system property or its default. Only after the upload succeeds
     * is the server told the new head image, by bare file name, and then the cache is updated. A
     * failed upload only shows a toast.
     */
    public void uploadImgFile(final String path, int userId) {
        File file = new File(path);
        String urlStr = System.getProperty("smartlock.upload.url", "http://www.upload-host.example/userIcon/upload_file.php");
        Map<String, String> txt = new HashMap();
        txt.put("user_id", String.valueOf(userId));
        Map<String, String> files = new HashMap();
        files.put("upfile", path);
        UploadImageTask ui = new UploadImageTask(txt, files);
        ui.setListener(new UploadImageTask.UploadResultListener() {
            @Override
            public void onSuccess() {
                // The last path segment is the file name, e.g. "/cache/crop_1.jpg" splits to ["",
                // "cache", "crop_1.jpg"] and sends "crop_1.jpg"; a path of "/" splits to an empty
                // array, which the length check skips.
                final String[] strs = path.split("/");
                if (strs.length > 0) {//成功后 设置头像
                    executorTask(OperationSet.Users.modifyHeadImage(user.getMobile(),
                            strs[strs.length - 1],
                            new ResponseTask.ResponseCallbackIml() {
                                @Override
                                public boolean onSuccessed(String obj) {
                                    // The cache keeps the bare file name, not a full URL.
                                    CacheManager.getInstance().getUserInfo().setHeadUrl(strs[strs.length - 1]);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(PersonalCenter.this, R.string.upload_image_finish, Toast.LENGTH_SHORT).show();
                                            setResult(RESULT_OK);
                                        }
                                    });
                                    return true;
                                }
                            }));
                }
            }

            @Override
            public void onfailed(JSONObject msg) {
                Toast.makeText(PersonalCenter.this, R.string.upload_image_failed, Toast.LENGTH_SHORT).show();
            }
        });
        ui.execute(urlStr);
    }

    /**
     * Pre-selects the saved tone, or the system default alarm when none is saved, and limits the
     * picker to alarm sounds; the choice returns under REQUEST_PROMPT_TONE.
     */
    private void toSelectPromptTone() {
        SharedPreferences sharedPreferences = getSharedPreferences("DOOR-LOCK", MODE_PRIVATE);
        String selectTone = sharedPreferences.getString("call_prompt_tome", null);
        Uri uri;
        if (selectTone == null) {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        } else {
            uri = Uri.parse(selectTone);
        }
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);//设置能选择的种类
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, uri);//设置默认铃声
        startActivityForResult(intent, REQUEST_PROMPT_TONE);
    }

}
