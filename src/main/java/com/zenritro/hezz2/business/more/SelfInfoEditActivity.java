/*
 * Lets the user edit their name and cellphone, shows their region and avatar, and saves the form
 * with a POST to the user update endpoint. editPersonInfo sends the form; when resCode is 1 it
 * sets RESULT_OK, closes the keyboard, finishes, and copies the new name and cellphone into the
 * shared user object that SelfActivity re-reads. A camera path also exists: showCameraItem names
 * the file and launches the capture, and onActivityResult passes photoPath to startPhotoZoom.
 * startPhotoZoom rescales and rewrites the file, then posts IMAGE_HANDLER so the handler previews
 * the local file and requests a media scan. The UPLOAD_HEAD and MORE_SELF_INFO_EDIT handler cases
 * coordinate through the photoIsUpload and infoIsUpload flags.
 */
package com.zenritro.hezz2.business.more;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.AppRole;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.ToastUtils;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.util.Utils;
import com.zenritro.hezz2.base.BaseConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 这是编辑用户自身信息的界面,可编辑个人姓名和联系电话,点击返回或者修改成功后返回个人中心界面.
 */
public class SelfInfoEditActivity extends BaseActivity {
    private Button btnBack, btnEdit;
    private ImageView imgPerson;
    private EditText etUsername, etCellphone, etTelephone, etAddress;
    private String photoName, photoPath;
    /**
     * A success case closes the screen only when the other flag is true. Both flags start true,
     * and the shown code only ever sets them to true.
     */
    private boolean photoIsUpload = true, infoIsUpload = true;//判断当前是否更新头像和更新个人信息

