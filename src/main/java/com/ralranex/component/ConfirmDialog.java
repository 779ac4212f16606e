/*
 * Builds an AlertDialog through static calls acting on the dialog last made by create, kept in a
 * static field: create must come first, and a later create redirects every setter. Buttons use the
 * platform's cancel and OK labels.
 */
package com.ralranex.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ConfirmDialog extends AlertDialog {
    private static ConfirmDialog building;

    private ConfirmDialog(Context context) {
        super(context);
    }

    public static ConfirmDialog create(Context context) {
        building = new ConfirmDialog(context);
        return building;
    }

    public static void setTitle(String title) {
        // The cast picks AlertDialog's setTitle(CharSequence); with a String argument the call
        // would resolve to this static setTitle(String) and recurse.
        building.setTitle((CharSequence) title);
    }

    public static void setMessage(String message) {
        building.setMessage((CharSequence) message);
    }

    public static void setNegativeListener(DialogInterface.OnClickListener listener) {
        building.setButton(BUTTON_NEGATIVE, building.getContext().getString(android.R.string.cancel), listener);
    }

    public static void setPositiveListener(DialogInterface.OnClickListener listener) {
        building.setButton(BUTTON_POSITIVE, building.getContext().getString(android.R.string.ok), listener);
    }
}
