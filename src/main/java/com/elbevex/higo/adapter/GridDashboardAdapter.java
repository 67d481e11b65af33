package com.elbevex.higo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevex.higo.R;
import com.elbevex.higo.model.VendorModel;

import java.util.ArrayList;

/**
 * Grid of vendors: logo, name and the "new" mark of vendors with issues not downloaded yet.
 * With isOnline the logo is fetched from the server, else the vendor's icon resource is shown.
 */
public class GridDashboardAdapter extends ModelAdapter<VendorModel> {

	boolean isOnline;

	public GridDashboardAdapter(Activity act, ArrayList<VendorModel> datas, boolean isOnline) {
		super(act, datas);
		this.isOnline = isOnline;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_grid_dashboard, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.name = (TextView) view.findViewById(R.id.nmVendor);
			holder.newIcon = view.findViewById(R.id.newIcon);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		VendorModel v = datas.get(position);
		holder.name.setText("" + v.getName());
		// The mark is set on every call. A recycled view would otherwise keep the mark of the
		// vendor it showed before.
		holder.newIcon.setVisibility(v.isShowNew() ? View.VISIBLE : View.GONE);

		if (isOnline)
			showImage(v.getLogo(), holder.image);
		else
			holder.image.setImageResource(v.getIcon() != 0 ? v.getIcon() : R.drawable.loading_square);
		return view;
	}

	private class ViewHolder {
		ImageView image;
		TextView name;
		View newIcon;
	}
}
