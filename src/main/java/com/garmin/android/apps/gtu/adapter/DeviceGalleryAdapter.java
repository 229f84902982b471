/*
 * Builds gallery rows for supported devices held by the ArrayAdapter base, filling content only
 * for entries of type GTU_10. Clicks on the link image and on the more-info button both go to the
 * one OnClickListener stored by setOnClickListener. Each click handler reads that field when the
 * click happens, so the listener can be set after the rows are built.
 */
package com.garmin.android.apps.gtu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmin.android.apps.gtu.DevicesGalleryActivity.SupportedDevice;
import com.garmin.android.apps.gtu.R;

import java.util.List;
import java.util.Locale;

/**
 * Adapter for listing devices in the gallery
 *
 */
public class DeviceGalleryAdapter extends ArrayAdapter<SupportedDevice> {

  /**
   * Callback that receives the clicked view. It is either the link image or the more-info button,
   * so the receiver can tell them apart by the view.
   */
  public interface OnClickListener {
      public void onClick(View view);
  }

  private OnClickListener mOnClickListener;

  public DeviceGalleryAdapter(Context context, int resource, List<SupportedDevice> list) {
    super(context, resource, list);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if(convertView == null) {
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.device_gallery_item, null);
    }

    SupportedDevice device = getItem(position);
    // Rows for other device types return the inflated or recycled view untouched.
    if (device.getDeviceType().equals(SupportedDevice.DeviceType.GTU_10)) {
        ImageView logo = (ImageView) convertView.findViewById(R.id.samplelogo);
        logo.setImageDrawable(device.getLogo());


        ImageView link = (ImageView) convertView.findViewById(R.id.linkimage);

        Locale locale = Locale.getDefault();

        // The link image and its click handler are set only when the default locale's country is
        // US; in every other country the image is hidden with GONE.
        if (locale.getCountry().equals("US")) {
            link.setImageDrawable(device.getLinkImage());
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; clicks made before one is set are ignored.
                    if (null != mOnClickListener) {
                        mOnClickListener.onClick(v);
                    }
                }
            });
        } else {
            link.setVisibility(View.GONE);
        }

        TextView description = (TextView) convertView.findViewById(R.id.description);
        description.setText(device.getDescription());

        Button info = (Button) convertView.findViewById(R.id.more_info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (null != mOnClickListener) {
                mOnClickListener.onClick(v);
            }
            }
        });
    }

    return convertView;
  }

  /**
   * Set a on click listener
   *
   * @param listener
   */
  public void setOnClickListener(OnClickListener listener) {
    // Replaces any earlier listener, and rows already shown pick up the new one on their next
    // click. Passing null makes later clicks do nothing.
    this.mOnClickListener = listener;
  }

}
