package com.belsavex.ichoicetemp.callback;

import android.app.Fragment;

public interface FragmentNavigator {
    void replaceFragment(Fragment fragment);

    void replaceFragment(Fragment fragment, boolean addToStack);

    void openMainScreen();

    void goBack();

    void returnToMain();
}
