/*
 * Lets the user pick two size indexes, one for data text and one for units text, from two radio
 * groups. Incoming extras preselect the buttons. OK returns both chosen indexes with RESULT_OK,
 * while cancel returns RESULT_CANCELED with only a result string.
 */
package com.galnevel.PathAway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

public class DashFontDialog extends Activity {

	int dataIndex = 0;
	int unitsIndex = 0;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 		
		setContentView(R.layout.dash_font_dialog);
		setTitle(getResources().getText(R.string.dashfontform));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			dataIndex = extras.getInt("dataIndex");
			unitsIndex = extras.getInt("unitsIndex");
		}	

        RadioGroup dataGroup = (RadioGroup) findViewById(R.id.data);
        // An index becomes a button ID by adding it to the first button's ID, so the layout's size
        // buttons must have consecutive resource IDs; index 2 checks the ID two above datasize0.
        dataGroup.check(R.id.datasize0 + dataIndex);
        
        RadioGroup unitsGroup = (RadioGroup) findViewById(R.id.units);
        unitsGroup.check(R.id.unitssize0 + unitsIndex);
         
        Button cancelButton = (Button)findViewById(R.id.cancel);
        Button okButton = (Button)findViewById(R.id.ok);
        
        // Set listeners
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            	RadioGroup dataGroup = (RadioGroup) findViewById(R.id.data);
            	// The reverse mapping subtracts the first ID to get the index back; with nothing
            	// checked, getCheckedRadioButtonId returns -1 and the index becomes -1 minus
            	// datasize0.
            	dataIndex = dataGroup.getCheckedRadioButtonId() - R.id.datasize0;

               	RadioGroup unitsGroup = (RadioGroup) findViewById(R.id.units);
            	unitsIndex = unitsGroup.getCheckedRadioButtonId() - R.id.unitssize0;

            	Bundle bundle = new Bundle();
     			bundle.putString("result", "OK");
     			bundle.putInt("dataIndex", dataIndex);
     			bundle.putInt("unitsIndex", unitsIndex);
            	Intent mIntent = new Intent();
            	mIntent.putExtras(bundle);
            	
            	setResult(RESULT_OK, mIntent);
     			finish();
            }
        });
         
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
          		Bundle bundle = new Bundle();
          		bundle.putString("result", "CANCEL");
          		Intent mIntent = new Intent();
           		mIntent.putExtras(bundle);
           		setResult(RESULT_CANCELED, mIntent);
           		finish();
            }
        });

        
    }

}
