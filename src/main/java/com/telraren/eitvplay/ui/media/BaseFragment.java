package com.telraren.eitvplay.ui.media;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvplay.EitvApplication;

import retrofit2.Call;

/**
 * Base of the app's fragments: keeps the root view and the request in progress, and gives the
 * instance and user that the screens show.
 */
public class BaseFragment extends Fragment {
    protected View rootView;
    /**
     * The request in progress, cancelled when the fragment is destroyed.
     */
    protected Call<?> currentRequest;
    private Instance instance;

    /**
     * The instance given to this fragment, else the app's.
     */
    public Instance getCurrentInstance() {
        return instance != null ? instance : EitvApplication.getCurrentInstance();
    }

    public User getCurrentUser() {
        return EitvApplication.getCurrentUser();
    }

    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    /**
     * Detaches a view from its listener and its parent, so that it holds nothing of this fragment.
     */
    protected void releaseView(View view) {
        if (view != null) {
            view.setOnClickListener(null);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    protected void clearChildFragments() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            transaction.remove(fragment);
        }
        // commit() runs later, and it throws if the fragment's state has already been saved.
        transaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (currentRequest != null) {
            // Only the last request stored here is cancelled; Retrofit reports a cancelled call to
            // onFailure.
            currentRequest.cancel();
        }
    }
}
