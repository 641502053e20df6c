/*
 * Binds each map to a topic row with an icon picked from its type, the category name, a count
 * whose unit is picked from its list_type, and a marker shown only when status parses to 1. A row
 * caches its views in a ViewHolder set as its tag on first inflation. All four views are set on
 * every bind, so a recycled row carries nothing over from its last item.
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
public class CustomTopicListViewAdapter extends BaseAdapter
{
    List<HashMap<String,String>> dataCollection;
    LayoutInflater inflater;
    ImageView thumb_image;

    ViewHolder holder;


    static class ViewHolder{
        TextView tvTotal,tvTopic;
        ImageView ivTopicImage,iv_status;
    }

    public CustomTopicListViewAdapter(){

    }

    public CustomTopicListViewAdapter(Activity activity, List<HashMap<String, String>> dataCollection) {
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

            vi = inflater.inflate(R.layout.custom_topic_list_row, null);


            holder = new ViewHolder();

            holder.tvTopic = (TextView) vi.findViewById(R.id.tv_topic);
            holder.tvTotal = (TextView) vi.findViewById(R.id.tv_total_questions);
            holder.ivTopicImage = (ImageView) vi.findViewById(R.id.list_image);
            holder.iv_status = (ImageView) vi.findViewById(R.id.iv_top_question);

            vi.setTag(holder);
        }
        else
            holder= (ViewHolder)vi.getTag();
        String type = dataCollection.get(position).get("type");
        // These are exact, case-sensitive matches: "interviw", "GD" and "Forum" choose their own
        // icons, and any other type gets the placement-papers icon.
        if(type.equals("interviw"))
            holder.ivTopicImage.setImageResource(R.drawable.d_interview_icon);
        else if(type.equals("GD"))
            holder.ivTopicImage.setImageResource(R.drawable.d_gd_icon);
        else if(type.equals("Forum"))
            holder.ivTopicImage.setImageResource(R.drawable.discussion_forum);
        else
            holder.ivTopicImage.setImageResource(R.drawable.d_placement_papapers);
        holder.tvTopic.setText(dataCollection.get(position).get("category"));
        String list_type=dataCollection.get(position).get("list_type");
        // The unit follows list_type: a total of "12" shows "12 Answers" for question, "12 Papers"
        // for Placement, and "12 Questions" otherwise.
        if(list_type.equals("question"))
            holder.tvTotal.setText(dataCollection.get(position).get("total")+ " Answers");
        else if(list_type.equals("Placement"))
            holder.tvTotal.setText(dataCollection.get(position).get("total")+ " Papers");
        else
        holder.tvTotal.setText(dataCollection.get(position).get("total")+ " Questions");
        String str=dataCollection.get(position).get("status");
        // Defaults to 0, so a missing or non-numeric status is caught and hides the marker; for
        // example "1" shows it, while "2" or "abc" hides it.
        int status=0;
        try {
            status=Integer.valueOf(str);
        }catch (Exception e){}
        // Visibility is set both ways because the row may be recycled from one that showed the
        // marker.
        if(status==1)
            holder.iv_status.setVisibility(View.VISIBLE);
        else
            holder.iv_status.setVisibility(View.GONE);

        return vi;
    }

}
