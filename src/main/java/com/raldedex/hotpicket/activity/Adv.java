/*
 * Displays an advertisement page in a WebView, loading the URL from the advUrl extra, with a back
 * button that closes the screen.
 */
package com.raldedex.hotpicket.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;
import com.raldedex.hotpicket.R;

@Instrumented
public class Adv extends BaseActivity {

    ImageView mImgBackBtn;
    String advUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adv);
        WebView web_adv = (WebView)findViewById(R.id.web_adv);
        advUrl = getIntent().getStringExtra("advUrl");
        WebSettings webSettings =  web_adv.getSettings();
        // A single-column layout together with the wide viewport and overview mode fits the page
        // to the screen width, and JavaScript is enabled for the page's scripts.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);


        // web_adv is declared as a WebView, so the negated instanceof check is false whenever it
        // is non-null, and the page is loaded by WebviewInstrumentation.loadUrl.
        if(!(web_adv instanceof WebView)) {
            web_adv.loadUrl(advUrl);
        } else {
            // Load the page through the instrumentation hook
            WebviewInstrumentation.loadUrl(web_adv, advUrl);
        }

        initView();
        initData();

    }

    @Override
    protected void initView() {
        mImgBackBtn = (ImageView)findViewById(R.id.back_btn);
        mImgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initData() {

    }
}
