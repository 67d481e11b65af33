/*
 * Supplies the cells of a gallery grid from a list of ContentModel items. Each position inflates
 * or reuses an item view and first puts a loading placeholder in its square image. When the item
 * has an image path, ImageLoader then fetches the remote picture into that view. setItemData swaps
 * the whole list and asks the attached view to redraw.
 */
package com.elbevex.higo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elbevex.higo.R;
import com.elbevex.higo.extend.SquareImageView;
import com.elbevex.higo.model.ContentModel;
import com.elbevex.higo.util.ImageLoader;
import com.elbevex.higo.util.Utils;

import java.util.ArrayList;

public class ImageAdapter  extends BaseAdapter{
    private Activity context;
    /**
     * Built once from the activity in the constructor, so every cell shares the same loader.
     */
    private ImageLoader imgLoader;
	private ArrayList<ContentModel> datas =	new ArrayList<ContentModel>();

	
    public ImageAdapter(Activity c, ArrayList<ContentModel> datas) {
        context = c;
        this.datas=datas;
        imgLoader=new ImageLoader(c);
    }

    /**
     * Keeps the caller's list reference rather than copying it. notifyDataSetChanged makes the
     * grid call getCount and getView again on the new list.
     */
    public void setItemData(ArrayList<ContentModel> datas) {
        this.datas=datas;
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
    	if (view == null) {          
            view = context.getLayoutInflater().inflate(R.layout.item_gallery_home, parent, false);

        }
        ContentModel c=datas.get(position);
        
        // Stays empty when image1 is null or "". In that case only the placeholder is shown and no
        // load is started.
        String uri= "";
        if (c.getImage1()!= null && c.getImage1().length()>0)
         uri = "http://app-host.example/" + c.getImage1();
        Utils.log("uri image: "+uri);
        
        SquareImageView imageView = (SquareImageView) view.findViewById(R.id.image);
        // The reset is needed because convertView may be a recycled cell that still shows the
        // previous item's picture.
        imageView.setImageResource(R.drawable.loading_square);
        if (uri.length()>0)
        imgLoader.DisplayImage(uri, R.drawable.loading_square, imageView);

        return view;
    }
}
