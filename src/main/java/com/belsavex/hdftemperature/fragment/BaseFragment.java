/*
 * The common base for the app's screens. onAttach keeps the host activity as both context and
 * FragmentHost, onCreate makes an HttpUtils and a saripaar Validator, and onCreateView builds the
 * view once. Subclasses supply only createView and setupViews, and override onClick for the ids
 * they bind. Validation failures are shown as a toast by default.
 */
package com.belsavex.hdftemperature.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belsavex.hdftemperature.callback.FragmentHost;
import com.belsavex.util.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, Validator.ValidationListener {

    protected Context context;
    protected View rootView;
    protected FragmentHost listener;
    protected HttpUtils httpUtils;
	protected Validator validator;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // Kept so subclasses can use a Context without calling getActivity, which can return null
        // after detach.
        context = activity;
        try {
            listener = (FragmentHost) activity;
        } catch (ClassCastException e) {
            // Fails fast at attach time if the host activity does not implement FragmentHost, so
            // listener is non-null in every later callback.
            throw new ClassCastException(activity.toString() + " must implement FragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        httpUtils = new HttpUtils();
        validator = new Validator(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built only once per fragment instance. When the fragment returns from the
        // back stack, the cached view is reused and setupViews does not run again, so screen state
        // set there is not refreshed.
        if (rootView == null) {
            rootView = createView(inflater, container);
            // Injection must happen after inflation and before setupViews, because setupViews
            // reads the @ViewInject fields.
            ViewUtils.inject(this, rootView);
            setupViews();
            validator.setValidationListener(this);
        }
        return rootView;
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

    protected abstract void setupViews();

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onValidationSucceeded() {
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {

        // Shows the failing rule's message. Subclasses override onValidationSucceeded to act on
        // valid input.
        ToastUtils.show(context, failedRule.getFailureMessage());
    }

    public void onBack() {
    }
}
