package com.torvatia.android.liveinpsa.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvatia.android.liveinpsa.R;

/**
 * Plays an "embeddedvideo" news: a WebView with JavaScript on that loads the video URL.
 */
public class YoutubeFragment extends Fragment {

    public static YoutubeFragment newInstance(String videoUrl) {
        Bundle args = new Bundle();
        args.putString("videoUrl", videoUrl);
        YoutubeFragment fragment = new YoutubeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = (WebView) inflater.inflate(R.layout.fragment_youtube, container, false);
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps the video page and its redirects inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("videoUrl"));
        return webView;
    }
}
