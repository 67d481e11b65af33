/*
 * Builds each row of the free-issue list from a ContentModel, reusing recycled rows through a
 * ViewHolder kept in the row's tag.
 */
package com.elbevex.higo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevex.higo.R;
import com.elbevex.higo.model.ContentModel;

import java.util.ArrayList;

/**
 * List of free issues: cover, issue name and vendor.
 */
public class ContentFreeAdapter extends ModelAdapter<ContentModel> {

	public ContentFreeAdapter(Activity act, ArrayList<ContentModel> datas) {
		super(act, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// A null convertView means there is no recycled row to reuse; the tag saves the
		// findViewById lookups on reused rows.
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
		// Every field is set on every call, because a reused row still shows the previous item's
		// text and cover.
		holder.name.setText("" + c.getName());
		holder.vendor.setText("" + c.getNmVendor());
		// An empty or null cover path leaves only the loading image.
		showImage(c.getImage1(), holder.image);
		return view;
	}

	private class ViewHolder {
		ImageView image;
		TextView name, vendor;
	}
}
