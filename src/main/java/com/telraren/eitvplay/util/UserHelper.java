package com.telraren.eitvplay.util;

import android.content.Context;

import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.user.User;

import java.util.Locale;

/**
 * Helpers for what the user sees: dates, sizes and access to medias.
 */
public class UserHelper {

    /**
     * The date as dd/mm/yyyy.
     */
    public static String formatDate(int day, int month, int year) {
        // Zero-padded, so day 3 of month 7 reads 03/07; the month is printed as given, with no
        // shift.
        return String.format(Locale.getDefault(), "%02d/%02d/%04d", day, month, year);
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 px, and 3 dp gives 4.5, which
        // rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Whether the user may watch a media of the given security: a public one always; another
     * one only when logged in with more than preview access, as a member or a subscriber of the
     * group that sells it.
     */
    public static boolean canView(boolean isMember, boolean isPreviewOnly, String security,
                                  User user, UserGroupInfo userGroup) {
        // A null or empty security counts as public.
        if (security == null || security.isEmpty() || security.equals("public")) {
            return true;
        }
        // Preview-only access refuses even members and subscribers.
        if (user == null || isPreviewOnly) {
            return false;
        }
        return isMember || (userGroup != null && userGroup.subscribed);
    }
}
