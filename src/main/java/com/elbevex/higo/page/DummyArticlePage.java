/*
 * Shows a fixed catalogue of fourteen articles, built from in-code arrays, as a grid under a
 * headline header, and opens DummyReaderPage at the start page of whatever is tapped. onCreate
 * reads the intent extras into fields, wires the views and listeners, then calls loadDummyData to
 * fill the adapter. ProcessContentArtcile is a task that fetches the articles for idContent from
 * the server and puts them into the headline and the grid.
 */
package com.elbevex.higo.page;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbevex.higo.R;
import com.elbevex.higo.adapter.GridArticleAdapter;
import com.elbevex.higo.extend.HeaderFooterGridView;
import com.elbevex.higo.model.ContentArticleModel;
import com.elbevex.higo.model.UserModel;
import com.elbevex.higo.util.ImageLoader;
import com.elbevex.higo.util.PushServer;
import com.elbevex.higo.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DummyArticlePage extends Activity{

	Bundle extras; 
	String pageArticle = "1";
	ProcessContentArtcile processContentArtcile;
	ImageLoader imgLoader1,imgLoader2;
	String nmContent  	= "";
	String pathContent  = "";
	String idContent  	= "";
	
	
	GridArticleAdapter adapter;
	HeaderFooterGridView headerGridView;
	
	ImageView btnBack,btnSearch;
	UserModel member = new UserModel();
	ArrayList<ContentArticleModel> articles = new ArrayList<ContentArticleModel>();
	
	ImageView imgHeadline1,imgHeadline2;
	TextView titleHeadline,descHeadline;
	View headerView;
	
	ContentArticleModel defContentArticleModel = new ContentArticleModel();
	
	/**
	 * datas, start and titles are parallel arrays: entry j of each describes the same article. All
	 * three must keep the same length and order, because loadDummyData indexes them together up to
	 * datas.length.
	 */
	String datas[] = {"hal12_13.jpg",
			"hal14_17.jpg",
			"hal18_21.jpg",
			"hal36_37.jpg",
			"hal28_32.jpg",
			"hal34_35.jpg",
			"hal38_39.jpg",
			"hal40_43.jpg",
			"hal44_47.jpg",
			"hal48.jpg",
			"hal50_53.jpg",
			"hal57_59.jpg",
			"hal60_63.jpg",
			"hal64.jpg"};
	
	
	/**
	 * Start page of each article, sent to the reader as a page string; index 0 opens page "12".
	 */
	int[] start = {12	,
			14,
			18,	
			23,
			28,	
			34,
			36,	 	
			40,	
			44,	
			48,
			50,	
			57,	 	
			60,
			64};
	
	String[] titles = {"Bunga Bangkai dan Rafflesia Arnoldi Flora Langka Asli Indonesia",
			"Klepon Mak Onah",
			"Petualangan Setetes Air",
			"Matt Guthmiller : UMUR 19 TAHUN BISA KELILING DUNIA!",
			"Contekan Inspirasi Fashion ala Selena Gomez",
			"Conner Jessup : Tidak Hanya Tampan Tapi Juga Multitalenta Aktor",
			"Hidup Sehat Dengan Mengonsumsi Buah-Buahan",
			"Vano dan Ular Tangga",
			"Legenda Candi Prambanan",
			"Anak Kecil Buka Bisnis Sendiri dan Bergaya a la Pebisnis di Usia 10 Tahun!",
			"Jalan-Jalan Magis Sarat Budaya Di Tana Toraja",
			"Setelah Lama Ditunggu Akhirnya JYJ Resmi Come Back!",
			"Super Junior Akan Segera Merilis Album Ke-7",
			"Diorama Unik Ini Dibuat Setiap Hari Selama 4 Tahun"};	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_article);
		Utils.setPolicyThread();
		
		member = UserModel.UserModelFromJson(this);
		Utils.log("member id: "+member.getIdMember());
		
		extras = getIntent().getExtras();
		// Without extras, getExtras returns null and the first getString throws, so every field
		// keeps its default. A missing "page" key replaces the default "1" with null.
		try{
			nmContent = extras.getString("nm_content");
			idContent = extras.getString("id_content");
			pathContent = extras.getString("path");
			pageArticle = extras.getString("page");
			
		}catch(Exception e){}
		
		headerGridView = (HeaderFooterGridView)findViewById(R.id.headerGridView);
		btnSearch = (ImageView)findViewById(R.id.btnSearch);
		btnBack = (ImageView)findViewById(R.id.btnBack);
		
		imgLoader1 = new ImageLoader(this);
		imgLoader2 = new ImageLoader(this);
		
		
		
		articles = new ArrayList<ContentArticleModel>();
		adapter = new GridArticleAdapter(this, articles,true);
		
		// The header is added before the adapter is set. Its views are looked up within headerView
		// because they are not part of the Activity layout.
		headerView = getLayoutInflater().inflate(R.layout.header_article, null);
		headerGridView.addHeaderView(headerView);
		headerGridView.setAdapter(adapter);
		
		
		
		imgHeadline1 = (ImageView)headerView.findViewById(R.id.image);
		imgHeadline2 = (ImageView)headerView.findViewById(R.id.image2);
		titleHeadline = (TextView)headerView.findViewById(R.id.title);
		descHeadline = (TextView)headerView.findViewById(R.id.desc);
		
		LinearLayout layoutHeadline = (LinearLayout)headerView.findViewById(R.id.layimage);
		
		// Both the headline area and the second headline image open the reader at page "4".
		layoutHeadline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFileReaderPDF("4",true);
			}
		});
		
		imgHeadline2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFileReaderPDF("4",true);
			}
		});
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DummyArticlePage.this,SearchPage.class));
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		headerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Utils.log("onItemClickListener, position: "+position);
				// Grid positions include the header, so position p maps to adapter item p - 2:
				// position 2 opens item 0, whose start page 12 is sent as "12".
				if(position >0){
					position = position-2;
					Utils.log("onItemClickListener, position222: "+position);
					defContentArticleModel = adapter.getItem(position);
					Utils.log("defContentArticleModel.getStartPage(): "+defContentArticleModel.getStartPage());
					showFileReaderPDF(""+defContentArticleModel.getStartPage(),false);
				}
			}
		});
		
		
		loadDummyData();
		 
	}
	
	/**
	 * Builds one model per datas entry, j from 0 to 13, with ids and strings derived from j
	 * (idContent "idc3" for j = 3) and the asset file name as its image. The headline text and
	 * asset image are set directly, not taken from the list.
	 */
	void loadDummyData(){
		articles = new ArrayList<ContentArticleModel>();
		for(int j=0;j<datas.length;j++){
			ContentArticleModel v = new ContentArticleModel();
			v.setId("");
			v.setIdArticle(""+j);
			v.setNoArticle("no-"+j);
			v.setTitleArticle(titles[j]);
			v.setDesc("");
			v.setTipe(2);
			v.setIdContent("idc"+j);
			v.setIdVendor("idv"+j);
			v.setImgArticle(datas[j]); 
			v.setTags("tags"+j);
			v.setStatus(1);
			v.setStartPage(start[j]);
			v.setEndPage(2);
			v.setTotalViews(3);
			v.setTotalDuration(4);
			v.setDateCreated(Utils.getDateNow());
			v.setDateUpdated(Utils.getDateNow());
			articles.add(v);
		}
		
		titleHeadline.setText("Pigura dari Kulit Kerang");
		descHeadline.setText("Hari itu, sebelum pelajaran selesai, Pak Dugo memberikan tugas kepada murid-muridnya di sekolah dasar Raffleswood untuk menghias pigura foto.");
		imgHeadline1.setImageBitmap(Utils.getBitmapFromAsset(this, "hal4_11.jpg"));
		imgHeadline2.setImageBitmap(Utils.getBitmapFromAsset(this, "hal4_11.jpg"));
		
		adapter.setItemData(articles); 
       
	}
	
	/**
	 * Only page is passed on, as the PAGE_CONTENT extra; the toast shows before the reader starts.
	 */
	void showFileReaderPDF(String page, boolean isHeadline){
		try{
			Utils.toast(DummyArticlePage.this, "Please wait...");
			Intent intent = new Intent(this, DummyReaderPage.class);
			intent.putExtra("PAGE_CONTENT", page);
            startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	
	public class ProcessContentArtcile extends AsyncTask<Void, Void, Void>{
		
		ProgressDialog progDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDialog = ProgressDialog.show(DummyArticlePage.this, "", "loading...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Waits 1.6 s, then posts the member id and idContent to the article endpoint. Only a
			// "200" code replaces articles; any failure keeps the current list.
			SystemClock.sleep(1600);
			
			try{
				String url = "http://content-host.example/api/content_article_api.php?action=article_by_content";
				String data = "&im="+member.getIdMember()+"&idc="+idContent+"&lt=200"; 
				Utils.log("uri: "+url);
				Utils.log("data: "+data);
				String response = PushServer.getResponsePush(url, data);
				
				JSONObject json = new JSONObject(response);
				if("200".equals(json.getString("code"))){
					JSONArray jArr = json.getJSONArray("result");
					articles = new ArrayList<ContentArticleModel>();
					
					
					for(int j=0;j<jArr.length();j++){
						JSONObject jData = jArr.getJSONObject(j);
						ContentArticleModel c = ContentArticleModel.setContentFromModelJSON(jData.toString());
						articles.add(c);
					}
					return null;
				}
				
				
			}catch(Exception e){}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Utils.log("size articles: "+articles.size());
			
			// The first returned article becomes the headline. Its description is shown when
			// non-empty, otherwise its tags. A non-empty image path gets the host prepended and
			// loads into both headline views.
			if(articles.size() > 0){
				ContentArticleModel cm = articles.get(0);
				titleHeadline.setText(""+cm.getTitleArticle());
				
				String desc = cm.getTags();
				if(cm.getDesc() != null && cm.getDesc().length() > 0)
				desc = cm.getDesc();
				descHeadline.setText(""+desc);
				
				
				String uri1 = cm.getImgArticle();
				if(uri1.length() > 0){
					uri1 ="http://content-host.example/"+uri1;
				    imgLoader1.DisplayImage(uri1, R.drawable.loading_square, imgHeadline1);
				    imgLoader2.DisplayImage(uri1, R.drawable.loading_square, imgHeadline2);
				}
				
		 	}
			
			// Runs even when nothing was fetched, applying the existing list again before the
			// loading dialog closes.
			adapter.setItemData(articles);
		    progDialog.cancel();
		}

		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(processContentArtcile != null){
			processContentArtcile.cancel(true);
		}
	}
	
}
