/*
 * Shows a gallery of supported devices and opens web pages when parts of a gallery item are
 * tapped. The gallery's adapter is built once, in the first onResume that finds none attached,
 * from a list of SupportedDevice holders filled by chained setters. The activity registers itself
 * as the adapter's click listener, so onClick receives the tapped view and maps its id to a URL
 * opened with an ACTION_VIEW intent. onCreate must run first because it looks up the gallery view
 * that onResume relies on.
 */
package com.garmin.android.apps.gtu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Gallery;

import com.garmin.android.apps.gtu.adapter.DeviceGalleryAdapter;

import java.util.ArrayList;
import java.util.List;

public class DevicesGalleryActivity extends Activity implements
        DeviceGalleryAdapter.OnClickListener
{
    /**
     * Plain data holder for one gallery entry. Every setter returns the same instance so an entry
     * can be built in one chained expression. Fields stay null until they are set.
     */
    public static class SupportedDevice
    {
        public enum DeviceType
        {
            GTU_10, PND
        }

        private String     mDescription;
        /**
         * Despite its name this holds a Drawable, the image shown as the tappable link, which is
         * set through setLinkImage.
         */
        private Drawable   mWebLink;
        private Drawable   mLogo;
        private DeviceType mDeviceType;

        /**
         * @param logo
         *            the mLogo to set
         */
        public SupportedDevice setLogo(final Drawable logo)
        {
            this.mLogo = logo;
            return this;
        }

        /**
         * @return the mLogo
         */
        public Drawable getLogo()
        {
            return this.mLogo;
        }

        /**
         * @param webLink
         *            the mWebLink to set
         */
        public SupportedDevice setLinkImage(final Drawable webLink)
        {
            this.mWebLink = webLink;
            return this;
        }

        /**
         * @return the mWebLink
         */
        public Drawable getLinkImage()
        {
            return this.mWebLink;
        }

        /**
         * @param description
         *            the mDescription to set
         */
        public SupportedDevice setDescription(final String description)
        {
            this.mDescription = description;
            return this;
        }

        /**
         * @return the mDescription
         */
        public String getDescription()
        {
            return this.mDescription;
        }

        /**
         * @param deviceType
         *            the mDeviceType to set
         */
        public SupportedDevice setDeviceType(final DeviceType deviceType)
        {
            this.mDeviceType = deviceType;
            return this;
        }

        /**
         * @return the mDeviceType
         */
        public DeviceType getDeviceType()
        {
            return this.mDeviceType;
        }
    }

    /**
     * Opened when a view with id more_info is clicked. It is parsed into a Uri anew on each click.
     */
    private static final String GTU_MYGARMIN_LINK = "https://www.vendor.example/gtu10";
    private static final String GTU_YOUTUBE_LINK  =
                                                          "http://www.youtube.com/watch?v=R0uxbWCW46s";

    /**
     * Found in onCreate and read in onResume, so it is non-null whenever onResume checks its
     * adapter.
     */
    private Gallery             mGalleryView;

    /**
     * {@inheritDoc}
     * 
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle((String) getString(R.string.supported_devices));

        setContentView(R.layout.device_gallery_view);

        this.mGalleryView =
                            (Gallery) findViewById(R.id.devicegallery);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The adapter is created only when the gallery has none. Returning to the activity
        // therefore neither rebuilds the list nor reloads its drawables, as long as the view keeps
        // its adapter.
        if (this.mGalleryView.getAdapter() == null)
        {
            final DeviceGalleryAdapter adapter =
                                                 new DeviceGalleryAdapter(
                                                         this, -1,
                                                         getSupportedDeviceList());

            // Without this registration, taps inside gallery items would never reach onClick
            // below.
            adapter.setOnClickListener(this);
            this.mGalleryView.setAdapter(adapter);
        }
    }

    /**
     * @return the list of supported devices shown in the gallery
     */
    private List<SupportedDevice> getSupportedDeviceList()
    {
        // The list is rebuilt on each call and holds a single GTU_10 entry.
        final List<SupportedDevice> list =
                                           new ArrayList<SupportedDevice>();

        // add GTU
        final Drawable gtuWithQuarter =
                                        getResources()
                                                .getDrawable(
                                                        R.drawable.gtu_with_quarter);
        final Drawable gtuYoutubeVideo =
                                         getResources()
                                                 .getDrawable(
                                                         R.drawable.gtu_youtube_video);
        // This chain works only because each setter returns the instance it was called on.
        list.add(new SupportedDevice()
                .setDescription(getString(R.string.gtu_desc))
                .setLinkImage(gtuYoutubeVideo).setLogo(gtuWithQuarter)
                .setDeviceType(SupportedDevice.DeviceType.GTU_10));

        return list;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.garmin.android.apps.gtu.adapter.DeviceGalleryAdapter.OnClickListener
     * #onClick(android.view.View)
     */
    @Override
    public void onClick(final View view)
    {
        // Views with any id other than the two cases below fall through the switch and do nothing.
        final int viewId = view.getId();

        switch (viewId)
        {
            case R.id.more_info:
                // The Uri and Intent variables are declared in this case and reused in the next
                // one. All cases share the switch body's scope.
                Uri uriUrl = Uri.parse(GTU_MYGARMIN_LINK);
                Intent launchBrowser =
                                       new Intent(
                                               Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
                break;
            case R.id.linkimage:
                // This reassigns the variables declared under more_info. They are in scope here,
                // although their first assignment does not run on this path.
                uriUrl = Uri.parse(GTU_YOUTUBE_LINK);
                launchBrowser =
                                new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
                break;
        }
    }
}
