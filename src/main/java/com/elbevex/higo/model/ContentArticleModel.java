/*
 * Carries one article entry of a content item as plain fields with getters and setters.
 * setContentFromModelJSON is the only builder shown: it turns a JSON string into a new instance.
 * It fills the fields key by key in a fixed order. Id and checked are never taken from the JSON.
 */
package com.elbevex.higo.model;

import org.json.JSONObject;

public class ContentArticleModel {
	
	String id;
	String idArticle;
	String noArticle;
	String titleArticle;
	String idContent;
	String idVendor;
	String imgArticle;
	String tags;
	int status;
	int startPage;
	int endPage;
	int totalViews;
	int totalDuration;
	String dateCreated;
	String dateUpdated;
	int tipe;
	String desc;
	String dataFile;
	/**
	 * Not part of the JSON, so it stays false until setChecked is called.
	 */
	boolean checked=false;
    String nmContent;
	
public String getNmContent() {
    return nmContent;
}

public void setNmContent(String nmContent) {
    this.nmContent = nmContent;
}

public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIdArticle() {
		return idArticle;
	}

	public void setIdArticle(String idArticle) {
		this.idArticle = idArticle;
	}

	public String getIdVendor() {
		return idVendor;
	}

	public void setIdVendor(String idVendor) {
		this.idVendor = idVendor;
	}
	public String getIdContent() {
		return idContent;
	}

	public void setIdContent(String idContent) {
		this.idContent = idContent;
	}

	public String getNoArticle() {
		return noArticle;
	}

	public void setNoArticle(String noArticle) {
		this.noArticle = noArticle;
	}

	public String getTitleArticle() {
		return titleArticle;
	}

	public void setTitleArticle(String titleArticle) {
		this.titleArticle = titleArticle;
	}

	public String getImgArticle() {
		return imgArticle;
	}

	public void setImgArticle(String imgArticle) {
		this.imgArticle = imgArticle;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStartPage() {
		return startPage;
	}

	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	public int getEndPage() {
		return endPage;
	}

	public void setEndPage(int endPage) {
		this.endPage = endPage;
	}

	public int getTotalViews() {
		return totalViews;
	}

	public void setTotalViews(int totalViews) {
		this.totalViews = totalViews;
	}

	public int getTotalDuration() {
		return totalDuration;
	}

	public void setTotalDuration(int totalDuration) {
		this.totalDuration = totalDuration;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public String getDateUpdated() {
		return dateUpdated;
	}

	public void setDateUpdated(String dateUpdated) {
		this.dateUpdated = dateUpdated;
	}

	public int getTipe() {
		return tipe;
	}

	public void setTipe(int tipe) {
		this.tipe = tipe;
	}
	public String getDataFile() {
		return dataFile;
	}

	public void setDataFile(String dataFile) {
		this.dataFile = dataFile;
	}

	/**
	 * Always returns a non-null object. JSONObject.getString and getInt throw on a missing key or
	 * a value of the wrong type, and the outer catch then ends parsing at that point. Every field
	 * after the failing key keeps its default: null for strings, 0 for ints. For example, a
	 * missing "status" leaves status and all later fields unset, while idArticle through tags are
	 * filled. A string that does not parse at all yields an object holding only defaults.
	 */
	public static ContentArticleModel setContentFromModelJSON(String data) {
		ContentArticleModel v=new ContentArticleModel();
		try {

			JSONObject json=new JSONObject(data);

            // Id is not read from the JSON; it is set to an empty string here.
            v.setId("");
            v.setIdArticle(json.getString("id_article"));
            v.setNoArticle(json.getString("no_article"));
            v.setTitleArticle(json.getString("article_title"));
            v.setIdContent(json.getString("id_content"));
            v.setIdVendor(json.getString("id_vendor"));
            v.setImgArticle(json.getString("img_article"));
            v.setTags(json.getString("tags"));
            // org.json's getInt also accepts numeric strings, so "3" and 3 both give 3.
            v.setStatus(json.getInt("status"));
            v.setStartPage(json.getInt("start_page"));
            // the content name is optional in the response
            try {
                v.setNmContent(json.getString("nama_content"));
            }catch (Exception e){}
            v.setEndPage(json.getInt("end_page"));
            v.setTotalViews(json.getInt("total_views"));
            v.setTotalDuration(json.getInt("total_duration_views"));
            v.setDateCreated(json.getString("date_created"));
            v.setDateUpdated(json.getString("date_updated"));
            v.setTipe(json.getInt("tipe"));
            v.setDesc(json.getString("description"));
            v.setDataFile(json.getString("data_file"));



		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}



}
