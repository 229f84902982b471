/*
 * Shows a one-field text entry screen whose heading and unit picker depend on an integer "mode"
 * extra, and returns the typed text and optional unit to the caller. Starting text and unit come
 * from saved state on recreation, or from intent extras on first creation. In speed mode, a
 * spinner offering MPH and KPH keeps mUnit updated as the user picks. OK returns "text" and, when
 * set, "unit". Cancel returns no data. onSaveInstanceState stores both values so they survive
 * recreation.
 */
package com.garmin.android.apps.gtu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A class to allow the user to enter custom text to send to a device.
 * 
 */
public class CustomTextActivity extends Activity implements View.OnClickListener {
    private static final String TAG = CustomTextActivity.class.getSimpleName();
    
    private TextView mHeader;


    private EditText mTextField;
    private Spinner mValues;
    
    private Button mOkButton;
    private Button mCancelButton;
    
    /**
     * The unit sent back with the result. It is seeded from saved state or the intent and changed
     * only by the spinner listener.
     */
    private String mUnit;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_text);
        
        mHeader = (TextView) findViewById(R.id.header);
        mTextField = (EditText) findViewById(R.id.field);
        mValues = (Spinner) findViewById(R.id.values);
        
        //Restore the state if it goes onSaveInstanceState().
        if (savedInstanceState != null) {
            mTextField.setText(savedInstanceState.getString("text"));
            mUnit = savedInstanceState.getString("unit");
        }else {
            // Intent extras are consulted only when there is no saved state, and an empty "text"
            // extra leaves the field as the layout defines it.
            String text = getIntent().getStringExtra("text");
            
            if (!TextUtils.isEmpty(text)) {
                mTextField.setText(text);
            }
            mUnit = getIntent().getStringExtra("unit");
        }
        
        // A missing extra gives 0, which is neither a name mode (103, 104) nor a message mode
        // (100, 101), so it falls into the speed branch with the unit spinner.
        int mode = getIntent().getIntExtra("mode", 0);
        
        if (mode == 103 || mode == 104) {
            mHeader.setText(getString(R.string.enter_name));
            
        }else if (mode != 100 && mode != 101) {           
            
            mValues.setVisibility(View.VISIBLE);
            mHeader.setText(getString(R.string.enter_speed));
            
            /*
             * Let the user pick the unit of the entered speed.
             */
            List<String> metricValues = new ArrayList<String>(2);
            metricValues.add("MPH");
            metricValues.add("KPH");

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, metricValues);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mValues.setAdapter(adapter);
            
            // An empty unit or "MPH" selects index 0. Any other string selects index 1 (KPH), so
            // an unexpected value such as "knots" shows as KPH.
            if (TextUtils.isEmpty(mUnit) || mUnit.equals("MPH"))
                mValues.setSelection(0);
            else 
                mValues.setSelection(1);
            
            mValues.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                /*
                 * Remember the unit the user has selected.
                 */
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                        int position, long id) {
                    // The label itself ("MPH" or "KPH") is stored, which is the form the result
                    // and saved state carry.
                    mUnit = (String) mValues.getItemAtPosition(position);
                                               
                }
                
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
        }else {
            mHeader.setText(getString(R.string.enter_message));
        }
        
        mOkButton = (Button) findViewById(R.id.ok);
        mOkButton.setOnClickListener(this);
        
        mCancelButton = (Button) findViewById(R.id.cancel);
        mCancelButton.setOnClickListener(this);        
    }
    
    @Override
    public void onClick(View v) {
        
        switch(v.getId()) {
            case R.id.ok:
                Intent i = new Intent();
                // The text is returned as typed, including when empty; there is no validation
                // here.
                i.putExtra("text", mTextField.getText().toString());
                
                // The unit is attached whenever one is set, including in name or message modes if
                // the intent supplied one.
                if (!TextUtils.isEmpty(mUnit)) {
                    i.putExtra("unit", mUnit);
                }
                setResult(RESULT_OK, i);
                finish();
                break;
                
            case R.id.cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
    
    /*
     * Save the entered text and unit so they survive a
     * configuration change.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("text", mTextField.getText().toString());
        // An empty unit is left out, so restoring yields null and the speed spinner falls back to
        // MPH.
        if (!TextUtils.isEmpty(mUnit)) {
            outState.putString("unit", mUnit);
        }
        super.onSaveInstanceState(outState);
    }
}
