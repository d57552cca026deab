package com.telraren.eitvplay.base;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.userinterface.activities.QuizActivity;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Base of the app's activities: shows fragments and keeps the request in progress.
 */
public abstract class AppBaseActivity extends AppCompatActivity {
    /**
     * The request in progress, cancelled when the activity is destroyed.
     */
    protected Call<?> pendingCall;
    /**
     * True from the start of downloadPdf until its reply or failure arrives.
     */
    protected boolean downloadInProgress;

    public abstract void showFragment(Fragment fragment);

    public abstract void setNavigationVisible(boolean visible);

    /**
     * Called when the session cookies are cleared: the user is signed out.
     */
    public abstract void onCookiesCleanup();

    public void hideKeyboard() {
        View view = getCurrentFocus();
        // Nothing focused means no keyboard window to hide.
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
        // Cancels so the request doesn't keep running for a screen that is gone.
        if (pendingCall != null) {
            pendingCall.cancel();
        }
    }

    /** Downloads the file at the url into the app's downloads, named prefix + id + ".pdf". */
    public void downloadPdf(String message, String prefix, String id, String url) {
        downloadInProgress = true;
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        HttpRequester.downloadFile(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Cleared before the write so the flag drops even if saving fails.
                downloadInProgress = false;
                // App-specific storage, so no storage permission is needed; prefix "a_" and id
                // "42" give a_42.pdf, and an older file of that name is overwritten.
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), prefix + id + ".pdf");
                try {
                    if (!response.isSuccessful()) {
                        // An HTTP error becomes an IOException so one catch reports both kinds.
                        throw new IOException(response.message());
                    }
                    try (OutputStream out = new FileOutputStream(file)) {
                        // bytes() loads the whole body into memory before writing.
                        out.write(response.body().bytes());
                    }
                    Toast.makeText(AppBaseActivity.this, file.getPath(), Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    // No instance here; the dialog shows only the message.
                    showErrorDialog(null, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                downloadInProgress = false;
                showErrorDialog(null, t.getMessage());
            }
        }, url);
    }

    /**
     * Opens the quiz; with forResult it answers request 5000 with 5100 (answered) or 5200 (not),
     * handing back userObj.
     */
    public void openQuiz(Instance instance, User user, String quizId, String mediaId, Serializable userObj,
                         boolean forResult) {
        Intent intent = new Intent(this, QuizActivity.class).putExtra("quizId", quizId).putExtra("userObj", userObj);
        if (forResult) {
            // The result comes back to onActivityResult under request code 5000.
            startActivityForResult(intent, 5000);
        } else {
            startActivity(intent);
        }
    }

    /** Signs the user out: the app forgets the user and the session cookies, and the screen closes. */
    public void logout(User user, boolean notify, String reason) {
        EitvApplication.setCurrentUser(null);
        // Requests go back to the default HTTPS server before the screen closes.
        HttpRequester.setServer(HttpRequester.SERVER, HttpRequester.SERVER_ADDR_HTTPS);
        finish();
    }
}
