/*
 * Collects a head photo as the first registration step. A tap on the camera image opens
 * PhotoSourceDialog. The host then passes the chosen file's path to setHeadImage. That method
 * decodes the file at a requested 400 by 400 size, writes it as a JPEG under AppConfig.THUMB_PATH
 * with the fixed name emo_head.jpg, and stores that path in RegisterActivity.mHeaderPath. It then
 * shows the saved file as a circle and dismisses the dialog. onCreateView must run before
 * setHeadImage, since it creates the dialog and finds the views that setHeadImage uses.
 */
package com.zenlemex.im.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenlemex.im.R;
import com.zenlemex.im.activity.RegisterActivity;
import com.zenlemex.im.circledrawable.CircleBitmapDisplayer;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.dialog.PhotoSourceDialog;
import com.zenlemex.im.utils.BitmapUtils;
import com.zenlemex.im.utils.WHLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RegisterFragment1 extends Fragment implements View.OnClickListener{
    ImageView mTakePhoto;
    ImageView imHead;
    PhotoSourceDialog dialog;
    DisplayImageOptions options_circle;

    public static RegisterFragment1 newInstance() {
        return new RegisterFragment1();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_fragment_1, container, false);
        mTakePhoto = (ImageView) view.findViewById(R.id.iv_take_photo);
        imHead = (ImageView) view.findViewById(R.id.iv_frag1_user_header);
        mTakePhoto.setOnClickListener(this);
        dialog = new PhotoSourceDialog(getActivity());
        // Memory and disk caching are off because every head is written under the same file URI.
        // With caching on, a second pick could show the image cached for the first.
        options_circle = new DisplayImageOptions.Builder()
                .displayer(new CircleBitmapDisplayer(1))//设置为圆形图片
                .showImageOnFail(R.drawable.default_loading_circle)
                .showImageOnLoading(R.drawable.default_loading_circle)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the camera image registers this listener, so any other id falls through with no
        // action.
        switch (v.getId()){
            case R.id.iv_take_photo:
                onTakePhoto();
                break;
        }
    }

    private void onTakePhoto() {

        // The dialog is placed at the bottom of the activity's decor view, with offsets of 0 and
        // 8.
        dialog.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 8);
    }
    /**
     * The path is the picked image file. The views and dialog used here are null until
     * onCreateView has run.
     */
    public void setHeadImage(String path){
        cropHead(path);
        // The fixed saved file is shown, not the path argument. So if cropHead wrote nothing, an
        // earlier saved head appears if one exists, or the failure drawable otherwise.
        ImageLoader.getInstance().displayImage("file://"+ AppConfig.THUMB_PATH+"emo_head.jpg",imHead,options_circle);
        dialog.dismiss();
    }

    /**
     * Description: 裁剪头像
     */
    private Bitmap cropHead(String path) {
        Bitmap resultBitmap = null;
        if (TextUtils.isEmpty(path) == false) {
            File file = new File(path);
            if (file.exists() == true) {

                    // Requests a size of 400 by 400 from BitmapUtils so the photo is not decoded
                    // at full resolution.
                    resultBitmap = BitmapUtils.decodeSampledBitmapFromFd(path,
                            400, 400);
                if (resultBitmap != null) {
                    WHLog.d("scaleBitmap  " + "width = " + resultBitmap.getWidth()
                            + "  height = " + resultBitmap.getHeight());
                }
                // saveHead is called even when decoding gave null, and it then writes nothing.
                saveHead(resultBitmap);
            }
        }
        // Returns null when the path is empty, the file does not exist or is no image.
        return resultBitmap;
    }

    /**
     * Description: 保存头像到本地
     */
    private void saveHead(Bitmap headBitmap) {
        // With a null bitmap, no file is written and mHeaderPath keeps its previous value.
        if (headBitmap != null) {
            FileOutputStream fos = null;
            try {
                // THUMB_PATH is used both as the directory and as the prefix of the file name, so
                // it must end with a path separator.
                File file = new File(AppConfig.THUMB_PATH);
                if (file.exists() == false) {
                    file.mkdirs();
                }
                // Overwrites any head saved earlier, at JPEG quality 100.
                fos = new FileOutputStream(AppConfig.THUMB_PATH + "emo_head.jpg");
                // mHeaderPath is set only if compress returns without throwing. If the host is not
                // a RegisterActivity, the cast throws, and the exception is caught and logged
                // below.
                headBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                ((RegisterActivity)getActivity()).mHeaderPath = AppConfig.THUMB_PATH + "emo_head.jpg";
            } catch (Exception e) {
                e.printStackTrace();
                WHLog.e("保存头像出错", e);
            } finally {
                // Closing in finally releases the file even when compress or the cast throws.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
