/*
 * Shared lifecycle for the app's screens. onAttach keeps the activity as context and navigator,
 * onCreate makes an HttpUtils and a form Validator, and onCreateView builds the view once.
 * Building runs subclass createView, then injects annotated fields and click handlers, then runs
 * setupViews, then registers this as the validation listener. Subclasses supply createView and
 * setupViews and override the empty onClick.
 */
package com.belsavex.ichoicetemp.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belsavex.ichoicetemp.callback.FragmentNavigator;
import com.belsavex.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;

public abstract class BaseFragment extends Fragment implements
        View.OnClickListener,
        Validator.ValidationListener {

    protected View rootView;
    protected HttpUtils httpUtils;
    protected Context context;
    protected Validator validator;
    protected FragmentNavigator navigator;

    /**
     * Empty hook that subclasses may override to reload their content.
     */
    public void refresh() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // A host that does not implement FragmentNavigator fails right at attach, with a message
        // naming the activity, rather than later on the first navigation.
        try {
            navigator = (FragmentNavigator) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentNavigator");
        }
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

    protected abstract void setupViews();

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpUtils = new HttpUtils();
        // Built for this fragment in onCreate, but its listener is only set once the view exists.
        validator = new Validator(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused when the fragment comes back
        if (rootView == null) {
            // Because rootView is kept, setupViews runs once per fragment instance; returning to
            // the screen reuses the old views without re-running setup.
            rootView = createView(inflater, container);
            // Injection must come before setupViews, since every subclass's setupViews reads
            // injected fields.
            ViewUtils.inject(this, rootView);
            setupViews();
            validator.setValidationListener(this);
        }
        return rootView;
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        // A failed rule's own message is shown as a toast.
        ToastUtil.show(context, failedRule.getFailureMessage());
    }

    @Override
    public void onValidationSucceeded() {

    }
}
