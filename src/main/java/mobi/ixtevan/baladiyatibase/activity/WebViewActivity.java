/*
 * Loads the URL from the 'url' extra in a JavaScript-enabled WebView and watches navigations for a
 * redirect target. A navigation URL may contain the single 'redirect_url' string, or, when
 * 'multiple_redirect' is true, any string from the array given instead. Such a URL is not loaded:
 * it is returned to the caller as 'result_url' with RESULT_OK, and the activity finishes.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.ui.FFTextView;

public class WebViewActivity extends BaseActivity {
    WebView webView;
    private FFTextView pageTitle;

    View backButton;

    private String pageUrl;
    private String redirectUrl = "";
    /**
     * Decides whether redirect_url is read as a string array or as a single string.
     */
    private boolean multipleRedirects = false;
    private String[] redirectUrls;

    @Override
    public void initDebugTools(Bundle savedInstanceState) {
        super.initDebugTools(savedInstanceState);
        pageUrl = getIntent().getStringExtra("url");
        multipleRedirects = getIntent().getBooleanExtra("multiple_redirect", false);
        if (multipleRedirects)
            redirectUrls = getIntent().getStringArrayExtra("redirect_url");
        else
            redirectUrl = getIntent().getStringExtra("redirect_url");
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        backButton = findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        pageTitle = (FFTextView) findViewById(R.id.page_title);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Both overloads are overridden because WebView calls the request-based one on newer
            // API levels and the string one on older ones; both apply the same check.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                boolean isOverriding;

                Uri url = request.getUrl();
                if (isRedirectUrl(url.toString())) {
                    finishWithResult(url.toString());
                    // Returning true stops the WebView from loading the redirect URL.
                    isOverriding = true;
                } else {
                    // Other URLs keep the default WebViewClient behaviour.
                    isOverriding = super.shouldOverrideUrlLoading(view, request);
                }

                return isOverriding;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isOverriding;

                if (isRedirectUrl(url)) {
                    finishWithResult(url);
                    isOverriding = true;
                } else {
                    isOverriding = super.shouldOverrideUrlLoading(view, url);
                }

                return isOverriding;
            }

        });
        webView.loadUrl(pageUrl);
    }

    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return R.layout.activity_web_view;
    }

    private void finishWithResult(String url) {
        Intent intent = new Intent();
        intent.putExtra("result_url", url);
        setResult(RESULT_OK, intent);
        finish();
    }

    private boolean isRedirectUrl(String url) {
        boolean isRedirect = false;

        if (multipleRedirects) {
            isRedirect = matchesAnyRedirect(url, redirectUrls);
        } else {
            isRedirect = matchesRedirectUrl(url, redirectUrl);
        }

        return isRedirect;
    }

    private boolean matchesAnyRedirect(String url, String... redirectUrls) {
        boolean isAny = false;

        // Stops at the first match; an empty array yields false.
        for (String redirectUrl : redirectUrls) {
            isAny = matchesRedirectUrl(url, redirectUrl);
            if (isAny)
                break;
        }

        return isAny;
    }

    private boolean matchesRedirectUrl(String url, String redirectUrl) {
        // Substring match: a redirect of '/done' matches '.../done?code=1'. Null or empty
        // redirects never match, so nothing is intercepted when redirect_url is absent.
        return (redirectUrl != null && redirectUrl.length() != 0) && url.contains(redirectUrl);
    }

}
