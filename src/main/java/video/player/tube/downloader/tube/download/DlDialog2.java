/*
 * Dialog fragment whose only state is the shouldTipSuper flag in its arguments: newInstance writes
 * it, and onCreateDialog reads it back to choose the message.
 */
package video.player.tube.downloader.tube.download;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import dailytube.official.R;

import video.player.tube.downloader.tube.advert.AdvManager;

/** Asks the user to watch a rewarded ad to unlock downloads. */
public class DlDialog2 extends DialogFragment {
    public static DlDialog2 newInstance(boolean shouldTipSuper) {
        DlDialog2 dialog = new DlDialog2();
        Bundle args = new Bundle();
        // Kept in the arguments rather than a field so the flag survives the fragment being
        // recreated.
        args.putBoolean("shouldTipSuper", shouldTipSuper);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Positive calls AdvManager.e().r(); cancel only dismisses.
        return new AlertDialog.Builder(requireContext())
            .setMessage(getArguments().getBoolean("shouldTipSuper") ? R.string.dl_tip_super : R.string.dl_tip)
            .setPositiveButton(R.string.watch, (dialog, which) -> AdvManager.e().r())
            .setNegativeButton(android.R.string.cancel, null)
            .create();
    }
}
