package com.elbevex.higo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevex.higo.R;
import com.elbevex.higo.model.ContentModel;
import com.elbevex.higo.model.VendorModel;
import com.elbevex.higo.util.Constant;

import java.util.ArrayList;

/**
 * Grid of a vendor's issues in the vendor popup: cover and edition. The edition is the month name
 * for vendors of 30 days or more between issues, else the date, which tells apart the
 * issues of one month.
 */
public class GridContentAdapter extends ModelAdapter<ContentModel> {

	VendorModel vendor;

	public GridContentAdapter(Activity act, ArrayList<ContentModel> datas, VendorModel vendor) {
		super(act, datas);
		this.vendor = vendor;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_content_popup, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.edition = (TextView) view.findViewById(R.id.monthYear);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		ContentModel c = datas.get(position);
		showImage(c.getImage1(), holder.image);

		// the whole date stays when the edition or the date can't be read
		String edition = "" + c.getDateUpdated();
		try {
			if (vendor.getTimeVendor()[0] >= 30)
				edition = Constant.MONTHS[Integer.parseInt(c.getEdition().trim())];
			else
				edition = c.getDateUpdated().split(" ")[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.edition.setText(edition);
		return view;
	}

	private class ViewHolder {
		ImageView image;
		TextView edition;
	}
}
