/*
 * Shows terms-and-conditions HTML, passed in as an argument, in a WebView with a back button.
 * getInstance puts the string into the arguments bundle and setupViews reads it back, so the
 * fragment must be created through getInstance.
 */
package com.belrinix.membership.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrinix.membership.R;
import com.belrinix.membership.Theme;

public class TermsAndConditionsFragment extends BaseFragment {

    public static final String KEY_TNC = "key_tnc";

    public static TermsAndConditionsFragment getInstance(String tncHtmlStr) {
        Bundle args = new Bundle();
        args.putString(TermsAndConditionsFragment.KEY_TNC, tncHtmlStr);
        TermsAndConditionsFragment tncFragment = new TermsAndConditionsFragment();
        tncFragment.setArguments(args);
        return tncFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tnc, container, false);
        view.setBackgroundColor(Theme.getInstance().HEADER_BG);
        setupViews(view);
        return view;
    }

    private void setupViews(View v) {
        v.findViewById(R.id.btn_back).setOnClickListener(this);
        WebView webview = (WebView) v.findViewById(R.id.webview);
        // A plain WebViewClient keeps tapped links loading inside this WebView rather than handing
        // them to another app.
        webview.setWebViewClient(new WebViewClient());

        String tncHtmlStr = getArguments().getString(KEY_TNC);
        // Null or empty terms leave the WebView blank.
        if (!TextUtils.isEmpty(tncHtmlStr)) {
            // loadData treats its text as URL-encoded, so '%' is escaped first and '#' second; in
            // the reverse order the '%' in '%23' would be escaped again. Example: '50% #1' becomes
            // '50%25 %231'.
            webview.loadData(tncHtmlStr.replace("%", "%25").replace("#", "%23"), "text/html", "utf-8");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            // Back is the only click this screen handles.
            onBackBtnClick();
        }
    }
}
