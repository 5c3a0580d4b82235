/*
 * Builds a two-button confirmation dialog in which only the positive button produces a result.
 * That result is delivered by calling the target fragment's onActivityResult directly, with the
 * target request code and RESULT_OK. Whoever shows the dialog must set a target fragment first,
 * because the click handler calls getTargetFragment and uses its result immediately.
 */
package com.quarerix.cookierecipes;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Confirms removing all favourites. Yes sends the literal "delete" as "what_click" to the target
 * fragment's onActivityResult (FavoriteFragment compares it with ==); no sends nothing.
 */
public class DialogFavoriteFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.textDelFavor)
                .setPositiveButton(R.string.textYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("what_click", "delete");
                        // Called on the target itself rather than through the fragment manager, so
                        // the target's onActivityResult runs inside this click handler.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    }
                })
                .setNegativeButton(R.string.textNo, null)
                .create();
    }
}