    /**
     * Bound to the main looper because it is created while the activity is built; IMAGE_HANDLER
     * comes from startPhotoZoom, and the other two cases are DataHelper reply codes.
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

                        // Coordinates are used only when both LocationHelper strings are set;
                        // otherwise both become "0".
                        if (LocationHelper.strlonglat[0] != null && LocationHelper.strlonglat[1] != null) {
                            photoInfo.setLongitude(LocationHelper.strlonglat[0]);
                            photoInfo.setLatitude(LocationHelper.strlonglat[1]);
                        } else {
                            photoInfo.setLongitude("0");
                            photoInfo.setLatitude("0");
                        }
                        photoInfo.setCreatetime(DateUtil.formatDate(AppTimeHelper.get().nowInMillis(), "yyyy-MM-dd HH:mm:ss"));
                        photoInfo.setAccessoryurl(photoPath);
                        String url = "file://" + photoPath;
                        ImageLoader.getInstance().displayImage(url, imgPerson);
                        //使用 sendBroadcast 发送一条广播告诉系统的图库有一张图片添加进来 为system的图库进行媒体库的更新
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + photoPath)));
                    }
                    break;
                case DataHelper.UPLOAD_HEAD:
                    if (DataHelper.isOk(msg)) {
                        String image = (String) msg.obj;
                        String url = Config.HOST_URL_IMAGE + image;//转化为网络图片
                        user.setUserImage(image);
                        ImageLoader.getInstance().displayImage(url, imgPerson);
                        // The screen closes only if the info update is not pending; the cellphone
                        // is copied from the field after finishActivity is called, the same order
                        // as the other success paths.
                        if (infoIsUpload) {//更新头像后执行编辑更新编辑的属性
                            setResult(RESULT_OK);
                            closeKeyboard();
                            finishActivity();
                            user.setCellphone(etCellphone.getText().toString());//自己的成员变量更新
                            Toast.makeText(SelfInfoEditActivity.this, "信息修改成功", Toast.LENGTH_SHORT).show();
                        }
                        // Marks the avatar part done, so a later MORE_SELF_INFO_EDIT success can
                        // close the screen.
                        photoIsUpload = true;
                    } else {
                        Toast.makeText(SelfInfoEditActivity.this, "头像修改失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case DataHelper.MORE_SELF_INFO_EDIT:
                    if (DataHelper.isOk(msg)) {
                        if (photoIsUpload) {//更新个人信息后执行的编辑更新属性
                            setResult(RESULT_OK);
                            closeKeyboard();
                            finishActivity();
                            user.setCellphone(etCellphone.getText().toString());
                            Toast.makeText(SelfInfoEditActivity.this, "信息修改成功", Toast.LENGTH_SHORT).show();
                        }
                        // Marks the info part done, so a later UPLOAD_HEAD success can close the
                        // screen.
                        infoIsUpload = true;
                    } else {
                        Toast.makeText(SelfInfoEditActivity.this, "信息修改失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_self_edit);
        initView();
    }

    private void initView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        // In this layout the submit button carries the btn_logout id; tapping it sends the form
        // through editPersonInfo.
        btnEdit = (Button) findViewById(R.id.btn_logout);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPersonInfo();
            }
        });


        etUsername = (EditText) findViewById(R.id.et_reachname);
        etCellphone = (EditText) findViewById(R.id.et_cellphone);
        etTelephone = (EditText) findViewById(R.id.et_telephone);
        etAddress = (EditText) findViewById(R.id.et_address);
        imgPerson = (ImageView) findViewById(R.id.img_person);

        // The fields are prefilled from the shared user object, so an unchanged form resubmits the
        // current values.
        etUsername.setText(user.getName());
        etCellphone.setText(user.getCellphone());
        imgPerson.setSelected(user.isOnline());

        String url;
        if (!TextUtils.isEmpty(user.getUserImage())) {
            url = Config.HOST_URL_IMAGE + user.getUserImage();
            ImageLoader.getInstance().displayImage(url, imgPerson);
        }

        StringBuffer buffer = new StringBuffer(128);
        String roles = user.getRoles();
        if (roles.indexOf(AppRole.LD.getName()) > -1) {
            buffer.append("领导;");
        }
        if (roles.indexOf(AppRole.HZ.getName()) > -1) {
            buffer.append("河长;");
        }
        if (roles.indexOf(AppRole.HZZL.getName()) > -1) {
            buffer.append("河长助理;");
        }
        if (roles.indexOf(AppRole.LLY.getName()) > -1) {
            buffer.append("联络员;");
        }
        if (roles.indexOf(AppRole.GZRY.getName()) > -1) {
            buffer.append("工作人员;");
        }
        if (buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        // The region is a plain concatenation of the province, city, county, town and village
        // names with no separator; Java string concatenation writes any null part as the text
        // "null".
        etAddress.setText(user.getProvinceName()+user.getCityName()+user.getCountyName()+user.getTownName()+user.getVillageName());

    }

    /**
     * Shows a waiting dialog, then POSTs name, cellphone and user id as body fields, with the
     * user's key in the Access-Token header, to Config.HOST_URLs3 + "/uip/smUser/updateById". Both
     * callbacks hide the dialog first.
     */
    private void editPersonInfo() {
        showWaitingDialog("正在修改,请稍等...");
        RequestParams params = new RequestParams();
        params.addBodyParameter("name", etUsername.getText().toString());
        params.addBodyParameter("cellphone", etCellphone.getText().toString());
        params.addBodyParameter("id", user.getId());
        params.addHeader("Access-Token",user.getKey());
        httpUtils.send(HttpRequest.HttpMethod.POST, Config.HOST_URLs3+"/uip/smUser/updateById", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                hideWaitingDialog();
                ToastUtils.show(mContext, "信息修改失败，请稍后再试！");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                hideWaitingDialog();
                // The anonymous TypeReference subclass keeps the generic type ResultOne<String> at
                // runtime so fastjson can bind the payload. Only resCode 1 counts as success; any
                // other code shows the server's resMsg.
                DataHelperNew.ResultOne<String> one = DataHelperNew.ResultOne.fromJson(responseInfo.result,
                        new TypeReference<DataHelperNew.ResultOne<String>>() {
                });
                if(one.getResCode()==1){
                    setResult(RESULT_OK);
                    closeKeyboard();
                    finishActivity();
                    // The shared user is changed only after a confirmed success; on failure it
                    // keeps the old name and number, and that is what SelfActivity shows.
                    user.setCellphone(etCellphone.getText().toString());//自己的成员变量更新
                    user.setName(etUsername.getText().toString());//自己的成员变量更新
                    Toast.makeText(SelfInfoEditActivity.this, "信息修改成功", Toast.LENGTH_SHORT).show();
                }else{
                    ToastUtils.show(mContext, one.getResMsg());
                }
            }
        });
    }

    /**
     * Offers "take photo" or "cancel"; choosing the first builds the file name and path, then
     * starts the camera with request code TAKE_PHOTO.
     */
    public void showCameraItem() {
        String[] items = {"拍照", "取消"};
        Dialog dialog = new AlertDialog.Builder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // The name is time in milliseconds plus longitude and latitude,
                                // e.g. 1000, "120.1" and "30.2" give "1000_120.1_30.2" and the
                                // path Config.CameraSavePath + "1000_120.1_30.2.jpg". Both are
                                // kept in fields so that onActivityResult can find the file.
                                photoName = AppTimeHelper.get().nowInMillis() + "_" + LocationHelper.longlat[0] + "_" + LocationHelper.longlat[1];
                                photoPath = Config.CameraSavePath + photoName + ".jpg";
                                File file = new File(photoPath);
                                // The parent directories are created first because the camera app
                                // writes to this exact path.
                                if (!file.getParentFile().exists())
                                    file.getParentFile().mkdirs();
                                Uri photoUri = Uri.fromFile(file);
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // EXTRA_OUTPUT makes the camera save the full-size image to
                                // photoPath rather than return only a thumbnail in the result
                                // intent.
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                startActivityForResult(cameraIntent, BaseConstant.TAKE_PHOTO);
                                break;
                            case 1:
                                // Cancel only closes the dialog; photoName and photoPath keep
                                // their previous values.
                                dialog.dismiss();
                                break;
                        }
                    }
                }).create();
        dialog.show();
    }


    /**
     * Rescales the image at path with ToolUtil.getScaleEightBitmap, deletes the file, writes the
     * scaled bitmap back to the same path and posts IMAGE_HANDLER. A null path or an undecodable
     * image does nothing and posts nothing.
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
                    // or fails, path is left without a file.
                    file.delete();
                }
                saveBmpToSd(bitmap, path);
                // Recycled only after saveBmpToSd has compressed it, because a recycled bitmap's
                // pixels can no longer be read.
                bitmap.recycle();
                // Posting defers the preview and the media scan to a later pass of the main
                // looper.
                mHandler.obtainMessage(BaseConstant.IMAGE_HANDLER).sendToTarget();
            }
        }
    }

    /**
     * Writes a quality-100 JPEG to path only when the bitmap is non-null and Utils.checkSDCard
     * passes, after creating Config.ImageCachePath if needed. Write errors are printed and
     * swallowed, and the stream is closed in finally.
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
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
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
        switch (requestCode) {
            // resultCode is not checked, so a cancelled capture also reaches startPhotoZoom, which
            // posts nothing when no bitmap can be decoded.
            case BaseConstant.TAKE_PHOTO:// 拍照
                startPhotoZoom(photoPath);
                break;
        }
    }

    private void closeKeyboard() {
        // peekDecorView returns null before the window's decor view exists; in that case there is
        // no window token and the keyboard is left alone.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
