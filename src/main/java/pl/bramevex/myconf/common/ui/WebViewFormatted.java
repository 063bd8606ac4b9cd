/*
 * A WebView that takes an HTML string directly, with no base URL and UTF-8 as the encoding.
 */
package pl.bramevex.myconf.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewFormatted extends WebView {
    public WebViewFormatted(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(String html) {
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
