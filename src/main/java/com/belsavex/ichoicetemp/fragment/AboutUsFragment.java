/*
 * About screen that shows the app version and links to the company information page and the
 * disclaimer. Its back button pops the screen through the host's navigator.
 */
package com.belsavex.ichoicetemp.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsavex.hdftemperature.R;
import com.belsavex.ichoicetemp.application.AppManager;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AboutUsFragment extends BaseFragment {
    /**
     * Injected by ViewUtils.inject in BaseFragment.onCreateView, so it is null until the view is
     * built and is safe to use in setupViews.
     */
    @ViewInject(R.id.actionbar_title)
    private TextView titleView;
    @ViewInject(R.id.setting_tv_version)
    private TextView versionView;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_about_us, container, false);
    }

    @Override
    protected void setupViews() {
        titleView.setText(R.string.About_Us);
        // Joins the localized version label with the version name that AppManager reports for this
        // context.
        versionView.setText(getString(R.string.iChocie_Temp_Version) + AppManager.getInstance().getVersionName(context));
    }

    /**
     * The OnClick annotation registers this method for exactly the three listed ids during view
     * injection. An id that is added to the switch but not to this list never reaches the method.
     */
    @Override
    @OnClick({R.id.actionbar_previous, R.id.settings_layout_aboutus, R.id.settings_layout_disclaimer})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_previous:
                navigator.goBack();
                break;
            case R.id.settings_layout_aboutus:
                navigator.replaceFragment(new CompanyInfoFragment());
                break;
            case R.id.settings_layout_disclaimer:
                navigator.replaceFragment(new DisclaimFragment());
                break;
            default:
                break;
        }
    }
}
