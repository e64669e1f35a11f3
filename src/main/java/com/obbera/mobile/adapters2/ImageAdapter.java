/*
 * Feeds four fixed drawables to a Gallery, one per position. Each getView call builds a new
 * ImageView that FIT_XY stretches to the parent's width.
 */
package com.obbera.mobile.adapters2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.obbera.mobile.R;

public class ImageAdapter extends BaseAdapter {
	private Context context;
	int[] imageIds = {
			R.drawable.b1, R.drawable.b2, R.drawable.b3,
			R.drawable.b7
	};
	
	public ImageAdapter(Context context) {
		this.context = context;
	}
	@Override
	public int getCount() {
		return imageIds.length;
	}

	@Override
	public Object getItem(int position) {
		// The position serves as both the item and its id, since the images form a fixed array.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = new ImageView(context);
		// getCount keeps position within the four entries of imageIds.
		image.setImageResource(imageIds[position]);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setLayoutParams(new Gallery.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return image;
	}

}
