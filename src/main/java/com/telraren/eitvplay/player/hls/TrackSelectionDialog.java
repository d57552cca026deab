/*
 * Wraps ExoPlayer's TrackSelectionDialogBuilder in a DialogFragment, aimed at the first audio
 * renderer that has tracks. Callers check hasContent, build the dialog through create with the
 * player's track selector and a dismiss listener, and may add an instance for button colours
 * before showing it. onCreateDialog builds the dialog from the fields that create set. On dismiss,
 * the given listener is told after the fragment's own handling.
 */
package com.telraren.eitvplay.player.hls;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.util.AppConfig;
import com.telraren.powernet.R;

/**
 * Lets the user pick the audio track of the playing stream.
 */
public class TrackSelectionDialog extends DialogFragment {
    private DefaultTrackSelector trackSelector;
    private DialogInterface.OnDismissListener dismissListener;
    private Instance instance;

    /** Whether the stream has audio tracks to pick from. */
    public static boolean hasContent(DefaultTrackSelector trackSelector) {
        // Also false while the selector has no mapped track info yet, since audioRenderer then
        // returns -1.
        return trackSelector != null && audioRenderer(trackSelector) >= 0;
    }

    public static TrackSelectionDialog create(DefaultTrackSelector trackSelector,
                                              DialogInterface.OnDismissListener onDismiss) {
        TrackSelectionDialog dialog = new TrackSelectionDialog();
        dialog.trackSelector = trackSelector;
        dialog.dismissListener = onDismiss;
        return dialog;
    }

    /** Colours the dialog's buttons with the instance's colours once it shows. */
    public void applyInstance(Instance instance) {
        this.instance = instance;
    }

    /**
     * Returns the index of the first audio renderer with at least one track group; for renderers
     * video, audio, text where the audio one has groups, this gives 1. Returns -1 when there is
     * none.
     */
    private static int audioRenderer(DefaultTrackSelector trackSelector) {
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        for (int i = 0; info != null && i < info.getRendererCount(); i++) {
            if (info.getRendererType(i) == C.TRACK_TYPE_AUDIO && info.getTrackGroups(i).length > 0) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The renderer index is read from the selector's mapping at build time, not from when
        // hasContent ran.
        return new TrackSelectionDialogBuilder(requireContext(),
                getString(R.string.exo_track_selection_title_audio), trackSelector,
                audioRenderer(trackSelector)).build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Styling waits for onStart after super, when the dialog has been shown and its buttons
        // exist; the dialog type is checked before the cast.
        if (instance != null && AppConfig.useInstanceColors() && getDialog() instanceof AlertDialog) {
            AlertDialog dialog = (AlertDialog) getDialog();
            AppConfig.stylePrimaryButton(dialog.getButton(DialogInterface.BUTTON_POSITIVE), instance);
            AppConfig.styleSecondaryButton(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), instance);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dismissListener.onDismiss(dialog);
    }
}
