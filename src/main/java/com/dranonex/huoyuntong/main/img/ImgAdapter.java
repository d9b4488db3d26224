/*
 * Feeds a Gallery with drawable resource ids and reports Integer.MAX_VALUE items, so the row never
 * reaches an end while positions wrap around the list. Each view is a plain ImageView stretched to
 * fill its slot.
 */
package com.dranonex.huoyuntong.main.img;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

/**
 * 轮播图的适配器，可以无限循环：第 position 张为 imgList.get(position % size)
 */
public class ImgAdapter extends BaseAdapter {
	private Context mContext;
	private List<Integer> imgList;

	public ImgAdapter(Context context, List<Integer> imgList) {
		this.mContext = context;
		this.imgList = imgList;
	}

	@Override
	public int getCount() {
		// With an empty imgList the modulo below divides by zero and throws ArithmeticException;
		// with 3 images, position 7 gives 7 % 3 = 1, the second image.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return imgList.get(position % imgList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast works because every view this adapter returns is an ImageView.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			// FIT_XY stretches the image to the slot and ignores its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Gallery.LayoutParams is used because the parent is a Gallery.
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		}
		imageView.setImageResource(imgList.get(position % imgList.size()));
		return imageView;
	}
}
