/*
 * Shows a static introduction page by rendering an HTML string resource in a WebView, with a
 * toolbar that has an empty title and a hidden more icon.
 */
package com.zenneno.app;

import android.os.Bundle;
import android.webkit.WebView;

public class ProjectIntroductionActivity extends CrafterToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_introduction);

        String html = getString(R.string.fullpage_html);
        WebView webView = findViewById(R.id.webView);
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

        initToolbarWithMore();
        setToolbarTitle("");
        hideMoreIcon();


    }
}
