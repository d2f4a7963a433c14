/*
 * Checks a remote version record against the installed app's version code and, when a newer build
 * is offered, asks the user and then downloads and opens the APK. The constructor reads
 * versionName and versionCode from the PackageManager. The public check wraps a private check that
 * loads a VersionConfig through VersionRequest, takes its Android Version, and maps the mode
 * string to one of four OnCheckVersionListener callbacks. Those callbacks either show a dialog
 * whose confirm button calls download, or report back to the caller's OnLoadVersionDataListener.
 * download keeps a ProgressDialog in a field that the file callback updates, and passes the
 * finished file to install.
 */
package com.jalsano.app.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.jalsano.app.data.Version;
import com.jalsano.app.data.VersionConfig;
import com.jalsano.app.datarequest.VersionRequest;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.MeasureToast;
import com.jalsano.app.utils.UGFile;
import com.jalsano.app.utils.UGPopConfig;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;

public class VersionManager {

    private Context mContext;
    /**
     * Created anew on every download call and used by that download's callbacks; starting a second
     * download replaces the reference the first one's callbacks use.
     */
    private ProgressDialog mProgressDialog;

    private VersionRequest mVersionRequest = new VersionRequest();

    /**
     * The three mode values that Version.getMode is compared against; any other value ends in
     * onError.
     */
    private static final String sMODE_NONE = "none";
    private static final String sMODE_SUGGEST = "suggest";
    private static final String sMODE_FORCE = "force";

    /**
     * Filled from PackageInfo in the constructor; if the package lookup throws, these keep their
     * defaults (null and 0), so any positive remote version code then counts as newer.
     */
    private String mVersionName;
    private int mVersionCode;

    public VersionManager(Context context) {
        mContext = context;
        PackageManager packageManager = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            mVersionName = packageInfo.versionName;
            mVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * 检查更新
     */
    public void check(final OnLoadVersionDataListener listener) {
        check(new OnCheckVersionListener() {
            @Override
            public void onForceUpdate(final Version version) {
                // The dialog shows the remote version and description, and passes null for the
                // second button and its listener, so on this path the caller's
                // OnLoadVersionDataListener is not called; only download follows the confirm
                // button.
                UGPopConfig.showDialog(mContext, "更新提示", "版本号为: " + version.getVersion() + "\n" + version.getDesc(), "更新", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        download(version);
                    }
                }, null, null);
            }

            @Override
            public void onSuggestUpdate(final Version version) {
                // Unlike the forced path, the cancel button reports onLoadSuccess, so the caller
                // carries on as if no update were offered.
                UGPopConfig.showDialog(mContext, "更新提示", "版本号为: " + version.getVersion() + "\n" + version.getDesc(), "确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        download(version);
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        listener.onLoadSuccess();
                    }
                });
            }

            @Override
            public void onNone() {
                // Reached for mode none, or for force/suggest when the remote code is not greater
                // than the installed one.
                listener.onLoadSuccess();
            }

            @Override
            public void onError() {
                // Covers both a failed load and an unrecognised mode string; neither passes a
                // message on.
                listener.onLoadFail();
            }
        });
    }

    /**
     * Decides the outcome from the mode first and the version codes second. Example: mode "force"
     * with remote code 12 and installed 11 calls onForceUpdate; with installed 12 it calls onNone,
     * because the test is strictly greater-than.
     */
    private void check(final OnCheckVersionListener listener) {

        mVersionRequest.loadVersionData(new IModelResponse<VersionConfig>() {
            @Override
            public void onSuccess(VersionConfig versionConfig, ArrayList<VersionConfig> listVersionConfig) {
                final Version version = mVersionRequest.getAndroidVersion(versionConfig);
                if (version.getMode().equals(sMODE_FORCE)) {
                    //强制更新
                    Log.d("version", Integer.valueOf(version.getVersionCode()).toString());
                    if (Integer.valueOf(version.getVersionCode()) > mVersionCode) {
                        listener.onForceUpdate(version);
                    } else {
                        listener.onNone();
                    }
                } else if (version.getMode().equals(sMODE_SUGGEST)) {
                    //提示更新
                    if (Integer.valueOf(version.getVersionCode()) > mVersionCode) {
                        listener.onSuggestUpdate(version);
                    } else {
                        listener.onNone();
                    }
                } else if (version.getMode().equals(sMODE_NONE)) {
                    //不更新
                    listener.onNone();
                } else {
                    // A mode outside none, suggest and force is reported as an error rather than
                    // ignored.
                    listener.onError();
                }
            }

            @Override
            public void onError(String message) {
                listener.onError();
            }
        });
    }

    /**
     * Result of the public check: onLoadSuccess when the app may go on without updating,
     * onLoadFail when no usable version could be loaded.
     */
    public interface OnLoadVersionDataListener {
        void onLoadSuccess();

        void onExitApp();

        void onLoadFail();
    }

    /**
     * Raw outcome of the private comparison, before any dialog is shown.
     */
    public interface OnCheckVersionListener {
        void onForceUpdate(Version version);

        void onSuggestUpdate(Version version);

        void onNone();

        void onError();
    }

    /**
     * Fires ACTION_VIEW with the given URI and MIME type and lets the system choose the handler;
     * with the APK MIME type used by download, that is the package installer.
     */
    public void install(Uri uriFile, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriFile, type);
        mContext.startActivity(intent);
    }

    public void download(final Version version) {
        MeasureToast.showToast("正在启动下载...");
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle("正在下载...");
        mProgressDialog.setMessage("请耐心等待...");
        mProgressDialog.setProgress(0);
        // Neither back nor an outside touch closes the dialog, so it stays up until the file
        // callback dismisses it on success or on error.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();

        // Wrapping the name in a File and calling getName keeps only the last path segment, so a
        // name "a/b" is saved as "b.apk" under UGFile.getBasePath().
        String apkFileName = new File(version.getName() + ".apk").getName();
        OkHttpUtils.get().url(version.getUrl()).build().execute(new FileCallBack(UGFile.getBasePath(), apkFileName) {
            @Override
            public void inProgress(float progress) {
                // progress arrives as a fraction and is scaled to the dialog's default maximum of
                // 100; for example 0.375 becomes 37 after the int cast.
                mProgressDialog.setProgress((int) (100 * progress));
            }

            @Override
            public void onError(Request request, Exception e) {
                mProgressDialog.dismiss();
                MeasureToast.showToast(e.getMessage());
            }

            @Override
            public void onResponse(File response) {
                mProgressDialog.dismiss();
                MeasureToast.showToast("ihaveu.apk已经下载到手机中，可以手动安装或者删除。");
                install(Uri.fromFile(response), "application/vnd.android.package-archive");
            }
        });
    }
}
