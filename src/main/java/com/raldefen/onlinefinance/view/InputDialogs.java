/*
 * Builds and shows a dialog with a single text field, handing the typed text to ConfirmCallback
 * and reporting a cancel to CancelCallback.
 */
package com.raldefen.onlinefinance.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

public class InputDialogs {


    public interface ConfirmCallback {
        void onConfirm(DialogInterface dlg, Object... args);
    }

    public interface CancelCallback {
        void onCancel(DialogInterface dlg);
    }

    /**
     * hint labels the positive button and tip labels the negative one. Either callback may be
     * null, and both buttons close the dialog because AlertDialog buttons dismiss by default.
     */
    public static void showInputDialog(Context context, String title, String hint, ConfirmCallback callback,
                                       String tip, CancelCallback cancelCallback) {
        final EditText editText = new EditText(context);

        AlertDialog dlg = new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_info).setTitle(title)
                .setView(editText).setPositiveButton(hint, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int whichButton) {
                        if (callback != null) {
                            // The text is passed as the only vararg element, so args[0] is a
                            // String, which is empty if nothing was typed.
                            callback.onConfirm(dlg, editText.getText().toString());
                        }
                    }
                }).setNegativeButton(tip, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int whichButton) {
                        if (cancelCallback != null)
                            cancelCallback.onCancel(dlg);
                    }
                }).create();
        dlg.show();
    }
}
