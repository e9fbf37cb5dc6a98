/*
 * Shows a web page in a WebView chosen by the int "type" extra. The page is the privacy policy or
 * terms URL from string resources, or a project file whose JSON in "documentData" is decoded and
 * its url wrapped in an embedded viewer URL. A progress dialog is shown at start and hidden when
 * the page finishes loading. The toolbar titles the policy and terms pages, and its back icon
 * finishes the activity.
 */
package com.zenneno.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenneno.app.common.ui.ProgressDialog;
import com.zenneno.app.firebaseModels.ProjectFile;
import com.zenneno.app.util.TypefaceUtil;
import com.google.gson.Gson;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;

public class DocumentViewerActivity extends AppCompatActivity implements DownloadFile.Listener {

    public static final String INTENT_KEY_DOCUMENT_DATA = "documentData";
    public static final String INTENT_KEY_DOCUMENT_URL = "docUrl";
    public static final String INTENT_KEY_TYPE = "type";
    /**
     * Values for the "type" extra; any other value, including the -1 default for a missing extra,
     * matches no branch and leaves url empty.
     */
    public static final int INTENT_TYPE_PRIVACY_POLICY = 1;
    public static final int INTENT_TYPE_TERMS = 2;
    public static final int INTENT_TYPE_DOCUMENT = 3;
    RemotePDFViewPager remotePDFViewPager;
    PDFPagerAdapter adapter;
    private Toolbar toolbar;
    private TextView title;
    private ImageButton backIcon;
    ProjectFile document;
    int type;
    WebView webview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_viewer);
        type = getIntent().getIntExtra(INTENT_KEY_TYPE, -1);
        ProgressDialog.show(getContext());

        // initToolbar reads type to pick the title, so type must be set before this call.
        initToolbar();
        String url="";
        if(type==INTENT_TYPE_PRIVACY_POLICY){
             url = getString(R.string.privacy_policy_url);
        } else if(type == INTENT_TYPE_TERMS){
            url = getString(R.string.terms_and_conditions_url);
        } else if(type == INTENT_TYPE_DOCUMENT){
            document = new Gson().fromJson(getIntent().getStringExtra(INTENT_KEY_DOCUMENT_DATA), ProjectFile.class);
            url = "https://docs.google.com/gview?embedded=true&url="+document.url;
        }
            webview = findViewById(R.id.document_webview);
            webview.getSettings().setJavaScriptEnabled(true);
            // onPageFinished is the only place the dialog shown above is hidden, so it stays up
            // until a page finishes.
            webview.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    ProgressDialog.hide(getContext());
                }
            });
            webview.loadUrl(url);
    }

    /**
     * Only the policy and terms types set a title; the document type keeps the layout's title
     * text.
     */
    private void initToolbar(){
        toolbar = (Toolbar) findViewById(R.id.document_viewer_toolbar);
        setSupportActionBar(toolbar);
        title = (TextView)toolbar.findViewById(R.id.title);
        TypefaceUtil.applyRobotoFont(title, this);
        backIcon = (ImageButton) toolbar.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if(type==INTENT_TYPE_PRIVACY_POLICY){
            title.setText("Privacy Policy");
        } else if(type == INTENT_TYPE_TERMS){
            title.setText("Terms and Conditions");
        }
    }
    /**
     * Download listener callbacks: success builds a PDFPagerAdapter for a fixed file name and
     * swaps the content view; failure only prints the stack trace; progress is ignored.
     */
    @Override
    public void onSuccess(String url, String destinationPath) {
        adapter = new PDFPagerAdapter(this, "AdobeXMLFormsSamples.pdf");
        this.setContentView(remotePDFViewPager);
    }

    @Override
    public void onFailure(Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onProgressUpdate(int progress, int total) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }
    /**
     * Returns the activity itself for the ProgressDialog calls above.
     */
    public Context getContext(){
    return this;
}
}
