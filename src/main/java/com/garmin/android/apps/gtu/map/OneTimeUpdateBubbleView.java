/*
 * A map bubble that inflates its own layout and shows a device icon, nickname, destination,
 * arrival time and mode. Each constructor calls inflateView, which looks up the child views that
 * every setter and getter uses.
 */
package com.garmin.android.apps.gtu.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmin.android.apps.gtu.R;

/**
 * Custom bubble view to display one time update information
 */
public class OneTimeUpdateBubbleView extends RelativeLayout
{
    private ImageView mDeviceIcon;
    private TextView mNickname;
    private TextView mDestination;
    private TextView mArrivalTime;
    private TextView mMode;

    public OneTimeUpdateBubbleView(Context context) 
    {
        super(context);
        inflateView(context);
    }

    public OneTimeUpdateBubbleView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        inflateView(context);
    }

    public OneTimeUpdateBubbleView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        inflateView(context);
    }

    private void inflateView(Context context)
    {
        // The layout is inflated straight into this view, since attachToRoot is true, so
        // findViewById below finds its children.
        LayoutInflater.from(context).inflate(R.layout.one_time_update_bubble, this, true);
        setBackgroundResource(R.drawable.map_bubble);

        mDeviceIcon = (ImageView) findViewById(R.id.icon);
        mNickname = (TextView) findViewById(R.id.nickname);
        mDestination = (TextView) findViewById(R.id.destination);
        mArrivalTime = (TextView) findViewById(R.id.arrivaltime);
        mMode = (TextView) findViewById(R.id.mode);
     }

    public void setDeviceIcon(Drawable icon)
    {
        // A null icon leaves the current image in place.
        if(icon != null) {
            mDeviceIcon.setImageDrawable(icon);
        }
    }

    public Drawable getDeviceIcon()
    {
        return mDeviceIcon.getDrawable();
    }


    public void setDeviceName(String nickname)
    {
        // A null or empty value is ignored, so the old text and visibility stay. The setters only
        // make a view visible and never hide it.
        if(!TextUtils.isEmpty(nickname))
        {
            mNickname.setText(nickname);
            mNickname.setVisibility(View.VISIBLE);
        }

    }

    public String getDeviceNickName() 
    {
        // Returns whatever the view shows, which is the layout's own text if no value has been
        // set.
        return mNickname.getText().toString();
    }


    public void setDestination(String destination)
    {
        if(!TextUtils.isEmpty(destination))
        {
            mDestination.setText(destination);
            mDestination.setVisibility(View.VISIBLE);
        }

    }

    public String getDestination()
    {
        return mDestination.getText().toString();
    }


    public void setEstimatedArrivalTime(String time)
    {
        if(!TextUtils.isEmpty(time))
        {
            mArrivalTime.setText(time);
            mArrivalTime.setVisibility(View.VISIBLE);
        }

    }

    public String getEstimatedArrivalTime()
    {
    	return mArrivalTime.getText().toString();
    }
    

    public void setMode(String mode)
    {
        if(!TextUtils.isEmpty(mode))
        {
            mMode.setText(mode);
            mMode.setVisibility(View.VISIBLE);
        }

    }

    public String getMode()
    {
        return mMode.getText().toString();
    }
}
