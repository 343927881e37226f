/*
 * Turns camera JPEG bytes into a saved photo file and returns its path, or null when there are no
 * bytes or writing fails. The constructor creates the photo directory first, so `save` can write
 * into it. `save` reads the image size first, then decodes it again, halving each side when the
 * estimated size is large. Landscape shots on devices whose `AppConfig.factory` contains "samsung"
 * are turned upright, and front-camera shots are rotated a further 180 degrees. The result is
 * written as full-quality JPEG.
 */
package com.zenlemex.im.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.utils.CameraParamUtil;
import com.zenlemex.im.utils.FileOperateUtil;
import com.zenlemex.im.utils.UIUtils;
import com.zenlemex.im.utils.WHLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoDataHandler {

	private int maxSize = 300;

	public PhotoDataHandler() {

		// 建立照片存储目录
		File dir = new File(AppConfig.PHOTO_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public String save(byte[] data, int orientation, boolean isFront) {
		FileOutputStream fos = null;
		if (data != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// 首先只解码图片的头部信息，即宽高信息
			options.inJustDecodeBounds = true;
			// With only bounds requested, the returned bitmap is not used; just outWidth and
			// outHeight are filled in.
			Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, options);

			// 获取宽高
			int outWidth = options.outWidth;
			int outHeight = options.outHeight;

			// Example: 1920x1080 gives 1920*1080*3/1024 = 6075 KB, which exceeds 2048, so the
			// second decode halves each side.
			int imageSize = outWidth * outHeight * 3 / 1024; // 大概计算arm是3个字节,(kb)

			if (imageSize > 2048) { // 图片大于2M
				options.inJustDecodeBounds = false;
				options.inSampleSize = 2; //必须为2的倍数，表示图像长宽是原来的1/2,缩小到1/4
			} else {
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
			}

			// 再次解码，并设置了采样大小
			bm = BitmapFactory.decodeByteArray(data, 0, data.length, options);

			WHLog.d("save width = " + options.outWidth + "  height = " + options.outHeight +" orientation = " + orientation);

			// samsung: rotate landscape images to portrait
			if (AppConfig.factory.contains("samsung")){
				int degrees = isFront ? 270 : 90;
				// This compares the size before sampling; only wider-than-tall images are rotated,
				// by 270 degrees for front and 90 for back.
				if (outWidth > outHeight) {
				    Matrix matrix = new Matrix();
				    matrix.postRotate(degrees);

					WHLog.d("x+width=" + outWidth + "  bm.getWidth=" + bm.getWidth());
					WHLog.d("Y+height=" + outHeight + "  bm.getHeight=" + bm.getHeight());
				    Bitmap rotatedBmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix,true);
			        // The source is recycled only after the rotated copy exists.
			        bm.recycle();
			        bm = rotatedBmp;
				}
			}

			// 旋转
			if (isFront) {
				bm = CameraParamUtil.rotaingImageView(180, bm);
			}

			// 保存数据
			String photoName = FileOperateUtil.createFileName(".jpg");
			String photoFileName = AppConfig.PHOTO_PATH + photoName;
			File file = new File(photoFileName);
			try {
				fos = new FileOutputStream(file);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);

				// The finally block still closes the stream after this return.
				return photoFileName;
			} catch (Exception e) {
				WHLog.e("解析相机返回流失败", e);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
		} else {
			// Null data gets a retry toast and falls through to return null.
			UIUtils.showShortToast("拍照失败，请重试");
		}

		return null;
	}

	/**
	 * Encodes at quality 100 into memory; the caller gets the filled stream.
	 */
	public ByteArrayOutputStream compress(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		return baos;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
}
