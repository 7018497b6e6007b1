/*
 * Hosts the login flow as a stack of fragments in one container, starting with LoginFragment.
 * fragmentStack mirrors what the user sees, with the visible fragment on top. showFragment pushes
 * and popFragment pops, and each is paired with a FragmentManager transaction or back stack pop so
 * the two stay in step. Back pops one level and leaves the app through AppManager when only one
 * fragment remains; on PersonalDetailFragment it continues as a guest instead.
 */
package com.belsavex.ichoicetemp.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import com.belsavex.hdftemperature.R;
import com.belsavex.ichoicetemp.application.AppManager;
import com.belsavex.ichoicetemp.fragment.BaseFragment;
import com.belsavex.ichoicetemp.fragment.LoginFragment;
import com.belsavex.ichoicetemp.fragment.PersonalDetailFragment;

import java.util.Stack;

public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();
    // fragment栈
    private Stack<Fragment> fragmentStack = new Stack<Fragment>();

    @Override
    protected void initData() {
        Fragment initialfragment = new LoginFragment();
        showFragment(initialfragment, R.id.fragment_container, false);
    }

    @Override
    public void replaceFragment(Fragment fragment) {
        showFragment(fragment, R.id.fragment_container, false);
    }

    /**
     * @param fragment
     * @param clearTop 是否清空回退栈
     */
    @Override
    public void replaceFragment(Fragment fragment, boolean clearTop) {
        showFragment(fragment, R.id.fragment_container, clearTop);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
    }

    @Override
    public void toggleMenu() {

    }

    @Override
    public void goBack() {
        popFragment();
    }

    /**
     * 弹出fragment
     */
    private void popFragment() {
        // 栈中存在2个以上的Fragment
        if (fragmentStack.size() > 1) {
            // 移除栈顶
            getFragmentManager().beginTransaction().remove(fragmentStack.peek())
                    .commit();
            // Popped after the remove is queued, so peek now returns the fragment beneath, which
            // is refreshed before it shows again.
            fragmentStack.pop();
            // 显示上一层
            ((BaseFragment) fragmentStack.peek()).refresh();
            // Reverses the last back-stacked transaction, which shows the fragment that was hidden
            // below.
            getFragmentManager().popBackStack();
            Log.w(TAG, "FragmentStack size：" + fragmentStack.size());
        } else { // 只剩一个fragment时退出activity
            AppManager.getInstance().exitAppOnBackPress(this);
        }
    }

    private void showFragment(Fragment showFragment, int fragment_container, boolean clearTop) {
        if (showFragment == null) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        // 第一次启动时显示的fragment
        if (fragmentStack.size() == 0 && !showFragment.isAdded()) {
                // The first screen is added without a back stack entry, so the FragmentManager
                // never pops it.
                transaction.add(fragment_container, showFragment).commit();
                fragmentStack.push(showFragment);
                Log.w(TAG, "FragmentStack size：" + fragmentStack.size());
        } else if (fragmentStack.size() == 0 && showFragment.isAdded()) {
            // 不操作
            Log.w(TAG, "Do nothing：" + fragmentStack.size());
            return;
        } else { // 其他
            Fragment topFragment = fragmentStack.peek();
            // Asking for the fragment already on top changes nothing and pushes nothing.
            if (topFragment == showFragment) {
                Log.w(TAG, "The same Fragment ,do nothing ：" + fragmentStack.size());
            } else {
                // 已添加过要显示的fragment
                if (showFragment.isAdded()) {
                    // An already added fragment is brought back by hiding the top; it is still
                    // pushed below, so it can appear twice in fragmentStack.
                    transaction.hide(topFragment).show(showFragment).addToBackStack(null).commit();
                } else { // 没添加要显示的fragment
                    if (clearTop) { // 清空栈顶的fragment
                        // clearTop replaces the top in place: it is removed and popped with no
                        // back stack entry, so with the push below the stack size stays the same,
                        // e.g. 2 stays 2.
                        transaction.remove(topFragment)
                                .add(fragment_container, showFragment).commit();
                        fragmentStack.pop();
                    } else { // 不清空栈顶的fragment
                        transaction.hide(topFragment)
                                .add(fragment_container, showFragment).addToBackStack(null)
                                .commit();
                    }
                }
                fragmentStack.push(showFragment);
                Log.w(TAG, "FragmentStack size：" + fragmentStack.size());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // PersonalDetailFragment handles Back itself through loginAsGuest rather than being
        // popped.
        if (fragmentStack.peek() instanceof PersonalDetailFragment) {
            ((PersonalDetailFragment) fragmentStack.peek()).loginAsGuest();
        } else
            popFragment();
    }
}
