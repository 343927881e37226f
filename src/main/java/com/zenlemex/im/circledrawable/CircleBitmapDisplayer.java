package com.zenlemex.im.circledrawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Image loader displayer that shows the bitmap cut to a circle (its centre square),
 * leaving a transparent margin of the given width around it.
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {
	private final int margin;

	public CircleBitmapDisplayer(int margin) {
		this.margin = margin;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		imageAware.setImageBitmap(toCircle(bitmap));
	}

	private Bitmap toCircle(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Centre the source's middle square in the output.
		Matrix matrix = new Matrix();
		matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		float radius = size / 2f;
		new Canvas(output).drawCircle(radius, radius, radius - margin, paint);
		return output;
	}
}
