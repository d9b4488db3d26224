/*
 * Gallery subclass that declares only the two attribute constructors, so it behaves exactly as
 * Gallery and is meant to be created from layout XML.
 */
package com.dranonex.huoyuntong.main.img;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 首页轮播图
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
