/*
 * Shows a preference row with a radio button and makes all instances of this class act as one
 * single-choice group. They share two static fields: mSelectedKey holds the chosen key and
 * mCurrentChecked the button shown as checked. getView syncs each bound button with mSelectedKey
 * under mProtectFromCheckedChange. onCheckedChanged unchecks the previous button, then records the
 * new choice and passes its key to the change listener. The key and focus listeners move D-pad
 * focus between a row and its radio button.
 */
package com.garmin.android.apps.gtu.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.garmin.android.apps.gtu.R;

public class PowerOptionPreference extends Preference implements  CompoundButton.OnCheckedChangeListener, View.OnClickListener{

    private static final String TAG = "PowerOptionPreference" ;
    private boolean mProtectFromCheckedChange = false;
    private boolean mSelectable = true;
    private RadioButton mRadioButton = null;
    /**
     * Static, so one value is shared by every instance and selecting one row deselects the others.
     * Null means nothing is selected.
     */
    private static String mSelectedKey = null;
    /**
     * The button that onCheckedChanged unchecks when another is picked; it belongs to whichever
     * preference bound it last.
     */
    private static CompoundButton mCurrentChecked = null;

    public PowerOptionPreference(Context context) {
        super(context);
        init();
    }

    public PowerOptionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PowerOptionPreference(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }
    
    /**
     * When the radio button loses focus it becomes non-focusable again, so only a right press on
     * its row brings focus back to it.
     */
    final View.OnFocusChangeListener rbFocus = new View.OnFocusChangeListener(){
        
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus){
                v.setFocusable(false);                
            }
        }
    };
    
    /**
     * For the radio button itself, nothing is consumed on key-down and left drops its
     * focusability. On key-up all four arrows are consumed.
     */
    final View.OnKeyListener rbListener = new View.OnKeyListener(){
    
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean consume = false;
            
            if(KeyEvent.ACTION_UP != event.getAction()){
                switch (keyCode){
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_UP:
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    v.setFocusable(false);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                default:
                   return false;
                }
            }else{
                switch (keyCode){
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    consume = true;
                    break;
                default:
                    break;
                }
            }
            return consume;
        }
    };
    
    /**
     * For the row, right on key-down makes the radio button focusable and gives it focus, while
     * arrow key-ups are swallowed. Rows without a radio button are left alone.
     */
    final View.OnKeyListener ItemListener = new View.OnKeyListener(){
    
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean consume = false;
            
            View rb = v.findViewById(R.id.radiobutton);
            
            if(rb == null)
                return consume;
            
            if(KeyEvent.ACTION_UP != event.getAction()){
                switch (keyCode){
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    consume = false;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                {
                    rb.setFocusable(true);
                    rb.requestFocus();
                    consume = false;
                    break;
                }
                default:
                    break;
                }
            }else{
                switch (keyCode){
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    consume = true;
                    break;
                default:
                    break;
                }
            }
            
            if(consume)
                return true;
            else
                return false;
                
        }
    };
    
    @Override
    public View getView(View convertView, ViewGroup parent) {
        View view = super.getView(convertView, parent);

        // Runs each time the row is built. getKey() must be non-null here because equals is called
        // on it.
        View rb = view.findViewById(R.id.radiobutton);
        if(rb != null){
            if(rb instanceof RadioButton){
                mRadioButton = (RadioButton) rb;
                if(mSelectable){
                    mRadioButton.setVisibility(View.VISIBLE);
                    mRadioButton.setOnCheckedChangeListener(this);
                    // Example: with keys "eco" and "full" and mSelectedKey "full", binding "eco"
                    // gives false and leaves its button unchecked. Binding "full" gives true and
                    // makes its button mCurrentChecked.
                    boolean isChecked = getKey().equals(mSelectedKey);
                    if(isChecked){
                        mCurrentChecked = mRadioButton;
                        mSelectedKey = getKey();
                    }
                    // Keeps this programmatic check from running the selection logic and notifying
                    // the change listener.
                    mProtectFromCheckedChange = true;
                    mRadioButton.setChecked(isChecked);
                    mProtectFromCheckedChange = false;
                } else {
                    mRadioButton.setVisibility(View.GONE);
                }
            }
        }
        return view;
    }

    private void init() {
        setLayoutResource(R.layout.power_option_preference);
        
    }

    public boolean isChecked() {
        return getKey().equals(mSelectedKey);
    }

    /**
     * Records this key as the selection. If the bound button was unchecked, checking it runs
     * onCheckedChanged, which unchecks the old button and notifies the change listener.
     */
    public void setChecked() {
        mSelectedKey = getKey();
        if(mRadioButton != null){
            mRadioButton.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Logged for every change, including the ones getView makes under the guard.
        Log.i(TAG, "ID: " + getKey() + " :" + isChecked);
        if(!mProtectFromCheckedChange){
            if(isChecked){
                // Only one option in the group stays checked
                if(mCurrentChecked != null && mCurrentChecked != buttonView)
                    mCurrentChecked.setChecked(false);
                // Order matters: unchecking the old button runs its own onCheckedChanged with
                // false, which nulls both static fields. So the new values are stored only
                // afterwards, e.g. "eco" clears them and then "full" sets them.
                mCurrentChecked = buttonView;
                mSelectedKey = getKey();
                callChangeListener(mSelectedKey );
            } else {
                // Any uncheck that passes the guard clears the shared selection.
                mCurrentChecked = null;
                mSelectedKey = null;
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        if(v != null){
            Context cont = getContext();
        }
    }

    public void setSelectable(boolean selectable) {
        this.mSelectable = selectable;
    }

    public boolean getSelectable() {
        return mSelectable;
    }
}
