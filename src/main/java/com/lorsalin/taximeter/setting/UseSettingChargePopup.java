/*
 * Shows a popup that edits one of three stored charges, chosen by the "type" extra: 2 for driving,
 * 3 for time, and any other value for the default charge. onCreate picks the labels and the
 * preference key for that type, splits the stored "a/b" string and fills the price and unit boxes.
 * It falls back to a built-in string when the key is absent. OK runs saveCharge, which parses both
 * boxes as integers and writes them back to the same key in the same order, while Cancel just
 * closes.
 */
package com.lorsalin.taximeter.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsalin.taximeter.R;

public class UseSettingChargePopup extends Activity {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    
    /**
     * Set once in onCreate from the intent; saveCharge relies on it to choose the key and the
     * field order.
     */
    private int chargeType;
    
    private TextView priceTitleText;
    private TextView unitTitleText;
    private TextView unitText;
    
    private EditText priceEdit;
    private EditText unitEdit;
    
    private void saveCharge(){
    	String priceString,unitString;

    	String chargePreferencesKey;
        String chargePreferencesValue;
    	// Both boxes must parse as int. Empty text, decimals or values past the int range raise an
    	// exception, show a toast and leave the popup open with nothing saved. Parsing and then
    	// reformatting normalises the input, so "007" is stored as "7".
    	try {
			int price = Integer.parseInt(priceEdit.getText().toString());
			int unit = Integer.parseInt(unitEdit.getText().toString());
			priceString = String.valueOf(price);
			unitString = String.valueOf(unit);
		} catch (Exception e) {
			Toast.makeText(this, R.string.use_setting_invalid_value, Toast.LENGTH_SHORT).show();
			return;
		}
    	
    	// Types 2 and 3 store the unit before the price, while the default type stores the price
    	// before the unit; onCreate reads each key in the same order. Example: type 2 with price
    	// 100 and unit 146 stores "146/100".
    	switch (chargeType) {
		case 2:
			chargePreferencesKey = "use_setting_charge_driving";
			chargePreferencesValue = unitString+"/"+priceString;
			break;
		case 3:
			chargePreferencesKey = "use_setting_charge_time";
			chargePreferencesValue = unitString+"/"+priceString;
			break;
		default:
			chargePreferencesKey = "use_setting_charge_default";
            chargePreferencesValue = priceString+"/"+unitString;
			break;
		}
    	
    	preferences = getSharedPreferences("use_setting_charge_preference", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString(chargePreferencesKey, chargePreferencesValue);
        editor.commit();
        // Reached only on the valid path; invalid input returned above with the popup still open.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0;
        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.popup_use_setting_charge);

        // A missing extra gives 1, which falls to the default case below.
        chargeType = getIntent().getIntExtra("type", 1);

        priceTitleText = (TextView)findViewById(R.id.price_title_text);
        priceEdit = (EditText)findViewById(R.id.price_edit);
        unitTitleText = (TextView)findViewById(R.id.unit_title_text);
        unitEdit = ((EditText)findViewById(R.id.unit_edit));
        unitText = ((TextView)findViewById(R.id.unit_text));
        
        View okButton = findViewById(R.id.btn_use_setting_charge_confirm);
        okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCharge();
			}
		});
        
        View cancelButton = findViewById(R.id.btn_use_setting_charge_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        int priceTitle,unitTitle,unitTextValue;
        String unit,price;
        String[] charge;
        String defaultValue;
        preferences = getSharedPreferences("use_setting_charge_preference", Context.MODE_PRIVATE);
        switch (chargeType) {
		case 2:
			priceTitle = R.string.use_setting_unit_price;
			unitTitle = R.string.use_setting_unit_criteria;
			unitTextValue = R.string.use_setting_unit_meter;
			
			// Read as unit "146" and price "100", because driving and time values put the unit
			// first.
			defaultValue = "146/100";
			// Each value written by saveCharge holds exactly one '/', so the split yields two
			// parts.
			charge = preferences.getString("use_setting_charge_driving", defaultValue).split("/");
			price = charge[1];
			unit = charge[0];
			break;
		case 3:
			priceTitle = R.string.use_setting_unit_price;
			unitTitle = R.string.use_setting_unit_criteria;
			unitTextValue = R.string.word_second;
			
			defaultValue = "35/100";
			charge = preferences.getString("use_setting_charge_time", defaultValue).split("/");
			price = charge[1];
			unit = charge[0];
			break;
		default:
			priceTitle = R.string.use_setting_apply_price;
			unitTitle = R.string.use_setting_apply_criteria;
			unitTextValue = R.string.use_setting_unit_meter;
			
			// Default values put the price first: price "2800", unit "2000".
			defaultValue = "2800/2000";
			charge = preferences.getString("use_setting_charge_default", defaultValue).split("/");
			price = charge[0];
			unit = charge[1];
			break;
		}
        
        priceTitleText.setText(priceTitle);
        unitTitleText.setText(unitTitle);
        unitText.setText(unitTextValue);
        priceEdit.setText(price);
        unitEdit.setText(unit);
    }


}
