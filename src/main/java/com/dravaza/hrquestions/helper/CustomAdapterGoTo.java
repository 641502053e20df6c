/*
 * Shows each number of a list as a label cell tinted by a state string at the same position, for a
 * go-to picker built on ArrayAdapter. The numbers and the states are two parallel lists read by
 * one index, so the states list must be at least as long as the numbers list, and the item count
 * comes from the numbers handed to the superclass.
 */
package com.dravaza.hrquestions.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dravaza.hrquestions.R;

import java.util.ArrayList;

public class CustomAdapterGoTo extends ArrayAdapter<Integer>{
	 
    private Activity context;
    /**
     * Also passed to super, so the adapter's count follows this list's size.
     */
    private ArrayList<Integer> objects;
    private ArrayList<String> colors;
 
    public CustomAdapterGoTo(Activity context, ArrayList<Integer> objects, ArrayList<String> colors) {
        super(context, R.layout.go_to_dialog_custom_textview, objects);
        this.context = context;
        this.objects = objects;
        this.colors = colors;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null){

        	convertView = inflater.inflate(R.layout.go_to_dialog_custom_textview, parent, false); 
        }

		TextView label = (TextView) convertView.findViewById(R.id.label);
		int number = objects.get(position);
		// Read at the same index as the number: position 3 shows objects[3] tinted by colors[3].
		String type = colors.get(position);
		// matches() is a full regular-expression match, so the state must equal "right", "wrong"
		// or "attampt" exactly. Any other value shows the plain cell.
		if(type.matches("right")){
			label.setBackgroundResource(R.drawable.green_backg);
			label.setTextColor(Color.WHITE);
		}else if(type.matches("wrong")){
			label.setBackgroundResource(R.drawable.red_backg);
			label.setTextColor(Color.WHITE);
		}else if(type.matches("attampt")){
			label.setBackgroundResource(R.drawable.blue_backg);
			label.setTextColor(Color.WHITE);
		}else{
			// A recycled cell drops the tint of the row it showed before.
			label.setBackgroundResource(0);
			label.setTextColor(Color.BLACK);
		}
        // The text is set after the tint on every path, so a new or recycled cell always shows its
        // own number.
        label.setText(String.valueOf(number));


        return convertView;
    }
}
