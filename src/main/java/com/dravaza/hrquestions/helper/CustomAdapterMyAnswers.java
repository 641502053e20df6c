/*
 * Binds each map in a list of string maps to a row showing an answer, its question, the date, like
 * and dislike counts and a review status. A row is inflated once and its views are cached in a
 * ViewHolder stored as the row's tag, so a bind on a recycled row only reads the tag. The status
 * string picks a label, a text colour and an icon together.
 */
package com.dravaza.hrquestions.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravaza.hrquestions.R;

import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class CustomAdapterMyAnswers extends BaseAdapter
{
    List<HashMap<String,String>> dataCollection;
    LayoutInflater inflater;
    ImageView thumb_image;

    /**
     * Holds the holder of the row bound last; getView reassigns it on every call before using it.
     */
    ViewHolder holder;


    static class ViewHolder{
        TextView tvDate,tvQuestion,tvAnswer,tvLikes,tvDislikes,tvStatus;
        ImageButton ivStatus;
    }

    /**
     * Leaves the list and inflater unset, so getCount and getView need the other constructor.
     */
    public CustomAdapterMyAnswers(){

    }

    public CustomAdapterMyAnswers(Activity activity, List<HashMap<String, String>> dataCollection) {
        this. dataCollection = dataCollection;
        inflater = ( LayoutInflater )activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count is the list's size, while getItem and getItemId give no per-row data, so
        // callers read the list themselves.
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

            // Inflated without a parent, so the list does not apply the layout params of the row's
            // root.
            vi = inflater.inflate(R.layout.my_answers_list_row, null);


            holder = new ViewHolder();

            holder.tvAnswer = (TextView) vi.findViewById(R.id.tv_answer);
            holder.tvQuestion = (TextView) vi.findViewById(R.id.tv_question);
            holder.tvDate = (TextView) vi.findViewById(R.id.tv_Add_on);
            holder.tvStatus = (TextView) vi.findViewById(R.id.tv_status);
            holder.tvLikes = (TextView) vi.findViewById(R.id.tv_total_likes);
            holder.tvDislikes = (TextView) vi.findViewById(R.id.tv_total_dislike);
            holder.ivStatus = (ImageButton) vi.findViewById(R.id.ib_status);
            vi.setTag(holder);
        }
        else
            holder= (ViewHolder)vi.getTag();
        // Each map is read by fixed keys: answer, question, date, likes, dislikes and status.
        holder.tvAnswer.setText(dataCollection.get(position).get("answer"));
        holder.tvQuestion.setText( dataCollection.get(position).get("question"));
        holder.tvDate.setText("Added on: "+ dataCollection.get(position).get("date"));
        holder.tvLikes.setText(dataCollection.get(position).get("likes"));
        holder.tvDislikes.setText(dataCollection.get(position).get("dislikes"));
        String status = dataCollection.get(position).get("status");
        // "-1" is Waiting, "0" is Approved, "1" is Best, and any other string falls to Discarded;
        // each branch sets the label, colour and icon, so a recycled row keeps none of its old
        // status.
        if(status.equals("-1")){
            holder.tvStatus.setText("Waiting");
            holder.tvStatus.setTextColor(0xFFF79702);
            holder.ivStatus.setBackgroundResource(R.drawable.waiting_icon);
        }else if(status.equals("0")){
            holder.tvStatus.setText("Approved");
            holder.tvStatus.setTextColor(0xFF0B7C10);
            holder.ivStatus.setBackgroundResource(R.drawable.approved_icon);
        }else if(status.equals("1")){
            holder.tvStatus.setText("Best");
            holder.tvStatus.setTextColor(0xFF0B7C10);
            holder.ivStatus.setBackgroundResource(R.drawable.certified_icon);
        }else {
            holder.tvStatus.setText("Discarded");
            holder.tvStatus.setTextColor(0xFFEA0605);
            holder.ivStatus.setBackgroundResource(R.drawable.discarded_icon);
        }

        return vi;
    }

}
