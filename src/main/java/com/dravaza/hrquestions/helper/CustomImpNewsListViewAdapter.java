/*
 * A BaseAdapter over a list of string maps. Each row is inflated from imp_news_list_row and filled
 * from the row's "title" and "url". Recycled rows reuse a ViewHolder kept in the view's tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.dravaza.hrquestions.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravaza.hrquestions.R;

import java.util.HashMap;
import java.util.List;

/**
 * Each row shows the entry's "title" with its "url" under it.
 */
@SuppressLint("InflateParams")
public class CustomImpNewsListViewAdapter extends BaseAdapter
{
    List<HashMap<String,String>> dataCollection;
    LayoutInflater inflater;

    /**
     * Shared across getView calls and reassigned on every call, so it is only meaningful within a
     * single call.
     */
    ViewHolder holder;


    static class ViewHolder{
        TextView tvTitle,tvUrl;
    }

    public CustomImpNewsListViewAdapter(Activity activity, List<HashMap<String, String>> dataCollection) {
        this. dataCollection = dataCollection;
        inflater = ( LayoutInflater )activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return dataCollection.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi= convertView;
        // A recycled view already carries its holder in its tag, so only a new inflate needs the
        // lookups.
        if(convertView == null) {

            vi = inflater.inflate(R.layout.imp_news_list_row, null);


            holder = new ViewHolder();

            holder.tvTitle = (TextView) vi.findViewById(R.id.tv_title);
            holder.tvUrl = (TextView) vi.findViewById(R.id.tv_url);

            vi.setTag(holder);
        }
        else
            holder= (ViewHolder)vi.getTag();
        // The texts are set on both paths, because a recycled row would otherwise still show the
        // previous row's values.
        holder.tvTitle.setText(dataCollection.get(position).get("title"));
        holder.tvUrl.setText(dataCollection.get(position).get("url"));
        return vi;
    }

}
