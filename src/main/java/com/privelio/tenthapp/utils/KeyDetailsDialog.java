/*
 * Builds and shows a title-less dialog from key_details_dialog, fills its two text views from
 * SharedHelperModel, and lets the close button dismiss it.
 */
package com.privelio.tenthapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.privelio.tenthapp.R;

/**
 * Shows the user's keys count and referral code, with a close button.
 */
public class KeyDetailsDialog {

    public static void showDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.key_details_dialog);
        TextView keysCountText = dialog.findViewById(R.id.keysCountText);
        TextView referralCodeText = dialog.findViewById(R.id.referralCodeText);
        Button closeButton = dialog.findViewById(R.id.closeButton);

        SharedHelperModel sharedHelperModel = new SharedHelperModel(context);
        // getKeysCount gives "" when nothing is stored, so the text then reads " Keys"; a stored
        // "5" shows as "5 Keys".
        keysCountText.setText(sharedHelperModel.getKeysCount() + " Keys");
        referralCodeText.setText(sharedHelperModel.getUserReferalCode());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog is not returned to the caller, so only the close button or Dialog's default
        // cancel handling dismisses it.
        dialog.show();
    }
}
