/*
 * Static helpers that build and show dialogs for an Activity or Context. Creating a progress
 * dialog is separate from showing it, so the caller keeps the instance and passes it to
 * showProgressDialog and dismissProgressDialog, whose checks allow repeated calls. Confirm dialogs
 * are shown at once and report their outcome only through AlertDialogDismissListener; the caller
 * gets no dialog reference back.
 */
package com.seldelio.forum.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Progress dialogs and confirm dialogs used across the app.
 */
public class DialogContainerUtils {

    /**
     * Told how a confirm dialog was closed: true for 确定, false for 取消 or back.
     */
    public interface AlertDialogDismissListener {
        void dismiss(boolean isConfirm);
    }

    /**
     * Creates, but does not show, a progress dialog with the default message.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        return createProgressDialog(context, "请稍后...");
    }

    /**
     * Creates, but does not show, a progress dialog with the given message.
     */
    public static ProgressDialog createProgressDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        // Only touches outside the dialog are blocked; back still cancels it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * A null or already showing dialog is left as it is.
     */
    public static void showProgressDialog(ProgressDialog dialog) {
        // Repeated calls neither stack a dialog nor show it a second time.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Null-safe; a dialog that is not showing (never shown, or dismissed before) is left alone.
     */
    public static void dismissProgressDialog(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window went away with its activity; nothing is left to dismiss.
            }
        }
    }

    /**
     * Two-button dialog without a title.
     */
    public static void createDialog(Activity activity, String msg, AlertDialogDismissListener listener) {
        createDialog(activity, null, msg, listener);
    }

    /**
     * Two-button dialog: 确定 reports true, 取消 and back report false.
     */
    public static void createDialog(Activity activity, String title, String msg, final AlertDialogDismissListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // A null title leaves the title unset, which the two-argument form relies on.
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.dismiss(true);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.dismiss(false);
                }
            }
        });
        // Back goes through this cancel listener. A button click dismisses the dialog without
        // cancelling it, so each close is reported exactly once.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.dismiss(false);
                }
            }
        });
        AlertDialog dialog = builder.create();
        // Outside touches are ignored, so the dialog only closes through a button or back, and
        // each of these reports to the listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * One-button dialog (forced update): cannot be cancelled, its only button reports true.
     */
    public static void createSingleDialog(Activity activity, String title, String msg, final AlertDialogDismissListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(msg);
        // Back and outside touches cannot close it, so the listener only ever hears true and the
        // dialog stays until the button is pressed.
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.dismiss(true);
                }
            }
        });
        builder.create().show();
    }
}
