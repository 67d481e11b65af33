/*
 * Shows month/year pairs as rows of a popup list. The month and year arrays are read side by side
 * by position, and the month array sets the row count. A row hides its month label when that entry
 * is blank. setPopupWindow hands over the popup so that onMonthClick can log the chosen month and
 * close it; without that call a click only logs.
 */
package com.elbevex.higo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elbevex.higo.R;
import com.elbevex.higo.util.Utils;

public class MonthYearAdapter extends BaseAdapter {

    String[] month;
    String[] year;
    Activity act;
    PopupWindow popupWindow;
    LayoutInflater inflater;

    public MonthYearAdapter(Activity act,String[] month, String[] year) {
        this.act = act;
        this.month=month;
        this.year=year;
        inflater=(LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setPopupWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public int getCount() {
        // Only month sets the count, so year needs at least as many entries. A shorter year array
        // throws inside getView, where the catch logs it and the row keeps whatever text it had.
        return month.length;
    }

    @Override
    public Object getItem(int position) {
        return month[position];
    }

    public void onMonthClick(int position) {
        String m=""+month[position];
        Utils.log("get month: "+m);
        if (popupWindow!=null){
            popupWindow.dismiss();
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // The ViewHolder is cached in the view's tag so that recycled rows skip findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.item_popup_monthyear, parent, false);
            holder=new ViewHolder();
            holder.month=(TextView)view.findViewById(R.id.month);
            holder.year=(TextView)view.findViewById(R.id.year);
            view.setTag(holder);
        }else{
            holder=(ViewHolder)view.getTag();
        }

        try {
            String m=month[position];
            String y=year[position];
            holder.year.setText(""+y);
            // The label is hidden first and shown again only for a non-blank month, so a recycled
            // row never keeps a stale visibility. For example, " " trims to empty and stays GONE.
            holder.month.setVisibility(View.GONE);
            if (m.trim().length()>0)
                holder.month.setVisibility(View.VISIBLE);

            holder.month.setText(""+m);

        } catch (Exception ee) {
            ee.printStackTrace();
        }

        return view;
    }

    private class ViewHolder {
        TextView month,year;
    }
}
