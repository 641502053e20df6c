/*
 * Edits three stored preferences: the notification flag, the reading font size and the user name.
 * The flag and the font size are committed the moment they change, while the name is saved only on
 * back. Unchecking notifications goes through a confirm dialog that either writes 0 or checks the
 * box again. The font size shares the detail_CA_font_size key with ReadBankingAwareness, which
 * multiplies it by six for its zoom.
 */
package com.dravaza.hrquestions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class Settings extends ActionBarActivity {
	EditText et_name;
	SharedPreferences sharepreference;
	CheckBox NotificatioBox;
	/**
	 * 1 means on and 0 off; it defaults to 1 when nothing was saved.
	 */
	int is_notification_enable=1;
	/**
	 * Mirrors detail_CA_font_size; each tap changes it by one.
	 */
	int  current_font_size=20;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
		
		sharepreference= PreferenceManager.getDefaultSharedPreferences(this);
		is_notification_enable=sharepreference.getInt("is_notification_enable", 1);
		
		et_name=(EditText)findViewById(R.id.edittext_your_name);
		
		String name=sharepreference.getString("username", "DravaZa");
		et_name.setText(name);
		NotificatioBox=(CheckBox)findViewById(R.id.notification_box);
		
		if(is_notification_enable == 1){
			NotificatioBox.setChecked(true);
		}else{
			NotificatioBox.setChecked(false);
		}
		
		NotificatioBox.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// isChecked already holds the new state in onClick; checking saves 1 at once,
	        	// unchecking saves nothing until the dialog is answered.
	        	if(NotificatioBox.isChecked()){
	        		SharedPreferences.Editor editor = sharepreference.edit();
	    	        editor.putInt("is_notification_enable", 1);//0=disbled notification ,1=enabled nottification(default) 
	    	        // dontshowagain is written true whichever way the user chooses.
	    	        editor.putBoolean("dontshowagain", true);
	    	        editor.commit();
	    	        Toast.makeText(Settings.this, "Notification Enabled", Toast.LENGTH_SHORT).show();	        
	        	}else{
	        		ShowNotificationDialog();
	        		System.out.println("Unchecked");
	        	}
	         }
	    });
		
		ImageButton increase_font=(ImageButton)findViewById(R.id.increase_font);
		ImageButton reduce_font=(ImageButton)findViewById(R.id.reduce_font);
		final TextView tv_current_font_size=(TextView)findViewById(R.id.current_font_size);
		current_font_size=sharepreference.getInt("detail_CA_font_size", 20);
		tv_current_font_size.setText(String.valueOf(current_font_size));
		increase_font.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label's text size in sp follows the value as a preview; read_text_zoom is
				// saved as five times the size, e.g. 21 gives 105, next to the shared font key.
				current_font_size=current_font_size+1;
				tv_current_font_size.setTextSize(current_font_size);
				tv_current_font_size.setText(String.valueOf(current_font_size));
				SharedPreferences.Editor editor = sharepreference.edit();
		        editor.putInt("detail_CA_font_size", current_font_size);
		        editor.putInt("read_text_zoom", current_font_size*5);
		        editor.commit();
			}
		});
		
		reduce_font.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// One step down, the same writes as above; no lower bound is applied.
				current_font_size=current_font_size-1;
				tv_current_font_size.setTextSize(current_font_size);
				tv_current_font_size.setText(String.valueOf(current_font_size));
				SharedPreferences.Editor editor = sharepreference.edit();
		        editor.putInt("detail_CA_font_size", current_font_size);
		        editor.putInt("read_text_zoom", current_font_size*5);
		        editor.commit();
			}
		});
	}
	
	private void ShowNotificationDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Warning");
		builder.setMessage("If you disable notification you may miss some great news !!");
		// Back or an outside tap would leave the box unchecked with notifications still on, so
		// only the two buttons close the dialog.
		builder.setCancelable(false);
		builder.setPositiveButton("Disable",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Disable writes 0 and leaves the box unchecked.
                        dialog.cancel();							                            
                        SharedPreferences.Editor editor = sharepreference.edit();
                		editor.putInt("is_notification_enable", 0);//0=disbled notification ,1=enabled nottification(default) 
                		editor.putBoolean("dontshowagain", true);
			            editor.commit();
			            Toast.makeText(Settings.this, "Notification Disabled", Toast.LENGTH_SHORT).show();	                         
                    }
                });
		builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
						// Cancel restores the check; the stored flag was never changed, so it
						// stays 1.
						NotificatioBox.setChecked(true);
                    }
                });
		
		final AlertDialog dialog = builder.create();
		dialog.show();
		}
		
	
	@Override
	protected void onPause() {
		// Nothing is saved on pause.
		super.onPause();
		
	}
	
	@Override
    public void onBackPressed() {
		super.onBackPressed();
		// The name reaches the preferences only through the back button.
		String name=et_name.getText().toString();
		SharedPreferences.Editor editor = sharepreference.edit();
		editor.putString("username", name);
		editor.commit();
		finish();
	}
}
