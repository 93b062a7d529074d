/*
 * Shows the signed-in user's profile: avatar, nick and phone come from the locally stored user,
 * and a class-list request fills in the booked-course count. All clicks go through one onClick,
 * which opens child screens, edits the nick (result under MODIFY_NICK), logs out, or opens an
 * avatar-change dialog. Changing the avatar is a chain of activity results: the camera or gallery
 * returns under CROP, the system cropper returns under CROP_PICTURE, and the cropped bitmap is
 * saved as image1.jpg under mTmpImagePath and then uploaded. Replies handled in initDataOnSucess
 * are told apart by comparing the url argument with the URL field set when each request was sent.
 */
package com.bridania.uu.fitness.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.base.MyApplication;
import com.bridania.uu.fitness.bean.ChangeHeadImageBean;
import com.bridania.uu.fitness.bean.MyClassBean;
import com.bridania.uu.fitness.bean.User;
import com.bridania.uu.fitness.engine.XUtilsManager;
import com.bridania.uu.fitness.util.GsonUtil;
import com.bridania.uu.fitness.util.ImageTools;
import com.bridania.uu.fitness.util.ToastUtil;
import com.bridania.uu.fitness.util.UserUtil;
import com.bridania.uu.fitness.util.Utils;
import com.bridania.uu.fitness.view.CircularImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_user_center_title_back;
    private Button btn_user_center_update_nick;
    private RelativeLayout rl_user_center_setting;
    private RelativeLayout rl_user_center_reset_pwd;
    private Button btn_user_center_logout;
    private RelativeLayout rl_user_center_my_msg;
    private RelativeLayout rl_user_center_my_coupon;
    private RelativeLayout rl_user_center_my_info;

    private CircularImage iv_user_center_user_photo;
    private TextView tv_user_center_user_name;
    private TextView tv_user_center_phone_number;
    private TextView tv_user_center_my_course_count;
    private RelativeLayout rl_user_center_my_course;

    /**
     * Both URL fields are assigned just before their request is posted. mLogutUrl stays null until
     * logout() runs, so url.equals(mLogutUrl) is false for any reply before that.
     */
    private String mLogutUrl;
    private String mMyClassUrl;

    /**
     * Set in uploadHeadImage before the request is sent, and read back by the request's onStart
     * callback.
     */
    private String mChangAvatarUrl;

    /**
     * These request codes must stay distinct, because onActivityResult switches on them to tell
     * the three flows apart.
     */
    private static final int CROP = 2;// 从图库或拍照获取图片
    private static final int CROP_PICTURE = 3;// 取出裁剪后的Bitmap
    private static final int MODIFY_NICK = 6;

    /**
     * The path ends with a slash because uploadHeadImage appends "image1.jpg" to it directly.
     * saveBitmap uses File(parent, child), which works with or without the slash.
     */
    private String mTmpImagePath;

    private File mPhotoFile;

    /**
     * Null until a class-list reply that contains a list arrives. Taps on my courses are ignored
     * while it is null.
     */
    private MyClassBean mMyClassBean;
    private ChangeHeadImageBean mChangeHeadImageBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData writes into the view fields, so they must already be looked up by the time it
        // runs.
        super.onCreate(savedInstanceState);
        // 初始化数据
        User user = UserUtil.getUser(getApplicationContext());
        initData(user);
        // 拉取我的预约
        sendMyClass();
        // 文件保存地址
        mTmpImagePath = Environment.getExternalStorageDirectory() + "/uuFitness/";
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_user_center;
    }

    @Override
    protected void findViews()
    {
        btn_user_center_title_back = (Button) findViewById(R.id.btn_user_center_title_back);
        btn_user_center_update_nick = (Button) findViewById(R.id.btn_user_center_update_nick);
        rl_user_center_setting = (RelativeLayout) findViewById(R.id.rl_user_center_setting);
        rl_user_center_reset_pwd = (RelativeLayout) findViewById(R.id.rl_user_center_reset_pwd);
        btn_user_center_logout = (Button) findViewById(R.id.btn_user_center_logout);
        rl_user_center_my_msg = (RelativeLayout) findViewById(R.id.rl_user_center_my_msg);
        rl_user_center_my_coupon = (RelativeLayout) findViewById(R.id.rl_user_center_my_coupon);
        rl_user_center_my_info = (RelativeLayout) findViewById(R.id.rl_user_center_my_info);

        iv_user_center_user_photo = (CircularImage) findViewById(R.id.iv_user_center_user_photo);
        tv_user_center_user_name = (TextView) findViewById(R.id.tv_user_center_user_name);
        tv_user_center_phone_number = (TextView) findViewById(R.id.tv_user_center_phone_number);
        tv_user_center_my_course_count = (TextView) findViewById(R.id.tv_user_center_my_course_count);
        rl_user_center_my_course = (RelativeLayout) findViewById(R.id.rl_user_center_my_course);

    }

    @Override
    protected void setListensers()
    {
        rl_user_center_setting.setOnClickListener(this);
        btn_user_center_update_nick.setOnClickListener(this);
        btn_user_center_title_back.setOnClickListener(this);
        rl_user_center_reset_pwd.setOnClickListener(this);
        btn_user_center_logout.setOnClickListener(this);

        rl_user_center_my_course.setOnClickListener(this);
        rl_user_center_my_msg.setOnClickListener(this);
        rl_user_center_my_coupon.setOnClickListener(this);
        rl_user_center_my_info.setOnClickListener(this);

        iv_user_center_user_photo.setOnClickListener(this);
    }

    /**
     * 初始化数据
     * 
     * @param user
     */
    private void initData(User user) {
        // user.response must be non-null here. The avatar is loaded from its URL into the circular
        // view by mBitmapUtils.
        mBitmapUtils.display(iv_user_center_user_photo, user.response.avatar);
        tv_user_center_user_name.setText(user.response.nick);
        tv_user_center_phone_number.setText(user.response.mobile);

    }

    @Override
    protected void initDataOnSucess(String result, String url) {
        if (url.equals(mLogutUrl)) {
            // The stored user is removed only on a success reply. On failure this screen stays
            // open and the user stays signed in.
            if (GsonUtil.isSuccess(result)) {
                UserUtil.removeUser(getApplicationContext());
                // 清除登陆前的Activity
                clearTempActivity();
                // This screen finishes before LoginActivity starts, so it is not left on the back
                // stack.
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
        } else if (url.equals(mMyClassUrl)) {
            MyClassBean myClassBean = GsonUtil.json2bean(result, MyClassBean.class);
            // A failed reply has no list: the count and my courses wait for one that has.
            if (myClassBean != null && myClassBean.response != null && myClassBean.response.lists != null) {
                mMyClassBean = myClassBean;
                // The count shown is the list size; for example, a reply with 3 bookings shows
                // "3".
                tv_user_center_my_course_count.setText(Integer.valueOf(mMyClassBean.response.lists.size())
                        .toString());
            }
        }

    }

    private void clearTempActivity() {
        // The cast requires the application class to be MyApplication, which holds the activity
        // back stack being cleared.
        MyApplication myApplication = (MyApplication) getApplication();
        myApplication.clearTempActivityInBackStack();
    }

    private void sendMyClass() {
        // The URL is stored before posting so that initDataOnSucess can match the reply.
        mMyClassUrl = "http://203.0.113.10:80/index.php?r=api/class/my_class";
        initDataByPost(mMyClassUrl, GsonUtil.getJSONObjectForUSer(getApplicationContext(),
                new JSONObject()));
    }

    @Override
    public void onClick(View v) {
        // Each id handled here is a view registered in setListensers.
        switch (v.getId())
        {
            case R.id.btn_user_center_title_back:
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                break;
            case R.id.iv_user_center_user_photo:
                showChangeHeadImageDialog();
                break;
            case R.id.btn_user_center_update_nick:
                Intent intent = new Intent(this, ModifyNickActivity.class);
                startActivityForResult(intent, MODIFY_NICK);
                break;
            case R.id.rl_user_center_my_course:
                // There is no class data yet, either because no reply has arrived or because the
                // reply had no list, so the tap does nothing.
                if (mMyClassBean == null) {
                    break;
                }
                Intent myCourseIntent = new Intent(mContext, MyCourseActivity.class);
                Bundle bundle = new Bundle();
                // The whole bean travels as a Serializable extra under the key "my_class_bean", so
                // MyClassBean must implement Serializable for putSerializable to accept it.
                bundle.putSerializable("my_class_bean", mMyClassBean);
                myCourseIntent.putExtras(bundle);
                startActivity(myCourseIntent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.rl_user_center_my_msg:
                gotoActivity(mContext, MyMessageActivity.class);
                break;
            case R.id.rl_user_center_my_coupon:
                gotoActivity(mContext, MyCouponActivity.class);
                break;
            case R.id.rl_user_center_my_info:
                gotoActivity(mContext, UserInfoActivity.class);
                break;
            case R.id.rl_user_center_reset_pwd:
                gotoActivity(mContext, RevisePwdActivity.class);
                break;
            case R.id.rl_user_center_setting:
                gotoActivity(mContext, SettingActivity.class);
                break;
            case R.id.btn_user_center_logout:
                logout();
                break;
        }
    }

    /**
     * 显示更换头像对话框
     */
    private void showChangeHeadImageDialog() {
        final AlertDialog mAlertDialog = new AlertDialog.Builder(mContext).create();
        // The dialog is shown first. Its window is then reshaped: it sits at the bottom, its width
        // comes from Utils.getWidthPixels, its height wraps the inflated buttons, and it uses the
        // custom content view.
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogAnimation);
        int width = Utils.getWidthPixels(mContext);
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        // A throwaway RelativeLayout parent with attachToRoot false lets the root's layout params
        // resolve without attaching the view anywhere.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.activity_user_center_change_image, new RelativeLayout(mContext), false);
        window.setContentView(view);
        Button btn_user_center_change_image_photograph = (Button) view
                .findViewById(R.id.btn_user_center_change_image_photograph);
        Button btn_user_center_change_image_location = (Button) view
                .findViewById(R.id.btn_user_center_change_image_location);
        Button btn_user_center_change_image_cancel = (Button) view
                .findViewById(R.id.btn_user_center_change_image_cancel);
        // 设置监听
        btn_user_center_change_image_photograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImageByPhotograph();
                mAlertDialog.dismiss();
            }
        });
        btn_user_center_change_image_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery picker returns under CROP with a content URI in data.getData().
                // onActivityResult uses that URI to tell a gallery pick from a camera shot.
                Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(openAlbumIntent, CROP);
                mAlertDialog.dismiss();
            }
        });
        btn_user_center_change_image_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });

    }

    /**
     * 拍照获取图片
     */
    private void getImageByPhotograph() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The "temp" preferences remember the name of the last photo file. The camera branch of
        // onActivityResult reads that name back to rebuild the photo's path.
        SharedPreferences preferences = getSharedPreferences("temp", Context.MODE_PRIVATE);
        // 删除上一次拍照的临时文件
        ImageTools.deletePhotoAtPathAndName(Environment.getExternalStorageDirectory()
                .getAbsolutePath(), preferences.getString("tempName", ""));
        // 保存本次拍照临时文件名字
        String fileName = "image1.jpg";
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("tempName", fileName);
        // commit() writes synchronously, so the name is saved before the camera app starts.
        editor.commit();
        // The camera writes the photo to the external storage root, not to mTmpImagePath.
        Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 返回成功标志
        if (resultCode == RESULT_OK) {
            switch (requestCode)
            {
                case CROP:
                    Uri uri = null;
                    // A gallery pick carries a URI in data. A camera shot taken with EXTRA_OUTPUT
                    // may come back without one, and that case falls through to the else branch,
                    // which rebuilds the file path from the saved name.
                    if (data != null && data.getData() != null) {// 系统图库返回
                        ContentResolver resolver = getContentResolver();
                        // 照片的原始资源地址
                        Uri originalUri = data.getData();
                        try {
                            // The gallery image is copied to mTmpImagePath/image1.jpg so the
                            // cropper gets a file URI. If getBitmap throws, uri stays null and no
                            // crop is started.
                            Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);
                            // 保存为临时文件
                            saveBitmap(photo, "image1.jpg");
                            uri = Uri.fromFile(new File(mTmpImagePath, "image1.jpg"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {// 拍照返回
                        SharedPreferences preferences = getSharedPreferences("temp",
                                Context.MODE_PRIVATE);
                        // 获取本次拍照的临时文件名字
                        String fileName = preferences.getString("tempName", "");
                        uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                                fileName));
                    }
                    // 转到裁剪页面，图片读不到时不裁剪
                    if (uri != null) {
                        // The 500 by 500 output is square, which matches the 1:1 aspect ratio that
                        // cropImage requests. The result returns under CROP_PICTURE.
                        cropImage(uri, 500, 500, CROP_PICTURE);
                    }
                    break;
                case CROP_PICTURE:
                    Bitmap photo = null;
                    // Some croppers return a file URI. decodeFile reads its path and gives null if
                    // the file cannot be decoded, which passes control to the extras check below.
                    Uri photoUri = data.getData();
                    if (photoUri != null) {// 系统裁剪
                        photo = BitmapFactory.decodeFile(photoUri.getPath());
                    }
                    if (photo == null) {// 拍照裁剪
                        // Because cropImage sets return-data to true, the cropped bitmap can also
                        // arrive in the "data" extra.
                        Bundle extra = data.getExtras();
                        if (extra != null && extra.get("data") != null) {
                            photo = (Bitmap) extra.get("data");
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        }
                    }
                    // 裁剪结果读不到时头像不变
                    if (photo == null) {
                        break;
                    }
                    // 更换头像
                    saveBitmap(photo, "image1.jpg");
                    // The new avatar is shown at once. If the upload fails, onFailure puts back
                    // the stored avatar.
                    iv_user_center_user_photo.setImageBitmap(photo);
                    uploadHeadImage();
                    break;
                case MODIFY_NICK:
                    if (data != null) {
                        // The new nick comes back in the "modify_nick" extra. A null or empty
                        // value keeps the current name.
                        String nick = data.getStringExtra("modify_nick");
                        if (!TextUtils.isEmpty(nick)) {
                            tv_user_center_user_name.setText(nick);
                        }
                    }
                    break;
            }

        }
    }

    private void logout() {
        // Logout only sends the request here. The local user is removed when a success reply
        // reaches initDataOnSucess.
        mLogutUrl = "http://203.0.113.10:80/index.php?r=api/user/logout";
        initDataByPost(mLogutUrl, GsonUtil.getJSONObjectForUSer(getApplicationContext(),
                new JSONObject()));
    }

    /**
     * 跳转界面
     * 
     * @param context
     * @param activity
     */
    private void gotoActivity(Context context, Class<?> activity) {
        Intent intent = new Intent(context, activity);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back behaves like the title back button, using the same reverse animation. Returning
        // true consumes the key so the default handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 请求Gallery程序 调用系统的裁剪功能
     * 
     * @param uri
     * @param outputX
     *        outputY 是裁剪图片宽高
     */
    private void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        // The intent asks the system cropper for a square JPEG of outputX by outputY pixels. With
        // return-data set, the bitmap comes back in extras, where the CROP_PICTURE branch looks
        // for it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 保存图片到sd卡
     * 
     * @param bm
     * @param picName
     */
    private void saveBitmap(Bitmap bm, String picName) {
        File tempPath = new File(mTmpImagePath);
        // mkdir creates only the last directory level, under the external storage root.
        if (!tempPath.exists()) {
            tempPath.mkdir();
        }
        File f = new File(mTmpImagePath, picName);
        // Any existing file is removed so the new JPEG replaces it.
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(f);
            // The bitmap is saved as a JPEG at quality 90.
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void uploadHeadImage() {
        // The HTTP client is taken from the XUtilsManager instance for this context.
        mHttpUtils = XUtilsManager.getInstance(mContext).getHttpUtils();
        String uId = UserUtil.getUserUid(this);
        String sId = UserUtil.getUserSid(this);
        JSONObject header = new JSONObject();
        try {
            header.put("uid", uId);
            header.put("sid", sId);
            header.put("ver", "1");
            // The time is in whole seconds; for example, 12345678 ms becomes "12345". The same
            // string is passed to GsonUtil.getMd5AndReverse to build the "sign" field.
            String time = Long.valueOf(System.currentTimeMillis() / 1000).toString();
            header.put("time", time);
            header.put("sign", GsonUtil.getMd5AndReverse(time));
            header.put("request", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 使用XUtils上传照片
        final RequestParams params = new RequestParams();
        // The header JSON goes as the form field "json", and the image goes as the "file" part
        // with its length and the name image1.jpg.
        params.addBodyParameter("json", header.toString());
        try {
            // This concatenation relies on mTmpImagePath ending with a slash.
            mPhotoFile = new File(mTmpImagePath + "image1.jpg");
            params.addBodyParameter("file", new FileInputStream(mPhotoFile), mPhotoFile.length(),
                    mPhotoFile.getName(), "application/octet-stream");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        mChangAvatarUrl = "http://203.0.113.10:80/index.php?r=api/user/change_avatar";
        mHttpUtils.send(HttpRequest.HttpMethod.POST, mChangAvatarUrl, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        initDataOnStart(mChangAvatarUrl);
                    }

                    @Override
                    public void onFailure(HttpException error,
                            String msg)
                    {
                        // 上传失败：换回原来的头像并提示
                        mBitmapUtils.display(iv_user_center_user_photo, UserUtil.getUserAvatar(UserCenterActivity.this));
                        ToastUtil.showToast(mContext, "头像上传失败");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo)
                    {
                        try {
                            mChangeHeadImageBean = GsonUtil.json2bean(responseInfo.result,
                                    ChangeHeadImageBean.class);
                            // The new URL is stored before it is displayed, so later calls to
                            // UserUtil.getUserAvatar return it, including the revert in onFailure.
                            if (mChangeHeadImageBean != null && mChangeHeadImageBean.response != null) {
                                UserUtil.setUserAvatar(UserCenterActivity.this, mChangeHeadImageBean.response.url);
                                mBitmapUtils.display(iv_user_center_user_photo, mChangeHeadImageBean.response.url);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }
}
