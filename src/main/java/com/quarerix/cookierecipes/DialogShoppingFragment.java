/*
 * A three-button dialog in which the positive and neutral buttons both go through sendResult, each
 * with its own literal string, while the negative button only dismisses. sendResult is the single
 * path to the target fragment. A target fragment must therefore be set before the dialog is shown.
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
 * Asks what to remove from the shopping list. The answer goes to the target fragment's
 * onActivityResult as "what_click": the literal "all" or "choosed", which ShoppingFragment
 * compares with ==. Cancel sends nothing.
 */
public class DialogShoppingFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.textDelWhat)
                .setPositiveButton(R.string.textAll, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removing everything; the receiver tells this apart from the neutral
                        // button only by the string passed.
                        sendResult("all");
                    }
                })
                .setNeutralButton(R.string.textChoosed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult("choosed");
                    }
                })
                .setNegativeButton(R.string.textCancel, null)
                .create();
    }

    /**
     * Puts the choice into an empty Intent under the "what_click" key and calls the target's
     * onActivityResult synchronously with RESULT_OK and the request code the target was registered
     * with.
     */
    void sendResult(String whatClick) {
        Intent intent = new Intent();
        intent.putExtra("what_click", whatClick);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }
}
