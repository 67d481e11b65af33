package com.elbevex.higo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevex.higo.R;
import com.elbevex.higo.model.ContentModel;
import com.elbevex.higo.util.Constant;
import com.elbevex.higo.util.ImageLoader;

import java.util.ArrayList;

/**
 * List of free issues: cover, issue name and vendor.
 */
public class ContentFreeAdapter extends BaseAdapter {

	Activity act;
	ArrayList<ContentModel> datas = new ArrayList<ContentModel>();
	LayoutInflater inflater;
	ImageLoader imgLoader;

	public ContentFreeAdapter(Activity act, ArrayList<ContentModel> datas) {
		this.act = act;
		this.datas = datas;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imgLoader = new ImageLoader(act);
	}

	/**
	 * Keeps the given list itself, then redraws.
	 */
	public void setItemData(ArrayList<ContentModel> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_content_free, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.name = (TextView) view.findViewById(R.id.title);
			holder.vendor = (TextView) view.findViewById(R.id.nmVendor);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		ContentModel c = datas.get(position);
		holder.name.setText("" + c.getName());
		holder.vendor.setText("" + c.getNmVendor());
		holder.image.setImageResource(R.drawable.loading_square);
		if (c.getImage1() != null && c.getImage1().length() > 0)
			imgLoader.DisplayImage(Constant.URI_BASE + c.getImage1(), R.drawable.loading_square, holder.image);
		return view;
	}

	private class ViewHolder {
		ImageView image;
		TextView name, vendor;
	}
}
