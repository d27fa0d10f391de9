package com.jalteno.im.ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A title, a message and up to two buttons; EasyAlertDialogHelper fills it.
 */
public class EasyAlertDialog extends AlertDialog {

    public EasyAlertDialog(Context context) {
        super(context);
    }
}
