/*
 * Hosts the login flow's fragments in one container and keeps its own stack of shown fragments
 * alongside the FragmentManager back stack. initData shows the login fragment as the root. Later
 * screens arrive through the FragmentHost methods and are hidden, shown or swapped so that
 * popFragment can return to the previous one. When only the root is left, back exits the app
 * through the launcher.
 */
package com.belsavex.hdftemperature.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import com.belsavex.hdftemperature.R;
import com.belsavex.hdftemperature.application.ActivityLauncher;
import com.belsavex.hdftemperature.fragment.BaseFragment;
import com.belsavex.hdftemperature.fragment.LoginFragment;
import com.belsavex.hdftemperature.fragment.PersonalDetailFragment;

import java.util.Stack;

/**
 * 登录页
 *
 */

public class LoginActivity extends BaseActivity {

    /**
     * Mirrors the on-screen order, with the visible fragment on top. Every entry is a Fragment,
     * and any entry that can become the top again after a pop must be a BaseFragment, because
     * popFragment casts it.
     */
    private Stack fragmentStack = new Stack();
    private static final String TAG = LoginActivity.class.getSimpleName();

    @Override
    public void onNavigateBack() {
        popFragment();
    }


    /**
     * 显示页面。
     *
     * @param toFragment  将要显示的页面。
     * @param pane        页面放置的位置，通过R.id.xxx指定。
     * @param clearTop 为true时替换栈顶页面，且不加入回退栈。
     */
    private void showFragment(Fragment toFragment, int pane,
                              boolean clearTop) {
        if (toFragment == null) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();

        // fragmentStack里没有Fragment，且要显示的Fragment未添加到FragmentManager中
        if (fragmentStack.size() == 0 && !toFragment.isAdded()) {
            // The first fragment is added without a back-stack entry, so it becomes the root that
            // popFragment never removes.
            transaction.add(pane, toFragment).commit();
            // 当前的频幕添加到栈中
            fragmentStack.push(toFragment);

            Log.w(TAG, "FragmentStack size：" + fragmentStack.size());

            // fragmentStack里没有Fragment，且要显示的Fragment已添加到FragmentManager中
        } else if (fragmentStack.size() == 0 && toFragment.isAdded()) {
            Log.w(TAG, "Do nothing：" + fragmentStack.size());
        }
        // fragmentStack里有Fragment
        else {
            // 栈顶的Fragment
            Fragment currentFragment = (Fragment) fragmentStack.peek();
            if (currentFragment == toFragment) {
                // 显示的Fragment已经在界面上了
                Log.w(TAG, "The same Fragment ,do nothing ：" + fragmentStack.size());
            } else {
                // 要显示的Fragment已添加过，隐藏栈顶后直接显示
                if (toFragment.isAdded()) {
                    // Re-showing an already added fragment still pushes it, so the same instance
                    // can sit in the stack twice; clearTop has no effect in this branch.
                    transaction.hide(currentFragment).show(toFragment)
                            .addToBackStack(null).commit();

                } else {
                    // 替换栈顶页面，或隐藏栈顶页面后加入回退栈
                    if(clearTop){
                        // Example: with stack [Login, A], showFragmentWithBack(B, true) removes A
                        // and adds B without a back-stack entry, then pops A and pushes B, giving
                        // [Login, B].
                        transaction.remove(currentFragment)
                                .add(pane, toFragment).commit();
                        fragmentStack.pop();}
                    else {
                        // Recording the hide and the add lets popBackStack later re-show the
                        // hidden fragment.
                        transaction.hide(currentFragment)
                                .add(pane, toFragment).addToBackStack(null)
                                .commit();
                    }

                }
                // 把Fragment添加到Stack中
                fragmentStack.push(toFragment);

                Log.w(TAG, "FragmentStack size：" + fragmentStack.size());
            }
        }
    }

    private void popFragment() {
        if (fragmentStack.size() > 1) {
            // 栈内不止有一个Fragment,移除栈顶Fragment,显示前一个
            getFragmentManager().beginTransaction()
                    .remove((Fragment) fragmentStack.peek()).commit();
            fragmentStack.pop();
            ((BaseFragment)fragmentStack.peek()).onBack();
            // Undoes the last recorded transaction, which re-shows the fragment that was hidden
            // when the removed one was added.
            getFragmentManager().popBackStack();

            Log.w(TAG, "FragmentStack size：" + fragmentStack.size());


        } else {
            // 栈内只有一个Fragment,退出程序
            ActivityLauncher.getLauncher().exit(this);
        }
    }

    @Override
    protected void initData() {
        showFragment(new LoginFragment(), R.id.fragment_container, false);
    }

    @Override
    public void showFragment(Fragment fragment) {
        showFragment(fragment, R.id.fragment_container, false);
    }

    @Override
    public void showFragmentWithBack(Fragment fragment, boolean clearTop) {
        showFragment(fragment, R.id.fragment_container, clearTop);
    }


    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
    }

    @Override
    public void toggleMenu() {

    }


    @Override
    public void onBackPressed() {
        // PersonalDetailFragment handles the back key itself instead of being popped. This assumes
        // the stack is non-empty, which holds once initData has pushed the login fragment.
        if (fragmentStack.peek() instanceof PersonalDetailFragment) {
                ((PersonalDetailFragment) fragmentStack.peek()).onBackPressed();
            }
        else {
            popFragment();
        }

    }
}
