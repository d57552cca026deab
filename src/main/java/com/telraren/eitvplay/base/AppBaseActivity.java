package com.telraren.eitvplay.base;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.telraren.eitvcloudapi.model.instance.Instance;

import retrofit2.Call;

/**
 * Base of the app's activities: shows fragments and keeps the request in progress.
 */
public abstract class AppBaseActivity extends AppCompatActivity {
    /**
     * The request in progress, cancelled when the activity is destroyed.
     */
    protected Call<?> pendingCall;
    protected boolean downloadInProgress;

    public abstract void showFragment(Fragment fragment);

    public abstract void setNavigationVisible(boolean visible);

    /**
     * Called when the session cookies are cleared: the user is signed out.
     */
    public abstract void onCookiesCleanup();

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showErrorDialog(Instance instance, String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pendingCall != null) {
            pendingCall.cancel();
        }
    }
}
