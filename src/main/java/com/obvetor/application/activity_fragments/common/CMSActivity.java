package com.obvetor.application.activity_fragments.common;

import android.os.Bundle;
import android.webkit.WebView;

import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.base.BaseActivity;
import com.obvetor.application.constants.URLS;

/**
 * Shows one content page of the server (FAQ, About, terms, privacy policy), named by the extra
 * "slug".
 */
public class CMSActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cms);
        ((WebView) findViewById(R.id.webView)).loadUrl(URLS.CONTENT_URL() + getIntent().getStringExtra("slug"));
    }
}
