/*
 * Draws its drawable clipped to a circle. setup runs on each drawable change and on each size
 * change, and rebuilds the bitmap shader and the border paint; onDraw only paints two circles with
 * those paints. Before the first layout the size is zero, so setup returns early, and it runs
 * again from onSizeChanged once the size is known.
 */
package com.elbevex.higo.extend;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elbevex.higo.R;

/**
 * ImageView drawn as a circle (the picture scaled to cover it, centred) with a border ring;
 * attributes border_width, border_color and border_overlay (border drawn over the picture
 * instead of around it).
 */
public class CircleImageView extends ImageView {

	int borderWidth = 0;
	int borderColor = Color.BLACK;
	boolean borderOverlay = false;
	Bitmap bitmap;
	Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Missing attributes fall back to no border, black and no overlay; recycle hands the
		// TypedArray back once the values are read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		borderOverlay = a.getBoolean(R.styleable.CircleImageView_border_overlay, false);
		a.recycle();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's setImageBitmap also passes through setImageDrawable, so every image change
		// rebuilds the shader.
		setup();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		setup();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setup();
	}

	void setup() {
		bitmap = getBitmapFromDrawable(getDrawable());
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// With no picture or no room, the paints keep their old shader, but onDraw draws nothing
		// while bitmap is null.
		if (bitmap == null || w <= 0 || h <= 0) {
			invalidate();
			return;
		}
		// scale the picture to cover the view's square, centred
		float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(getPaddingLeft() + (w - bitmap.getWidth() * scale) / 2f,
				getPaddingTop() + (h - bitmap.getHeight() * scale) / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		bitmapPaint.setShader(shader);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);
		invalidate();
	}

	Bitmap getBitmapFromDrawable(Drawable drawable) {
		if (drawable == null)
			return null;
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		try {
			// Drawables with no intrinsic size report -1, so the bitmap is at least 2x2 pixels and
			// createBitmap gets a positive size.
			int w = Math.max(drawable.getIntrinsicWidth(), 2);
			int h = Math.max(drawable.getIntrinsicHeight(), 2);
			Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
			return bm;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is never called, so the drawable is drawn only through the circular shader.
		if (bitmap == null)
			return;
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		float outer = Math.min(w, h) / 2f;
		// The stroke is centred on its radius. Example: width 100 and border 4 give outer 50 and a
		// ring from 46 to 50, and the picture radius is 46, or 50 with overlay.
		float borderRadius = outer - borderWidth / 2f;
		float imageRadius = borderOverlay ? outer : outer - borderWidth;
		canvas.drawCircle(cx, cy, imageRadius, bitmapPaint);
		if (borderWidth > 0)
			canvas.drawCircle(cx, cy, borderRadius, borderPaint);
	}
}
