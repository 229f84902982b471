/*
 * Shows a status row with a signal icon, a title and a summary. The setters store these values and
 * onBindView writes them into the layout's views each time the row is bound.
 */
package com.garmin.android.apps.gtu.preference;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmin.android.apps.gtu.R;

public class SignalStatusPreference extends Preference
{

    private String mTitleText; // The title text
    private String mSummaryText; // The summary text
    private int mSignalIconResource; // The resource of signal icon

    /**
     * The shorter constructors chain to the three-argument one, so the layout is always set.
     */
    public SignalStatusPreference(Context context)
    {
        this(context, null);
    }

    public SignalStatusPreference(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SignalStatusPreference(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);

        setLayoutResource(R.layout.signal_status);
    }

    @Override
    protected void onBindView(View view)
    {
        // The base binding runs first and the stored values are then applied over it.
        super.onBindView(view);

        ImageView signalIcon = (ImageView)view.findViewById(R.id.signal_icon);
        setIcon(signalIcon);

        TextView title = (TextView)view.findViewById(R.id.title);
        setPreferenceTitle(title);

        TextView summary = (TextView)view.findViewById(R.id.summary);
        setPreferenceSummary(summary);
    }

    private void setIcon(ImageView image)
    {
        // Zero means no icon was set, so the view keeps whatever it already shows.
        if (image != null && mSignalIconResource != 0)
        {
            image.setImageResource(mSignalIconResource);
        }
    }

    private void setPreferenceTitle(TextView titleView)
    {
        // Null or empty text keeps the view's current text, which may be the title from the base
        // binding.
        if (titleView != null && !TextUtils.isEmpty(mTitleText))
        {
            titleView.setText(mTitleText);
        }
    }

    private void setPreferenceSummary(TextView summaryView)
    {
        if (summaryView != null && !TextUtils.isEmpty(mSummaryText))
        {
            summaryView.setText(mSummaryText);
        }
    }

    /* Setters */
    public void setIconResource(int resId)
    {
        // Only stored; the value reaches the screen the next time the row is bound.
        mSignalIconResource = resId;
    }

    public void setTitleText(String title)
    {
        mTitleText = title;
    }

    public void setSummaryText(String summary)
    {
        mSummaryText = summary;
    }
}
