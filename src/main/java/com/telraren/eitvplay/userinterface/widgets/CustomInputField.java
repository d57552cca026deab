package com.telraren.eitvplay.userinterface.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.util.AppConfig;

/** A text field of the payment forms; errors, the server's included, are shown on it. */
public class CustomInputField extends AppCompatEditText {

    public CustomInputField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String value() {
        // The value is trimmed, so a field holding only spaces counts as empty.
        return getText().toString().trim();
    }

    public String digits() {
        // Keeps only the digits: "(11) 98765-4321" gives "11987654321".
        return value().replaceAll("\\D", "");
    }

    /** Sets the error when the value is not ok, and tells whether it is. */
    boolean check(boolean ok, int message) {
        // When the value is ok, this also clears any earlier error, including one set from the
        // server's answer.
        setError(ok ? null : getContext().getString(message));
        return ok;
    }

    /** Empties the fields under the view, but those locked to a value. */
    static void clearAll(View view) {
        // Disabled fields keep both their text and their error; groups are searched all the way
        // down.
        if (view instanceof CustomInputField && view.isEnabled()) {
            ((CustomInputField) view).setText("");
            ((CustomInputField) view).setError(null);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clearAll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Gives the views under the view the instance's colours. */
    static void applyTheme(View view, Instance instance) {
        // The order matters: CompoundButton is a Button and Button is a TextView, so the narrowest
        // type must be checked first. Input fields are TextViews too and get the text colour.
        // Views of other kinds are left as they are.
        if (view instanceof CompoundButton) {
            AppConfig.styleCheckBox((CompoundButton) view, instance);
        } else if (view instanceof Button) {
            AppConfig.stylePrimaryButton((Button) view, instance);
        } else if (view instanceof TextView) {
            AppConfig.applyTextColor((TextView) view, instance);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                applyTheme(((ViewGroup) view).getChildAt(i), instance);
            }
        }
    }
}
