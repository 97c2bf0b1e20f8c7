/*
 * Shows the logged-in user's profile (role name, cellphone, full name, online state and server
 * avatar) and routes taps to the edit-info, change-password, update-phone and logout actions. A
 * camera result arrives in onActivityResult, which passes photoPath to startPhotoZoom. That method
 * rescales the image, rewrites it in place through saveBmpToSd and posts IMAGE_HANDLER to
 * mHandler. The handler asks the media scanner to index the file and calls DataHelper.uploadHead,
 * whose UPLOAD_HEAD reply stores the returned image name on the shared user object and reloads the
 * avatar. The user object comes from BaseActivity, and the edit screen updates it, so the
 * cellphone text is re-read from it after that screen returns.
 */
package com.zenritro.hezz2.business.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ActivityManager;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.business.SplashActivity;
import com.zenritro.hezz2.business.my.UpdataPhoneAct;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.util.Utils;
import com.zenritro.hezz2.base.BaseConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 个人中心界面
 */
public class SelfActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Private "user_data" preferences; logout reads isneed_temppwd from here and writes
     * loginway_bycode and save_pwd back.
     */
    private SharedPreferences mData;
    private Button btnLogout, btnEdit;
    private Button btn_edit_password;
    private RelativeLayout mRlHead, mRlCellPhone, mRlTelephone, mRlAddress;
    private RelativeLayout rl_updata_phone;
    private RelativeLayout rl_setPwd; //设置密码
    private TextView tvRoles, tvCellphone, tvTelephone, tvAddress, tv_user_phone;
    private ImageView imgPerson, mIvBack;
    /**
     * Both must be non-empty for the IMAGE_HANDLER step to build photo info and request a media
     * scan; photoPath is also the file that startPhotoZoom rewrites and that uploadHead is given.
     */
    private String photoName, photoPath;
    private static final int EDIT_REQUEST_CODE = 1001; //跳转到信息修改界面的请求码


    /**
     * Created with the no-argument constructor while the activity is being built, so it is bound
     * to the main thread's looper and every case runs there; it receives the local IMAGE_HANDLER
     * signal and is also the target of the upload reply.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BaseConstant.IMAGE_HANDLER://获取bitmap
                    if (!TextUtils.isEmpty(photoName) && !TextUtils.isEmpty(photoPath)) {
                        PhotoInfo photoInfo = PhotoInfo.create();
                        photoInfo.setAccessoryname(photoName);

                        // Coordinates are taken from LocationHelper only when both strings are
                        // set; if either is null, both fall back to "0".
                        if (LocationHelper.strlonglat[0] != null && LocationHelper.strlonglat[1] != null) {
                            photoInfo.setLongitude(LocationHelper.strlonglat[0]);
                            photoInfo.setLatitude(LocationHelper.strlonglat[1]);
                        } else {
                            photoInfo.setLongitude("0");
                            photoInfo.setLatitude("0");
                        }
                        photoInfo.setCreatetime(DateUtil.formatDate(AppTimeHelper.get().nowInMillis(), "yyyy-MM-dd HH:mm:ss"));
                        photoInfo.setAccessoryurl(photoPath);
                        //使用 sendBroadcast 发送一条广播告诉系统的图库有一张图片添加进来 为system的图库进行媒体库的更新
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + photoPath)));
                    }
                    // The upload call sits outside the emptiness check above, so it runs for every
                    // IMAGE_HANDLER message with whatever photoPath holds; its reply returns here
                    // as DataHelper.UPLOAD_HEAD.
                    DataHelper.uploadHead(mHandler.obtainMessage(), photoPath);
                    break;
                case DataHelper.UPLOAD_HEAD:
                    // Only a reply accepted by DataHelper.isOk changes anything; msg.obj is then
                    // the image name, e.g. "a.jpg" becomes Config.HOST_URL_IMAGE + "a.jpg". Any
                    // other reply leaves the avatar as it was and shows no message.
                    if (DataHelper.isOk(msg)) {
                        String image = (String) msg.obj;
                        String url = Config.HOST_URL_IMAGE + image;
                        user.setUserImage(image);
                        ImageLoader.getInstance().displayImage(url, imgPerson);
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_self);
        mData = this.getSharedPreferences("user_data", MODE_PRIVATE);
        initView();
    }

    private void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);

        btnLogout = (Button) findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(this);

        btnEdit = (Button) findViewById(R.id.btn_edit_info);
        btnEdit.setOnClickListener(this);
        btn_edit_password = (Button) findViewById(R.id.btn_edit_password);
        btn_edit_password.setOnClickListener(this);


        mRlHead = (RelativeLayout) findViewById(R.id.rl_head);
        mRlHead.setOnClickListener(this);
        mRlCellPhone = (RelativeLayout) findViewById(R.id.rl_cellphone);
        mRlCellPhone.setOnClickListener(this);
        mRlTelephone = (RelativeLayout) findViewById(R.id.rl_telephone);
        mRlTelephone.setOnClickListener(this);
        mRlAddress = (RelativeLayout) findViewById(R.id.rl_address);
        mRlAddress.setOnClickListener(this);
        rl_setPwd = (RelativeLayout) findViewById(R.id.rl_setPwd);
        rl_setPwd.setOnClickListener(this);


        tvRoles = (TextView) findViewById(R.id.tv_roles);
        tvCellphone = (TextView) findViewById(R.id.tv_cellphone);
        tvTelephone = (TextView) findViewById(R.id.tv_telephone);
        tvAddress = (TextView) findViewById(R.id.tv_address); //姓名
        imgPerson = (ImageView) findViewById(R.id.img_person);

        tvRoles.setText(Utils.getUserRoles(user));
        // Reads the first role entry; an empty role list is treated as no role. The role name
        // replaces the text set on the line above whenever that first entry is non-null.
        User.SmRoleDTO smRoleDTO = user.getSmRoleDTOS().isEmpty() ? null : user.getSmRoleDTOS().get(0);
        if (smRoleDTO != null) {
            tvRoles.setText(smRoleDTO.getName());
        } else {
            tvRoles.setText("");
        }
        tvCellphone.setText(user.getCellphone());

        // The avatar view carries the user's online flag as its selected state.
        imgPerson.setSelected(user.isOnline());

        String url;
        // With no stored image name, the avatar keeps the image set by the layout; otherwise the
        // URL is the host prefix followed by the stored name.
        if (!TextUtils.isEmpty(user.getUserImage())) {
            url = Config.HOST_URL_IMAGE + user.getUserImage();
            ImageLoader.getInstance().displayImage(url, imgPerson);
        }
        tvAddress.setText(user.getFullName());
    }


    /**
     * Rescales the image at path with ToolUtil.getScaleEightBitmap, deletes the file, writes the
     * scaled bitmap back to the same path and then signals the handler. A null path or an
     * undecodable image does nothing, and no message is posted in that case.
     */
    public void startPhotoZoom(String path) {
        if (path != null) {
            Bitmap bitmap = ToolUtil.getScaleEightBitmap(path);
            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量非常好

                File file = new File(path);
                if (file.exists()) {
                    // The original is removed before the rewrite; if saveBmpToSd skips the write
                    // or fails, no file is left at path.
                    file.delete();
                }
                saveBmpToSd(bitmap, path);
                // Recycled only after saveBmpToSd has compressed it, because a recycled bitmap's
                // pixels can no longer be read.
                bitmap.recycle();
                // Posted rather than handled inline, so the scan and upload run on a later pass of
                // the main looper.
                mHandler.obtainMessage(BaseConstant.IMAGE_HANDLER).sendToTarget();
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to path, but only when the bitmap is non-null and
     * Utils.checkSDCard passes; Config.ImageCachePath is created first if it is missing. Write
     * errors are printed and swallowed, and the stream is closed in finally whether or not the
     * write succeeded.
     */
    private void saveBmpToSd(Bitmap bitmap, String path) {
        if (bitmap != null && Utils.checkSDCard()) {
            File dir = new File(Config.ImageCachePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(path);
            OutputStream os = null;
            try {
                file.createNewFile();
                os = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os); //压缩到输出流中
                os.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A TAKE_PHOTO result starts the rescale and upload path without checking resultCode.
        switch (requestCode) {
            case BaseConstant.TAKE_PHOTO://拍照回调
                startPhotoZoom(photoPath);
                break;
        }
        // After the edit screen or a photo result, the cellphone text is re-read from the shared
        // user object, which the edit screen updates only on a successful save.
        if (requestCode == EDIT_REQUEST_CODE || requestCode == BaseConstant.TAKE_PHOTO) {//编辑界面的回调
            tvCellphone.setText(user.getCellphone());
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_edit_info://编辑界面
                startActivityForResult(new Intent(this, SelfInfoEditActivity.class), EDIT_REQUEST_CODE);
                break;
            case R.id.btn_logout://退出登录
                // commit writes synchronously, so the login-method flag is stored before the
                // server call and the activity teardown below.
                if (mData.getBoolean("isneed_temppwd", false)) {//用临时密码登录的话,记录登录方式
                    mData.edit().putBoolean("loginway_bycode", true).commit();
                }
                mData.edit().putBoolean("save_pwd", false).commit();
                // Asks the server to clear the online state; the reply message targets mHandler.
                DataHelperNew.cancelUserOnline(mHandler.obtainMessage());//取消在线状态
                // The trail map service is stopped and the splash screen is started before the
                // login user is set to null and ActivityManager.popAllActivity is called.
                stopService(new Intent(SelfActivity.this, TrailMapService.class));
                startActivity(new Intent(this, SplashActivity.class));
                app.setLoginUser(null);
                ActivityManager.getInstance().popAllActivity();
                break;
            case R.id.iv_back: //返回
                // RESULT_OK is set before finishing so that the calling screen receives it.
                setResult(RESULT_OK);
                finishActivity();
                break;
            case R.id.btn_edit_password: //修改登录密码
                startActivity(new Intent(this, EditPasswordV2Activity.class));
                break;
            case R.id.rl_setPwd: //修改登录手机
                startActivity(new Intent(this, UpdataPhoneAct.class));
                break;
        }
    }

}
