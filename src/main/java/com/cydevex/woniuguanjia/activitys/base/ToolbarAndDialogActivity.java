/*
 * Toolbar activity that owns one AlertDialog built from the subclass's getDialogView, with show
 * and close helpers that check the dialog's state first.
 */
package com.cydevex.woniuguanjia.activitys.base;

import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import jake.yang.core.library.R;

public abstract class ToolbarAndDialogActivity extends ToolbarActivity  {
    private AlertDialog mAlertDialog;


    /**
     * 使用getDialogView提供的布局创建弹框
     */
    @Override
    public void initDialog() {
        // A null getDialogView still produces a dialog, only without custom content. The
        // three-argument hook runs only when a window exists and receives params already centred
        // vertically. The one-argument hook runs last, after outside-touch cancelling is turned
        // off.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Core_Theme_Dialog);
        View dialogView = getDialogView();
        if (dialogView != null) {
            builder.setView(dialogView);
        }
        mAlertDialog = builder.create();
        Window window = mAlertDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER_VERTICAL;
            dialogView(mAlertDialog, window, params);
        }
        mAlertDialog.setCanceledOnTouchOutside(false);
        dialogView(mAlertDialog);
    }

    public void showDialog() {
        // Does nothing before initDialog has run or while the dialog is already showing.
        if (mAlertDialog != null && !mAlertDialog.isShowing()) {
            mAlertDialog.show();
        }
    }

    public void closeDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }


    public abstract View getDialogView();

    public void dialogView(AlertDialog alertDialog) {
    }

    public void dialogView(AlertDialog alertDialog, Window window, WindowManager.LayoutParams params) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses after the superclass teardown and drops the reference, so later showDialog
        // calls do nothing.
        closeDialog();
        mAlertDialog = null;
    }
}
