/*
 * Navigation contract that BaseFragment requires its host activity to implement, so fragments can
 * switch screens.
 */
package com.belsavex.ichoicetemp.callback;

import android.app.Fragment;

public interface FragmentNavigator {
    void replaceFragment(Fragment fragment);

    void replaceFragment(Fragment fragment, boolean clearTop);

    void toggleMenu();

    void goBack();

    void returnToMain();
}
