/*
 * Differs from a plain ProgressDialog only in its constructor, which applies the platform's
 * translucent full-screen no-title theme to the dialog.
 */
package com.telmerex.imusic.controller.diy.crdiy_0;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog over the whole screen with a see-through background, so the screen below
 * stays visible while DIY work loads or saves.
 */
public class FullScreenTransProgressDlg extends ProgressDialog {

    public FullScreenTransProgressDlg(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }
}
