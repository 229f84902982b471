/*
 * Shows a preference row with a toggle button and keeps its on/off state in mChecked. getView
 * copies that state into the layout's toggle each time the row is built. It uses
 * mProtectFromCheckedChange so the copy is not mistaken for a user change. User toggles reach
 * onCheckedChanged, which updates mChecked and passes the preference key to the change listener.
 * The key and focus listeners move D-pad focus between a row and a widget inside it.
 */
package com.garmin.android.apps.gtu.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.garmin.android.apps.gtu.R;

public class AlertNotificationPreference extends Preference implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {

    /**
     * Holds the state; the toggle only mirrors it while bound, so the state survives row rebuilds.
     */
    private boolean mChecked = false;
    private ToggleButton mToggleButton = null;
    /**
     * True only while getView pushes mChecked into the toggle, so onCheckedChanged ignores that
     * change.
     */
    private boolean mProtectFromCheckedChange = false;
    /**
     * When false, the next getView hides the toggle and does not attach this preference as its
     * listener.
     */
    private boolean mSelectable = true;

    public AlertNotificationPreference(Context context) {
        super(context);
        init();
    }

    public AlertNotificationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AlertNotificationPreference(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Once the widget loses focus it becomes non-focusable, so D-pad navigation skips it until a
     * right press on its row makes it focusable again.
     */
    final View.OnFocusChangeListener tbFocus = new View.OnFocusChangeListener(){

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus){
                v.setFocusable(false);
            }
        }
    };

    /**
     * For the widget itself, nothing is consumed on key-down and only left has an effect, dropping
     * focusability. On key-up all four arrows are consumed and other keys pass through.
     */
    final View.OnKeyListener tbListener = new View.OnKeyListener(){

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
     * For the whole row, it looks for a child with id radiobutton and does nothing without one.
     * Right on key-down hands focus to that child, and arrow key-ups are swallowed.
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
                    // Move focus onto the widget inside the item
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

        // Looked up on every build because the row view may be new or recycled, so mToggleButton
        // is the toggle bound most recently.
        View toggle = view.findViewById(R.id.togglebutton);
        if(toggle != null){
            if(toggle instanceof ToggleButton){
                mToggleButton = (ToggleButton) toggle;
                if(mSelectable){
                mToggleButton.setVisibility(View.VISIBLE);
                mToggleButton.setOnCheckedChangeListener(this);
                // Brackets setChecked so that the listener attached just above does not report a
                // value that came from mChecked.
                mProtectFromCheckedChange = true;
                mToggleButton.setChecked(mChecked);
                mProtectFromCheckedChange = false;
                } else {
                    mToggleButton.setVisibility(View.GONE);
                }
            }
        }
        return view;
    }

    private void init() {
        setLayoutResource(R.layout.alert_toggle_preference);
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * If a toggle is bound and its state changes, its listener runs onCheckedChanged, which also
     * notifies the change listener. With no toggle bound, only mChecked changes.
     */
    public void setChecked(boolean checked) {
        mChecked = checked;
        if(mToggleButton != null){
            mToggleButton.setChecked(checked);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The key, not the boolean, goes to callChangeListener, and its result is ignored, so a
        // listener returning false does not undo the toggle.
        if(!mProtectFromCheckedChange){
            setChecked(isChecked);
            callChangeListener(this.getKey());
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
