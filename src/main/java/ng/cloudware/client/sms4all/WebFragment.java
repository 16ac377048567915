/*
 * Shows a web page in a WebView, taking the URL from ExtraUrl and the action bar title from
 * EXTRA_TITLE in the fragment arguments. A WebChromeClient moves a progress bar as the page loads.
 */
package ng.cloudware.client.sms4all;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import ng.cloudware.client.sms4all.util.Constants;

public class WebFragment extends Fragment {
    private WebView mWebView;
    private ProgressBar mProgress;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_web, container, false);
        mProgress = (ProgressBar) v.findViewById(R.id.progress_progress);
        mWebView = (WebView) v.findViewById(R.id.webview);
        // SINGLE_COLUMN asks the WebView to lay out page content in one column.
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                mProgress.setProgress(progress);
                // The bar is hidden once progress reaches 100 and shown again when a later load
                // reports less.
                if (progress >= 100)
                    mProgress.setVisibility(View.GONE);
                else
                    mProgress.setVisibility(View.VISIBLE);
            }
        });

        // The fragment must be created with arguments; the URL and title come only from them.
        Bundle bundle = getArguments();
        final String url = bundle.getString(Constants.KEY.ExtraUrl);
        final String title = bundle.getString(Intent.EXTRA_TITLE);

        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(title);
        
        mWebView.loadUrl(url);

        return v;
    }
}
