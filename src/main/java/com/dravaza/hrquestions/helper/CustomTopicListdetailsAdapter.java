/*
 * Binds each map to a quote row with its text, its author, a top-answer marker and, for
 * non-question rows, a favourite star. A list_type of "question" turns the row green with white
 * text and hides the star. Any other list_type gives a white row with black and green text and a
 * star filled from is_favourite. Views are cached in a ViewHolder stored as the row tag on first
 * inflation.
 */
package com.dravaza.hrquestions.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravaza.hrquestions.R;

import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class CustomTopicListdetailsAdapter extends BaseAdapter
{
    List<HashMap<String,String>> dataCollection;
    LayoutInflater inflater;
    ImageView thumb_image;

    ViewHolder holder;


    static class ViewHolder{
        TextView quote,writer;
        RelativeLayout details_row;
        ImageView favourite,iv_status;
    }

    public CustomTopicListdetailsAdapter(){

    }

    public CustomTopicListdetailsAdapter(Activity activity, List<HashMap<String, String>> dataCollection) {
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
        if(convertView == null) {

            vi = inflater.inflate(R.layout.custom_topic_detail_row, null);


            holder = new ViewHolder();

            holder.quote = (TextView) vi.findViewById(R.id.tv_quote);
            holder.details_row = (RelativeLayout) vi.findViewById(R.id.rl_topic_detail_row);
            holder.writer = (TextView) vi.findViewById(R.id.tv_writer);
            holder.favourite = (ImageView) vi.findViewById(R.id.favourite);
            holder.iv_status = (ImageView) vi.findViewById(R.id.top_answer);

            vi.setTag(holder);
        }
        else
            holder= (ViewHolder)vi.getTag();
        String str=dataCollection.get(position).get("status");
        // Defaults to 0, so a null or non-numeric status is caught and hides the marker; only a
        // value that parses to 1 shows it.
        int status=0;
        try {
            status=Integer.parseInt(str);
        }catch (Exception e){}
        if(status==1)
            holder.iv_status.setVisibility(View.VISIBLE);
        else
            holder.iv_status.setVisibility(View.GONE);
        // list_type must be present, because equals is called directly on the looked-up value.
        if(dataCollection.get(position).get("list_type").equals("question")) {
            // Background and text colours are set in both branches because a row may be recycled
            // between the two styles.
            holder.details_row.setBackgroundColor(0xFF92B83E);
            holder.quote.setTextColor(Color.WHITE);
            holder.writer.setTextColor(Color.WHITE);
            holder.favourite.setVisibility(View.GONE);
        }
        else {
            holder.details_row.setBackgroundColor(Color.WHITE);
            holder.quote.setTextColor(Color.BLACK);
            holder.writer.setTextColor(Color.parseColor("#247E3B"));
            str=dataCollection.get(position).get("is_favourite");
            // Unlike status, is_favourite is not guarded by a try, so it must be an integer
            // string; 1 fills the star and any other number leaves it outlined.
            int is_favourite=Integer.parseInt(str);
            if(is_favourite==1){
                holder.favourite.setImageResource(R.drawable.list_star_active);
            }else {
                holder.favourite.setImageResource(R.drawable.list_star_normal);
            }
        }
        // The text is set last on every bind, from the quote and author keys.
        holder.quote.setText(dataCollection.get(position).get("quote"));
        holder.writer.setText(dataCollection.get(position).get("author"));
        return vi;
    }

}
