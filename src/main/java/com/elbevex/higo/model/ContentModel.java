package com.elbevex.higo.model;

import org.json.JSONObject;

/**
 * An issue of a vendor, filled from a content record of the server; plain fields, no validation.
 */
public class ContentModel {

	String idContent;
	String idVendor;
	String name;
	String nmVendor;
	String edition;
	String image1;
	String dataFile;
	int tipe;
	int price;
	int priceSubscriber;
	int totalSubscriber;
	int discTotalPrice;
	String dateUpdated;

	public String getIdContent() {
		return idContent;
	}

	public String getIdVendor() {
		return idVendor;
	}

	public String getName() {
		return name;
	}

	public String getNmVendor() {
		return nmVendor;
	}

	/**
	 * Month number of the issue, as sent.
	 */
	public String getEdition() {
		return edition;
	}

	public String getImage1() {
		return image1;
	}

	public String getDataFile() {
		return dataFile;
	}

	/**
	 * 1 free, 2 paid.
	 */
	public int getTipe() {
		return tipe;
	}

	public int getPrice() {
		return price;
	}

	public int getPriceSubscriber() {
		return priceSubscriber;
	}

	public int getTotalSubscriber() {
		return totalSubscriber;
	}

	public int getDiscTotalPrice() {
		return discTotalPrice;
	}

	public String getDateUpdated() {
		return dateUpdated;
	}

	/**
	 * Parses one content object. A missing key or bad JSON stops parsing at that key, prints the
	 * error and returns a partly filled model, never null.
	 */
	public static ContentModel setContentFromModelJSON(String data) {
		ContentModel c = new ContentModel();
		try {
			JSONObject json = new JSONObject(data);

			c.idContent = json.getString("id_content");
			c.idVendor = json.getString("id_vendor");
			c.name = json.getString("nama_content");
			c.nmVendor = json.getString("nama_vendor");
			c.edition = json.getString("edition");
			c.image1 = json.getString("image1");
			c.dataFile = json.getString("data_file");
			// getInt also accepts a number sent as a string. Any field after a missing key keeps
			// its default, null or 0.
			c.tipe = json.getInt("tipe");
			c.price = json.getInt("price");
			c.priceSubscriber = json.getInt("price_subscriber");
			c.totalSubscriber = json.getInt("total_subscriber");
			c.discTotalPrice = json.getInt("disc_total_price");
			// Because it is read last, dateUpdated stays null whenever any earlier key is missing.
			c.dateUpdated = json.getString("date_updated");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}
}
