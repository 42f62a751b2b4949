/*
 * Shows a WebView that opens links inside itself through a plain WebViewClient and starts with its
 * cache emptied; this class loads no page itself.
 */
package com.raldedor.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raldedor.taxireader.R;

public class WebViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.layout_web_view_fragment, container, false);

        WebView fragment_web_view = (WebView) view.findViewById(R.id.fragment_web_view);
        // A WebViewClient with no overrides keeps link navigation inside this view instead of
        // handing it to another app.
        fragment_web_view.setWebViewClient(new WebViewClient());

        fragment_web_view.canGoBack();
        // Passing true also deletes cached files on disk, not only the in-memory cache.
        fragment_web_view.clearCache(true);

        return view;
    }
}
