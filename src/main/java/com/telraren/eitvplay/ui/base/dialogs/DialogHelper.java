/*
 * Static shortcuts that build an AppCompat AlertDialog from the given context and show it at once.
 * OK, Accept and the input dialog's OK run their callbacks, and Cancel and Reject in confirmations
 * and terms run theirs. Plain messages close with OK only. None of the methods returns the dialog,
 * so callers learn the outcome only through the callbacks.
 */
package com.telraren.eitvplay.ui.base.dialogs;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.powernet.R;

/** The app's dialogs: messages, confirmations, a typed answer and the terms to accept. */
public class DialogHelper {

    public static void showMessage(Context context, Instance instance, String message) {
        showAlert(context, instance, "", message);
    }

    public static void showAlert(Context context, Instance instance, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showConfirmation(Context context, Instance instance, String title, String message,
                                        Runnable onConfirm, Runnable onCancel, boolean cancelable, boolean showCancel) {
        // With cancelable false, back and outside touches do not close the dialog; with showCancel
        // also false, OK is then the only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onConfirm.run());
        // Without the Cancel button, onCancel is never run and may be null.
        if (showCancel) {
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> onCancel.run());
        }
        builder.show();
    }

    public static void showInputDialog(Context context, Instance instance, String title, String message, String hint,
                                       int inputType, InputCallback callback) {
        EditText input = new EditText(context);
        // Giving the field an id lets the framework save and restore the typed text when the view
        // is recreated.
        input.setId(android.R.id.edit);
        input.setHint(hint);
        input.setInputType(inputType);
        // The text is read when OK is pressed, so the callback gets it as it stands then; Cancel
        // runs nothing.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onInput(input.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    public static void showTerms(Context context, Instance instance, Runnable onAccept, Runnable onReject) {
        // Closing this dialog with back runs neither onAccept nor onReject, since it stays
        // cancelable.
        new AlertDialog.Builder(context).setTitle(R.string.terms_title).setMessage(R.string.terms_text)
                .setPositiveButton(R.string.accept, (dialog, which) -> onAccept.run())
                .setNegativeButton(R.string.reject, (dialog, which) -> onReject.run()).show();
    }
}
