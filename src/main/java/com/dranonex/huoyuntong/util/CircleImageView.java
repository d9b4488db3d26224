/*
 * Draws the image clipped to the largest circle that fits inside the view, shrunk by the border
 * width, then strokes a ring border when the width is above zero. Width and colour come from the
 * CircleImageView styleable, defaulting to 0 and white, and a single Path is reused across draws.
 */
package com.dranonex.huoyuntong.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dranonex.huoyuntong.R;

/**
 * 圆形图片（头像），可带边框：border_width、border_color
 */
public class CircleImageView extends ImageView {
	private int borderWidth;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE));
		// Recycling returns the TypedArray to the shared pool; it is not read after this.
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Using the shorter half-side keeps the circle inside non-square views; a 100 by 80 view
		// gives centre (50, 40) and radius 40.
		float radius = Math.min(cx, cy);
		path.reset();
		path.addCircle(cx, cy, radius - borderWidth, Path.Direction.CW);
		// The clip is saved and restored around the image alone, so the border is drawn unclipped.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			// The ring is centred half a border in from the edge, so with radius 40 and border 4
			// it is drawn at 38 and covers 36 to 40, meeting the image clip at 36.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}
}
