/*
 * Displays either a page URL or a raw HTML string in a WebView, with an optional window title, all
 * taken from the starting intent's extras. onCreate reads the extras and closes the screen if
 * neither URL nor HTML is given. onResume clears and reloads the view each time, preferring the
 * URL when both are present.
 */
package com.garmin.android.apps.gtu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

public class WebViewActivity extends Activity
{
    private static final String MIME_HTML = "text/html";
    private static final String ENCODING = "utf-8";
    /**
     * Used as both the base URL and the history URL for HTML content, so relative links in the
     * HTML resolve against it.
     */
    private static final String DEF_URL = "http://vendor.example";
    private static final String TAG = WebViewActivity.class.getSimpleName();
    private String mUrl;
    private String mHtml;
    private WebView mWebView; 
    
    /**
     * Public extra keys that callers put on the intent that starts this screen.
     */
    public static final String URL_EXTRA = "com.garmin.android.apps.URL";
    public static final String HTML_EXTRA = "com.garmin.android.apps.HTML";
    public static final String TITLE_EXTRA = "com.garmin.android.apps.TITLE";

    @Override
    public void onCreate(Bundle bundle) 
    {
        super.onCreate(bundle);

        setContentView(R.layout.webview);
        
        mWebView = (WebView) findViewById(R.id.webView);

        // Get all the state information we were started with
        Intent thisIntent = getIntent();
        mUrl = thisIntent.getStringExtra(URL_EXTRA);
        mHtml = thisIntent.getStringExtra(HTML_EXTRA);
        
        String title = thisIntent.getStringExtra(TITLE_EXTRA);
        if (title != null) 
        {
            setTitle(title);                    
        }
        
        // Nothing to show without a URL or HTML
        if (mUrl == null && mHtml == null ) 
        {
            Log.d(TAG, "No URL or HTML was passed.");
            finish();
        }
    }

    @Override
    public void onResume() 
    {
        super.onResume();
        // Clearing before loading avoids briefly showing the previous content, since the page
        // reloads on every resume.
        mWebView.clearView();
        if( mUrl != null )
        {
            mWebView.loadUrl(mUrl);
        }
        else if ( mHtml != null )
        {
            // The HTML string is loaded as UTF-8 text/html, with DEF_URL as its origin.
            mWebView.loadDataWithBaseURL(DEF_URL, mHtml, MIME_HTML, ENCODING, DEF_URL);
        }
    }
}
