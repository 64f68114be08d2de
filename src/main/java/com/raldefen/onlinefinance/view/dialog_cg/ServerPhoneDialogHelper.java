/*
 * Shows a centred confirm dialog whose content is a fixed prompt followed by the server_phone
 * string resource, with cancel and confirm buttons; confirming calls Utils.callServerPhone.
 */
package com.raldefen.onlinefinance.view.dialog_cg;

import android.content.Context;
import android.view.Gravity;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.util.Utils;
import com.belvoria.frame.view.base.BaseActivity;

public class ServerPhoneDialogHelper {

    public static void showCallServerDialog(final Context context){
        new BelvoriaCommonDialog.Builder(context)
                .setContent("\u62e8\u6253\u5ba2\u670d\u7535\u8bdd\n" + context.getResources().getString(R.string.server_phone))
                .setContentGravity(Gravity.CENTER)
                .setCancelText("\u53d6\u6d88")
                .setConfirmText("\u62e8\u6253")
                .setListener(new ConfirmClickListener() {
                    @Override
                    public void onConfirmBtnClick() {
                        // The cast requires the context to be a BaseActivity; any other Context
                        // throws ClassCastException when the confirm button is tapped.
                        Utils.callServerPhone((BaseActivity) context);
                    }
                }).create().show();
    }

}
