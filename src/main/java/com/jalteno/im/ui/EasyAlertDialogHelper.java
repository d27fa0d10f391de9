/*
 * Static factories that fill an EasyAlertDialog's title, message, cancelable flag and buttons
 * through the AlertDialog setters. The one-button variant shows the dialog itself and returns it.
 * The two-button variants only build it and leave show to the caller; the short form passes
 * default button texts to the long one. Each button handler first dismisses the dialog and only
 * then calls the caller's listener.
 */
package com.jalteno.im.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Builds the app's confirm dialogs: "确定"/"取消" unless other button texts are given. Either
 * button closes the dialog before its action runs.
 */
public class EasyAlertDialogHelper {

    /**
     * doOkAction answers the positive button and doCancelAction the negative one; neither is
     * called when a cancelable dialog is closed with back or an outside tap, since no cancel
     * listener is set.
     */
    public interface OnDialogActionListener {
        void doCancelAction();

        void doOkAction();
    }

    /**
     * Shows a one-button dialog at once. The button closes it and then calls listener, if any.
     */
    public static EasyAlertDialog showOneButtonDiolag(Context context, CharSequence title, CharSequence message,
                                                      CharSequence buttonText, boolean cancelable,
                                                      final View.OnClickListener listener) {
        // Final so the click handler can dismiss this same dialog and look up its button.
        final EasyAlertDialog dialog = new EasyAlertDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                dialog.dismiss();
                if (listener != null) {
                    // getButton turns the BUTTON_POSITIVE code into the Button view, which is the
                    // argument a View.OnClickListener expects.
                    listener.onClick(dialog.getButton(which));
                }
            }
        });
        dialog.show();
        return dialog;
    }

    public static EasyAlertDialog createOkCancelDiolag(Context context, CharSequence title, CharSequence message,
                                                       boolean cancelable, OnDialogActionListener listener) {
        // Supplies the default OK and Cancel texts and reuses the full builder.
        return createOkCancelDiolag(context, title, message, "确定", "取消", cancelable, listener);
    }

    /**
     * Builds, but does not show, a two-button dialog.
     */
    public static EasyAlertDialog createOkCancelDiolag(Context context, CharSequence title, CharSequence message,
                                                       CharSequence okText, CharSequence cancelText,
                                                       boolean cancelable, final OnDialogActionListener listener) {
        final EasyAlertDialog dialog = new EasyAlertDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Dismissing first means the action runs on a closed dialog and may safely open
                // another.
                dialog.dismiss();
                listener.doOkAction();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                dialog.dismiss();
                listener.doCancelAction();
            }
        });
        // Returned unshown, so the caller may change it further before calling show.
        return dialog;
    }
}
