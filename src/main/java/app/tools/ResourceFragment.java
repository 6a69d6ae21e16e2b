/*
 * Shows the web page named by the "url" fragment argument in a WebView with JavaScript and pinch
 * zoom enabled. Any download link is handed to another app through an ACTION_VIEW intent.
 */
package app.tools;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

public class ResourceFragment extends Fragment {
    private View rootView;
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.v4_tool_resource, container, false);

        KeypadController.hideKeypad();

        // The fragment must be created with arguments holding "url"; without arguments
        // getArguments() returns null and this line throws.
        String url = getArguments().getString("url");

        webView = rootView.findViewById(R.id.resources_webview);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Setting a WebViewClient keeps link navigation inside this WebView instead of passing it
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());

        webView.loadUrl(url);

        // The download URL itself is opened, so the receiving app does the downloading.
        webView.setDownloadListener((url1, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url1));
            startActivity(i);
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
