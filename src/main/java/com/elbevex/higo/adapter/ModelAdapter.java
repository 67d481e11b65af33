package com.elbevex.higo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elbevex.higo.R;
import com.elbevex.higo.util.Constant;
import com.elbevex.higo.util.ImageLoader;

import java.util.ArrayList;

/**
 * What the grids and lists of models share: the activity, the shown list, the inflater and the
 * image loader.
 */
public abstract class ModelAdapter<T> extends BaseAdapter {

	Activity act;
	ArrayList<T> datas;
	LayoutInflater inflater;
	ImageLoader imgLoader;

	/**
	 * Each adapter has its own ImageLoader, so each has its own memory cache. The download threads
	 * and the files under the cache folder's "images" are shared by all adapters.
	 */
	ModelAdapter(Activity act, ArrayList<T> datas) {
		this.act = act;
		this.datas = datas;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imgLoader = new ImageLoader(act);
	}

	/**
	 * Shows the server's picture at path, with the loading image until it comes; only the loading
	 * image when there is no path.
	 */
	void showImage(String path, ImageView image) {
		// The path is relative to Constant.URI_BASE.
		if (path != null && path.length() > 0)
			imgLoader.DisplayImage(Constant.URI_BASE + path, R.drawable.loading_square, image);
		else
			image.setImageResource(R.drawable.loading_square);
	}

	/**
	 * Keeps the given list itself, then redraws.
	 */
	public void setItemData(ArrayList<T> datas) {
		// Later changes the caller makes to this list show up on the next redraw.
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids are not stable across setItemData.
		return position;
	}
}
