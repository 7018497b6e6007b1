/*
 * Shows a bundled HTML page about the company in a WebView, choosing the WebView's default zoom
 * from the screen density.
 */
package com.belsavex.ichoicetemp.fragment;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.belsavex.hdftemperature.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class CompanyInfoFragment extends BaseFragment {
    @ViewInject(R.id.actionbar_title)
    private TextView titleView;
    @ViewInject(R.id.webView)
    private WebView contentWebView;

    /**
     * Low density maps to CLOSE, medium to MEDIUM and high to FAR. Any other density, for example
     * 320 dpi, leaves the WebView's default zoom unchanged.
     */
    private void applyDensityZoom(WebSettings settings) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Needs an attached activity; setupViews calls this from onCreateView, when the activity
        // is present.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;
        if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_company_info, container, false);
    }

    @Override
    protected void setupViews() {
        titleView.setText(R.string.About_Us);
        applyDensityZoom(contentWebView.getSettings());
        contentWebView.loadUrl("file:///android_asset/AboutUs.html");
    }

    @Override
    @OnClick(R.id.actionbar_previous)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_previous:
                navigator.goBack();
                break;
            default:
                break;
        }
    }
}
