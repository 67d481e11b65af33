package com.elbevex.higo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevex.higo.R;
import com.elbevex.higo.model.ContentArticleModel;
import com.elbevex.higo.util.Utils;

import java.util.ArrayList;

/**
 * Grid of articles: picture and title. With isAsset the picture is the app's asset named by the
 * article's image (the sample articles), else it is fetched from the server.
 */
public class GridArticleAdapter extends ModelAdapter<ContentArticleModel> {

	/**
	 * When true, the picture is the app's asset named by the article's image. When false, it is
	 * fetched from the server.
	 */
	boolean isAsset;

	public GridArticleAdapter(Activity act, ArrayList<ContentArticleModel> datas, boolean isAsset) {
		super(act, datas);
		this.isAsset = isAsset;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_articles, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.title = (TextView) view.findViewById(R.id.title);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		ContentArticleModel a = datas.get(position);
		holder.title.setText("" + a.getTitleArticle());
		String img = a.getImgArticle();
		// A null or empty image name goes to showImage even with isAsset. showImage then shows
		// only the loading image.
		if (isAsset && img != null && img.length() > 0)
			holder.image.setImageBitmap(Utils.getBitmapFromAsset(act, img));
		else
			showImage(img, holder.image);
		return view;
	}

	private class ViewHolder {
		ImageView image;
		TextView title;
	}
}
