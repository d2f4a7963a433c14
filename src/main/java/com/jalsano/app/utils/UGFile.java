package com.jalsano.app.utils;

import android.os.Environment;

import com.jalsano.app.base.BaseApplication;

public class UGFile {

    /**
     * Folder that downloads (the update APK) are written to.
     */
    public static String getBasePath() {
        // An app-specific external folder whose files are deleted along with the app.
        return BaseApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }
}
