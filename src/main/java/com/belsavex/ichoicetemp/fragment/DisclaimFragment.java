/*
 * Shows the privacy-policy screen. createView inflates a layout with a title bar and a WebView,
 * and setupViews sets the title, matches the WebView's default zoom to the screen density and
 * loads a bundled HTML page. The back button returns through the navigator.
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

public class DisclaimFragment extends BaseFragment {

    @ViewInject(R.id.actionbar_title)
    private TextView titleView;

    @ViewInject(R.id.webView)
    private WebView webView;

    /**
     * Reads the display metrics of the host activity and maps low, medium and high density to
     * CLOSE, MEDIUM and FAR zoom. Any other density, such as 320 dpi, leaves the WebView's zoom
     * setting as it was. The fragment must be attached, because getActivity() is dereferenced.
     */
    private void applyDensityZoom(WebSettings webSettings){
        //根据屏幕兼容密度缩放
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        int densityDpi = dm.densityDpi;
        if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }  else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_disclaim, container, false);
    }

    @Override
    protected void setupViews() {
        titleView.setText(R.string.Privacy_Policy);
        // The zoom setting is applied before the page load is started.
        applyDensityZoom(webView.getSettings());
        webView.loadUrl("file:///android_asset/Disclaim.html");
    }

    @Override
    @OnClick(R.id.actionbar_previous)
    public void onClick(View view) {
        // The annotation binds only the back button, so the default branch is never reached from
        // these bindings.
        switch (view.getId()) {
            case R.id.actionbar_previous:
                navigator.goBack();
                break;

            default:
                break;
        }
    }
}
