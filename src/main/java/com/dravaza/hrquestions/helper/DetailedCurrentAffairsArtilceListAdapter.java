/*
 * Binds each map in a list to an article row that shows only its heading. The row layout has date,
 * status and article text views, but they are hidden once when the row is first inflated and are
 * never filled. Views are kept in a ViewHolder stored as the row's tag.
 */
package com.dravaza.hrquestions.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravaza.hrquestions.R;

import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class DetailedCurrentAffairsArtilceListAdapter extends BaseAdapter
{
    List<HashMap<String,String>> dataCollection;
    LayoutInflater inflater;
    ImageView thumb_image;

    ViewHolder holder;


    static class ViewHolder{
        TextView tv_date,tv_article,tv_topic,tv_status;
    }

    /**
     * The no-argument constructor leaves the list and inflater null.
     */
    public DetailedCurrentAffairsArtilceListAdapter(){

    }

    public DetailedCurrentAffairsArtilceListAdapter(Activity activity, List<HashMap<String, String>> dataCollection) {
        this. dataCollection = dataCollection;
        inflater = ( LayoutInflater )activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The count is the list size, while getItem returns null and getItemId returns 0 for every
        // position.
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
        if(convertView == null) {

            vi = inflater.inflate(R.layout.detailed_current_affairs_topic_list_row, null);


            holder = new ViewHolder();

            holder.tv_topic= (TextView) vi.findViewById(R.id.tv_topic);
            holder.tv_date=(TextView) vi.findViewById(R.id.tv_date);
            // Hiding happens only on inflation, and nothing here shows these views again, so
            // recycled rows keep them gone.
            holder.tv_date.setVisibility(View.GONE);
            holder.tv_status=(TextView) vi.findViewById(R.id.tv_status);
            holder.tv_status.setVisibility(View.GONE);
            holder.tv_article=(TextView) vi.findViewById(R.id.tv_article);
            holder.tv_article.setVisibility(View.GONE);
            vi.setTag(holder);
        }
        else
            holder= (ViewHolder)vi.getTag();
        // Only the heading key is read from each map.
        holder.tv_topic.setText(dataCollection.get(position).get("heading"));
        return vi;
    }

}
