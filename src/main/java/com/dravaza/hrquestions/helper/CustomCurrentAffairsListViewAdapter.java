/*
 * Binds each map in a list to a quiz row with its type, a date line and a status label. Views are
 * cached in a ViewHolder on the row's tag when the row is first inflated. For a completed quiz the
 * date line is replaced by the stored score, so that text view carries either value depending on
 * the status.
 */
package com.dravaza.hrquestions.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravaza.hrquestions.R;

import java.util.HashMap;
import java.util.List;

public class CustomCurrentAffairsListViewAdapter extends BaseAdapter
{
    List<HashMap<String,String>> dataCollection;
    LayoutInflater inflater;
    ImageView thumb_image;

    ViewHolder holder;


    /**
     * tvQuizType shows quiz_type, tvDate shows the date or the score, and tvStatus shows the
     * status label.
     */
    static class ViewHolder{
        TextView tvDate,tvQuizType,tvStatus;
    }

    public CustomCurrentAffairsListViewAdapter(){

    }

    public CustomCurrentAffairsListViewAdapter(Activity activity, List<HashMap<String, String>> dataCollection) {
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

            vi = inflater.inflate(R.layout.daily_current_affairs_list_row, null);


            holder = new ViewHolder();

            holder.tvQuizType = (TextView) vi.findViewById(R.id.tv_topic);
            // The date view is looked up under the tv_total_questions id of this row layout.
            holder.tvDate = (TextView) vi.findViewById(R.id.tv_total_questions);
            holder.tvStatus = (TextView) vi.findViewById(R.id.tv_attampted_status);

            vi.setTag(holder);
        }
        else
            holder= (ViewHolder)vi.getTag();
        holder.tvQuizType.setText(dataCollection.get(position).get("quiz_type"));
        // The date is written first so the completed branch below can overwrite it with my_score;
        // for any other status the date stays.
        holder.tvDate.setText( dataCollection.get(position).get("date"));
        String status = dataCollection.get(position).get("status");
        // These are separate ifs rather than an else chain, but the values differ, so at most one
        // matches. Statuses incomplete, completed and new_list give red, dark green and blue
        // labels, and new_list is shown as "new".
        if(status.equals("incomplete")){
            holder.tvStatus.setTextColor(Color.RED);
            holder.tvStatus.setText("incomplete");
        }
        if(status.equals("completed")){
            holder.tvStatus.setTextColor(0xFF05700A);
            holder.tvDate.setText( dataCollection.get(position).get("my_score"));
            holder.tvStatus.setText("completed");
        }
        if(status.equals("new_list")){
            holder.tvStatus.setTextColor(Color.BLUE);
            holder.tvStatus.setText("new");
        }

        return vi;
    }

}
