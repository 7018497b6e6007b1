/*
 * Side menu that shows the current user's name and forwards taps to the hosting activity. Each
 * menu entry calls onDataReceived on the context with its own code and no data, so the host must
 * implement DataListener and decide what each code opens.
 */
package com.belsavex.ichoicetemp.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsavex.hdftemperature.R;
import com.belsavex.ichoicetemp.application.HdfApplication;
import com.belsavex.ichoicetemp.callback.DataListener;
import com.belsavex.ichoicetemp.entity.UserInfo;
import com.belsavex.util.StringUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 侧滑菜单：首页、历史记录、设置
 */
public class MenuFragment extends BaseFragment {

    @ViewInject(R.id.menu_tv_user)
    private TextView userText;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    protected void setupViews() {
        // Fills in the name as soon as the views exist; refresh is public, so the host can call it
        // again after the profile changes.
        refresh();
    }

    /**
     * 显示当前用户的昵称，没有昵称时显示邮箱
     */
    @Override
    public void refresh() {
        UserInfo user = HdfApplication.getInstance().getCurrentUser();
        // With no current user, the text keeps its layout value.
        if (user != null) {
            userText.setText(StringUtils.isEmpty(user.getNickName()) ? user.getEmail() : user.getNickName());
        }
    }

    @OnClick({R.id.menu_layout_home, R.id.menu_layout_history, R.id.menu_layout_setting})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_layout_home:
                ((DataListener) context).onDataReceived(0, null);
                break;
            case R.id.menu_layout_history:
                ((DataListener) context).onDataReceived(1, null);
                break;
            case R.id.menu_layout_setting:
                ((DataListener) context).onDataReceived(2, null);
                break;
            default:
                break;
        }
    }
}
