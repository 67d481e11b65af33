package com.elbevex.higo.model;

import com.elbevex.higo.util.Utils;

import org.json.JSONObject;

/**
 * A vendor (a magazine title), filled from a vendor record of the server, plus the grid's own
 * marks (icon, checked, "new").
 */
public class VendorModel {

	/**
	 * id is set only through setId. The parser puts id_vendor into kode, not into id.
	 */
	String id;
	String kode;
	String name;
	String logo;
	/**
	 * The years that have issues, comma-separated, oldest first.
	 */
	String year;
	/**
	 * Milliseconds between issues.
	 */
	long duration;
	int icon;
	/**
	 * checked and showNew are never read from the server. Both start as false.
	 */
	boolean checked = false;
	boolean showNew = false;

	public void setId(String id) {
		this.id = id;
	}

	public String getKode() {
		return kode;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public String getYear() {
		return year;
	}

	public long getDuration() {
		return duration;
	}

	/**
	 * The duration as {days, weeks, 0}.
	 */
	public int[] getTimeVendor() {
		return Utils.convertTimeVendor(getDuration());
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isShowNew() {
		return showNew;
	}

	public void setShowNew(boolean showNew) {
		this.showNew = showNew;
	}

	/**
	 * Parses one vendor object. A missing key or bad JSON stops parsing at that key, prints the
	 * error and returns a partly filled model, never null.
	 */
	public static VendorModel setVendorFromModelJSON(String data) {
		VendorModel v = new VendorModel();
		try {
			JSONObject json = new JSONObject(data);

			v.kode = json.getString("id_vendor");
			v.name = json.getString("nama_vendor");
			v.logo = json.getString("logo");
			v.year = json.getString("year");
			// getLong also accepts a number sent as a string.
			v.duration = json.getLong("duration");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
}
