/*
 * Downloads a remote video into the app's private files folder while a progress dialog is shown,
 * then renames it to an .mp4 name and opens the offline player activity. The constructor builds
 * both file paths and the dialog and deletes any earlier copies. onPreExecute takes a partial wake
 * lock and shows the dialog. doInBackground streams the response into the partial file and
 * publishes percentages. onPostExecute releases the lock and either renames and launches or
 * deletes. contentLength is written on the background thread and read by onProgressUpdate on the
 * UI thread; firstUpdate makes the size text be computed only once.
 */
package app.islamic.video.lib;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.widget.Toast;

import app.islamic.video.activity.VideoOfflineActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

@SuppressLint("StaticFieldLeak")
public class Downloader extends AsyncTask {

    public Context context;
    public String videoLink;
    public String videoName;
    public ProgressDialog progressDialog;
    /**
     * Holds the response's Content-Length, which is -1 when the server gives none; no progress is
     * published unless it is above zero.
     */
    public int contentLength;
    public PowerManager.WakeLock wakeLock;
    /**
     * Receives the bytes while downloading; videoFile only comes into being when onPostExecute
     * renames this file.
     */
    public File partFile;
    public File videoFile;
    public boolean firstUpdate = true;

    public Downloader(Context context, String videoLink, String videoName) {
        this.context = context;
        this.videoLink = videoLink;
        this.videoName = videoName;
        // videoLink is used directly as the file name under the files directory, so any slash in
        // it makes the path point into a subfolder.
        partFile = new File(context.getFilesDir().getPath() + "/" + videoLink);
        videoFile = new File(context.getFilesDir().getPath() + "/" + videoLink + ".mp4");
        // Any earlier partial or finished copy of this video is removed before a new download
        // begins.
        deleteFiles();
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("دانلود کلیپ");
        progressDialog.setMessage("در حال دانلود ...");
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "انصراف", (dialog, which) -> {
            // A task cancelled this way never reaches onPostExecute, so the wake lock, the dialog
            // and partial file are cleaned up here.
            cancel(true);
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            deleteFiles();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
        // The bar stays indeterminate until the first progress update, and there is none when the
        // length is unknown.
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back presses and outside taps cannot close the dialog, so the negative button is the
        // only way to cancel from the UI.
        progressDialog.setCancelable(false);
    }

    public final void deleteFiles() {
        if (partFile.exists())
            partFile.delete();
        if (videoFile.exists())
            videoFile.delete();
    }


    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                Downloader.class.getName());
        // 60 * 60 * 8 * 1000 = 28,800,000 ms. The lock is released in onPostExecute, or by the
        // cancel button.
        wakeLock.acquire(60 * 60 * 8 * 1000L /*8 hours*/);
        progressDialog.show();
    }

    @Override
    public void onProgressUpdate(Object[] progress) {
        // The cast holds because doInBackground only ever publishes Integer arrays.
        Integer[] values = (Integer[]) progress;
        super.onProgressUpdate(values);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(values[0]);
        // Example: contentLength 5,242,880 gives kb 5120 and mb 5.0, but gb is about 0.0049, so
        // the label is "5.00" megabytes. Because each test uses a strict >, exactly 1024 bytes
        // gives kb = 1.0, which fails, so it is shown as "1024.00" bytes.
        if (firstUpdate) {
            firstUpdate = false;
            double fileSize = contentLength;
            double kb = fileSize / 1024;
            double mb = kb / 1024;
            double gb = mb / 1024;
            double tb = gb / 1024;
            DecimalFormat df = new DecimalFormat("0.00");
            String size;
            if (tb > 1) {
                size = df.format(tb) + " ترابایت";
            } else if (gb > 1) {
                size = df.format(gb) + " گیگابایت";
            } else if (mb > 1) {
                size = df.format(mb) + " مگابایت";
            } else if (kb > 1) {
                size = df.format(kb) + " کیلوبایت";
            } else {
                size = df.format(fileSize) + " بایت";
            }
            progressDialog.setMessage("حجم فایل " + size);
        }

    }

    @Override
    public Object doInBackground(Object[] params) {
        // The download URL comes from the execute() argument, not from videoLink, which only names
        // the files and the extra.
        String fileUrl = (String) params[0];
        InputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;
        String error = null;
        try {
            URL url = new URL(fileUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }
            // this will be useful to display download percentage
            // might be -1: server did not report the length
            contentLength = connection.getContentLength();
            // download the file
            input = connection.getInputStream();
            output = new FileOutputStream(partFile);
            byte[] data = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // stop when the task has been cancelled
                if (isCancelled()) {
                    input.close();
                    // A null result here is never seen by onPostExecute, since a cancelled task
                    // skips it. A cancel tapped before partFile was opened found no file to
                    // delete, so it is deleted here.
                    deleteFiles();
                    return null;
                }
                total += count;
                // publishing the progress....
                if (contentLength > 0) { // only if total length is known
                    // total is a long, so total * 100 cannot overflow before the division; for
                    // example, 2,048,000 of 4,096,000 bytes gives 50.
                    publishProgress(new Integer[]{(int) (total * 100 / contentLength)});
                }
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Any exception becomes a non-null result, which onPostExecute treats as a failure and
            // answers by deleting the files.
            error = e.toString();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
            if (connection != null)
                connection.disconnect();
        }

        // null means the stream was read to its end with no error.
        return error;
    }

    @Override
    public void onPostExecute(Object result) {
        if (wakeLock != null) {
            wakeLock.release();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (result != null) {
            Toast.makeText(context, "دانلود با اشکال مواجه شد", Toast.LENGTH_SHORT).show();
            deleteFiles();
        } else {
            // The rename moves the finished bytes to the .mp4 name. The started activity is given
            // videoName and videoLink, not a file path.
            if (partFile.exists()) {
                Toast.makeText(context, "ویدیو با موفقیت دانلود شد", Toast.LENGTH_SHORT).show();
                partFile.renameTo(videoFile);
                Intent intent = new Intent(context, VideoOfflineActivity.class);
                intent.putExtra("Name", videoName);
                intent.putExtra("link", videoLink);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "دانلود با اشکال مواجه شد", Toast.LENGTH_SHORT).show();
                deleteFiles();
            }
        }
    }
}
