/*
 * Lets the user turn the user-set fare on or off and, while it is on, open a popup to edit one of
 * three prices. The flag "is_use_setting_charge" lives in the private preferences file
 * "use_setting_charge_preference", which UseSettingChargePopup also uses for the price values.
 * onCreate sets the three buttons' enabled state and colour from that flag. The checkbox listener
 * writes the flag and, when checked, gives the buttons a shared click handler that calls
 * openChargePopup with type 1, 2 or 3.
 */
package com.lorsalin.taximeter.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lorsalin.taximeter.R;

public class UseSettingCharge extends Activity {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    
    /**
     * The type extra picks which price the popup edits: 2 is driving, 3 is time, and any other
     * value, including 1, is the default charge.
     */
    private void openChargePopup(int type){
    	Intent intent = new Intent(this, UseSettingChargePopup.class);
    	intent.putExtra("type", type);
    	startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_page_use_setting_charge);

        CheckBox checkboxCharge = (CheckBox)findViewById(R.id.use_setting_charge_check_box);
        final Button defaultPriceButton = (Button)findViewById(R.id.use_setting_default_price_btn);
        final Button drivingPriceButton = (Button)findViewById(R.id.use_setting_driving_price_btn);
        final Button timePriceButton = (Button)findViewById(R.id.use_setting_time_price_btn);

        // This is a separate private file rather than the default preferences used by the SOS
        // screens; the popup must open the same name.
        preferences = getSharedPreferences("use_setting_charge_preference", Context.MODE_PRIVATE);
        if(preferences.getBoolean("is_use_setting_charge",false)){
            defaultPriceButton.setEnabled(true);
            defaultPriceButton.setTextColor(Color.parseColor("#151515"));

            drivingPriceButton.setEnabled(true);
            drivingPriceButton.setTextColor(Color.parseColor("#151515"));

            timePriceButton.setEnabled(true);
            timePriceButton.setTextColor(Color.parseColor("#151515"));
        }else{
        	// Unchecked before the listener exists, so this does not write the flag.
        	checkboxCharge.setChecked(false);

            defaultPriceButton.setEnabled(false);
            defaultPriceButton.setTextColor(Color.parseColor("#aaaaaa"));

            drivingPriceButton.setEnabled(false);
            drivingPriceButton.setTextColor(Color.parseColor("#aaaaaa"));

            timePriceButton.setEnabled(false);
            timePriceButton.setTextColor(Color.parseColor("#aaaaaa"));
        }

        // Price buttons get click handlers only here. A box stored on is checked after this
        // listener is set (below), so it runs once.
        checkboxCharge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if(checked){
                	// The flag is committed synchronously before the buttons are enabled.
                	preferences = getSharedPreferences("use_setting_charge_preference", Context.MODE_PRIVATE);
                    editor = preferences.edit();
                    editor.putBoolean("is_use_setting_charge", true);
                    editor.commit();

                    defaultPriceButton.setEnabled(true);
                    defaultPriceButton.setTextColor(Color.parseColor("#151515"));

                    drivingPriceButton.setEnabled(true);
                    drivingPriceButton.setTextColor(Color.parseColor("#151515"));

                    timePriceButton.setEnabled(true);
                    timePriceButton.setTextColor(Color.parseColor("#151515"));

                    // Made anew on each check and set on all three buttons, replacing the previous
                    // listener; it dispatches on the view id.
                    View.OnClickListener clickListener=new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if(v.getId()==R.id.use_setting_default_price_btn){
                            	openChargePopup(1);
                            }else if(v.getId()==R.id.use_setting_driving_price_btn){
                            	openChargePopup(2);
                            }else if(v.getId()==R.id.use_setting_time_price_btn){
                            	openChargePopup(3);
                            }else{
                                return;
                            }
                        }
                    };
                    defaultPriceButton.setOnClickListener(clickListener);
                    drivingPriceButton.setOnClickListener(clickListener);
                    timePriceButton.setOnClickListener(clickListener);
                }else{
                	// Disabled buttons keep their click handler but receive no clicks.
                	preferences = getSharedPreferences("use_setting_charge_preference", Context.MODE_PRIVATE);
                    editor = preferences.edit();
                    editor.putBoolean("is_use_setting_charge", false);
                    editor.commit();

                    defaultPriceButton.setEnabled(false);
                    defaultPriceButton.setTextColor(Color.parseColor("#aaaaaa"));

                    drivingPriceButton.setEnabled(false);
                    drivingPriceButton.setTextColor(Color.parseColor("#aaaaaa"));

                    timePriceButton.setEnabled(false);
                    timePriceButton.setTextColor(Color.parseColor("#aaaaaa"));
                }

            }
        });
        checkboxCharge.setChecked(preferences.getBoolean("is_use_setting_charge",false));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }



}
