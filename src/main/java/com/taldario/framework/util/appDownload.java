/*
 * Downloads an APK to a fixed file on external storage while showing progress in a custom
 * notification, then offers to install it. startDown stores the context in static state,
 * notifyDownload builds the notification and manager, and DownloadappTask runs downFile off the
 * main thread. While downFile runs, throttled progress goes into that notification, and the task
 * then handles the result on the main thread. Every field is static, so only one download's state
 * exists at a time and a second startDown replaces the context and notification of the first.
 */
package com.taldario.framework.util;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.util.downCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

@Deprecated
public class appDownload {

    /**
     * Points at the target APK file; notifyDownload sets it and uses it as the notification's tap
     * target.
     */
    static Uri uri;
    /**
     * Context kept from startDown; askToInstall builds its dialog and starts the installer with
     * it, so it must still be a live Activity when the download ends.
     */
    public static Context mthis;
    /**
     * Becomes true once downFile opens the output file and is reset to false in onPostExecute for
     * either outcome.
     */
    public static boolean isDonwloading;
    public static NotificationManager nm;
    public static Notification notification;
    public static RemoteViews rv;

    /**
     * notifyDownload must run first because the task reads the static notification and nm while
     * downloading. Task params: position 0 is the label shown in the notification, 1 and 2 are
     * null, and 3 is the context used for the toasts.
     */
    public static void startDown(String url, String name, Context _mthis) {
        appDownload.mthis = _mthis;
        notifyDownload();
        DownloadappTask dt = new DownloadappTask(url);
        dt.execute(name, null, null, mthis, notification, nm);
    }

    private static void notifyDownload() {
        nm = (NotificationManager) mthis
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The same path is built again in downFile and onPostExecute; all three must change
        // together.
        String path = Environment.getExternalStorageDirectory().getPath()
                + "/"
                + "ddlife.apk";
        File soft = new File(path);
        uri = Uri.fromFile(soft);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        PendingIntent pIntent = PendingIntent.getActivity(mthis, 0, intent, 0);
        rv = new RemoteViews(mthis.getPackageName(),
                R.layout.update_notification);
        // Max is 100 so the percent values from downFile map straight onto the bar.
        rv.setProgressBar(R.id.customProgressBar, 100, 0, false);
        rv.setTextViewText(R.id.notifyText, "");
        rv.setImageViewResource(R.id.notifyImage,
                android.R.drawable.stat_sys_download);
        notification = new Notification(R.drawable.icon, "正在下载",
                SystemClock.uptimeMillis());
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.flags = Notification.FLAG_AUTO_CANCEL
                | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_ONGOING_EVENT;
        // cancelled in DownloadappTask.onPostExecute when the download fails
        notification.contentIntent = pIntent;
        notification.contentView = rv;
        notification.tickerText = "正在下载丁丁生活新版本！";
    }

    /**
     * Streams url into the APK file and calls call.getProgress with a 0 to 100 percent as chunks
     * arrive. Any failure, including a missing or non-positive content length, is rethrown as an
     * IOException carrying the original exception's text.
     */
    public static void downFile(String url, downCallBack call)
            throws IOException {
        String path = Environment.getExternalStorageDirectory().getPath()
                + "/"
                + "ddlife.apk";
        InputStream is = null;
        FileOutputStream FOS = null;
        try {
            URL Url = new URL(url);
            URLConnection conn = Url.openConnection();
            conn.connect();
            is = conn.getInputStream();
            int fileSize = conn.getContentLength();
            if (fileSize <= 0) {
                throw new RuntimeException("无法获知文件大小 ");
            }
            if (is == null) {
                throw new RuntimeException("无法获取文件");
            }
            FOS = new FileOutputStream(path);
            byte[] buffer = new byte[1024];
            int readCount = 0;
            int readNum = 0;
            int prevPercent = 0;
            isDonwloading = true;
            // Stops once content-length bytes are read or the stream ends, whichever comes first.
            while (readCount < fileSize && readNum != -1) {
                readNum = is.read(buffer);
                if (readNum > -1) {
                    FOS.write(buffer, 0, readNum);
                    FOS.flush();
                    readCount = readCount + readNum;
                    int percent = readCount * 100 / fileSize;
                    // Reports only when the percent has grown by more than 5 since the last
                    // report, or is above 95. Example: with prevPercent 0, 5% is skipped (5-5=0 is
                    // not above 0) and 6% is reported; every chunk past 95% is reported, so a
                    // complete download reports 100%.
                    if ((percent - 5) <= prevPercent && percent <= 95) {
                        continue;
                    }
                    prevPercent = percent;
                    call.getProgress(percent);
                }
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(String.valueOf(e));
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            if (FOS != null) {
                FOS.close();
            }
        }
    }

    public static class DownloadappTask extends AsyncTask<Object, String, String> {
        private String url;
        private Context context;
        private ProgressBar progressBar;
        private TextView text;

        public DownloadappTask(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            // Positions follow startDown's execute call; the ProgressBar and TextView slots
            // receive null from startDown.
            String src = (String) params[0];
            progressBar = (ProgressBar) params[1];
            text = (TextView) params[2];
            context = (Context) params[3];
            // Edits the shared RemoteViews; the label only appears once a progress callback calls
            // nm.notify.
            appDownload.notification.contentView.setTextViewText(R.id.notifyText, "丁丁生活: " + src);
            String s;
            try {
                appDownload.downFile(url, new downCallBack() {

                    @Override
                    public void getProgress(int percent) {
                        appDownload.notification.contentView.setProgressBar(R.id.customProgressBar, 100, percent,
                                false);
                        // Id 0 must match the nm.cancel(0) in onPostExecute.
                        appDownload.nm.notify(0, appDownload.notification);
                    }
                });
                // "1" means success and "2" failure; onPostExecute checks only for "1".
                s = "1";
            } catch (Exception e) {
                e.printStackTrace();
                s = "2";
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("1")) {
                Toast.makeText(context, "下载完成", Toast.LENGTH_LONG).show();
                // askToInstall shows its dialog on the static mthis, not on this task's context.
                askToInstall(Environment.getExternalStorageDirectory().getPath() + "/" + "ddlife.apk");
                isDonwloading = false;
            } else {
                appDownload.nm.cancel(0);
                Toast.makeText(context, "下载失败,请稍后再试!", Toast.LENGTH_LONG).show();
                isDonwloading = false;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * On confirm, opens the system installer for the file at path through an ACTION_VIEW intent
     * with the APK MIME type. Exceptions while building the dialog are printed and swallowed.
     */
    public static void askToInstall(final String path) {
        try {
            final File soft = new File(path);
            soft.length();
            new AlertDialog.Builder(mthis)
                    .setTitle("新版本提示")
                    .setMessage("已下载完成，现在升级?")
                    .setPositiveButton("现在升级",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    Uri uri = Uri.fromFile(soft);
                                    Intent apkintent = new Intent(Intent.ACTION_VIEW);
                                    apkintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    apkintent.setDataAndType(uri, "application/vnd.android.package-archive");
                                    mthis.startActivity(apkintent);
                                }
                            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
