/*
 * Shows one video's details passed in through the launching Intent, and lets the user play,
 * download, share or delete a local copy stored on external storage as the video id plus ".mp4"
 * inside a Kalemeh folder. onCreate reads the extras, queues two POST requests carrying the id,
 * fills the views, and shows the delete button only when that file exists. A download starts in
 * onDownloadClick, which checks permission, an existing file and connectivity before running the
 * inner DownloadTask. The task writes into videoFile, reports a percentage to a progress dialog,
 * and on success opens VideoOnlineActivity with the file Uri. videoFile, deleteButton and
 * downloadTask are shared by the activity and the task, so onCreate must set them before any click
 * handler runs.
 */
package app.islamic.video.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.islamic.video.R;
import app.islamic.video.lib.Utilities;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.adapters.ScrollViewOverScrollDecorAdapter;

public class VideoActivity extends AppCompatActivity {
    public ImageView thumbnailView;
    public TextView titleView;
    public TextView viewCountView;
    public TextView dateView;
    public TextView descriptionView;
    public ImageView shareButton;
    public ImageView deleteButton;
    public CardView clipCard;
    /**
     * Id from the "ID" extra; it names the local file and is the value sent in both POST requests.
     */
    public int videoId;
    public String imageUrl;
    /**
     * Path of the local copy, set once in onCreate; clearDownloadState deletes it and DownloadTask
     * writes into it.
     */
    public File videoFile;
    public ImageView downloadButton;


    /**
     * Read from the extras; link is the remote address that is either downloaded or streamed, and
     * artist fills the description view.
     */
    public String videoTitle, artist, link, date;
    public int viewCount;

    /**
     * category is sent with the first POST; addNewsUrl is its target, chosen by API level in
     * onCreate.
     */
    public String category,addNewsUrl;

    /**
     * Taken from the "kind" extra and used only to pick category.
     */
    public int kind;

    public Utilities utils = new Utilities();
    public ImageView backButton;
    /**
     * Last task started by onDownloadClick; the dialog's cancel button cancels the task through
     * this field.
     */
    public DownloadTask downloadTask;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's interceptors act on every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    /**
     * Removes any local copy and hides the delete button. It runs before each new download and
     * from the dialog's cancel button, so a partly written file is removed then.
     */
    public final void clearDownloadState() {
        if (videoFile.exists())
            videoFile.delete();
        deleteButton.setVisibility(View.GONE);
    }
    /**
     * True only when an active network exists and reports itself connected; it says nothing about
     * whether the server can be reached.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * On API 23 and up without write permission, it shows a toast and requests the permission but
     * starts nothing, so the user must tap again after granting it. Otherwise it creates the
     * folder if missing, stops with a toast if the file already exists, and starts a download only
     * when a network is connected. Below API 23 storage permission is granted at install, so the
     * same steps run without a check.
     */
    public void onDownloadClick(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(VideoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "لطفا دسترسی به کارت حافظه رو برای نرم افزار فعال کنید", Toast.LENGTH_SHORT).show();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Check Permissions Now
                    if (ContextCompat.checkSelfPermission(VideoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // ask for permissions
                        ActivityCompat.requestPermissions(
                                VideoActivity.this,
                                new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1
                        );
                    }else if (ContextCompat.checkSelfPermission(VideoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // ask for permissions
                        ActivityCompat.requestPermissions(
                                VideoActivity.this,
                                new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1
                        );
                    }
                }
            } else {
                // The folder must exist before doInBackground opens a FileOutputStream inside it;
                // the result of mkdirs is not checked.
                File file = new File(Environment.getExternalStorageDirectory(), "Kalemeh");
                if (!file.exists()) {
                    file.mkdirs();
                }

                // Same path as videoFile; a file of any size at this path counts as already
                // downloaded.
                File f = new File(Environment.getExternalStorageDirectory().getPath() + "/Kalemeh/" + videoId + ".mp4");
                if (f.exists()) {
                    Toast.makeText(VideoActivity.this, "فایل قبلا دانلود شده است", Toast.LENGTH_SHORT).show();
                } else {
                    if (isNetworkAvailable()) {
                        clearDownloadState();
                        // A fresh task is built for each download because an AsyncTask can be
                        // executed only once; the activity is passed as the context for the wake
                        // lock.
                        downloadTask = new DownloadTask(this);
                        // link arrives in doInBackground as sUrl[0].
                        downloadTask.execute(new String[]{link});
                    } else {
                        Toast.makeText(VideoActivity.this, "لطفا ارتباط اینترنتی خود را بررسی کنید", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {
            // Below API 23 the same steps run without a permission check.
            File file = new File(Environment.getExternalStorageDirectory(), "Kalemeh");
            if (!file.exists()) {
                file.mkdirs();
            }

            File f = new File(Environment.getExternalStorageDirectory().getPath() + "/Kalemeh/" + videoId + ".mp4");
            if (f.exists()) {
                Toast.makeText(VideoActivity.this, "فایل قبلا دانلود شده است", Toast.LENGTH_SHORT).show();
            } else {
                if (isNetworkAvailable()) {
                    clearDownloadState();
                    downloadTask = new DownloadTask(this);
                    downloadTask.execute(new String[]{link});
                } else {
                    Toast.makeText(VideoActivity.this, "لطفا ارتباط اینترنتی خود را بررسی کنید", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Shares the local copy through an ACTION_SEND chooser. Without write permission on API 23 and
     * up, or without the file, it only shows a toast asking the user to download first.
     */
    public void onShareClick(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission = ContextCompat.checkSelfPermission(VideoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(VideoActivity.this, "برای اشتراک گذاری ویدیو ابتدا ان را دانلود نمایید", Toast.LENGTH_SHORT).show();
            } else {
                File sendfile = new File(Environment.getExternalStorageDirectory().getPath() + "/Kalemeh/" + videoId + ".mp4");
                if (sendfile.exists()) {
                    Intent send = new Intent(Intent.ACTION_SEND);
                    // getUriForFile turns the file into a content Uri that the receiving app can
                    // read; it throws IllegalArgumentException when the authority has no matching
                    // provider or the path lies outside the provider's configured paths.
                    Uri uri = FileProvider.getUriForFile(VideoActivity.this, "com.kalemeh.tab.provider", sendfile);
                    if (sendfile.exists()) {
                        send.setType("video/mp4");
                        send.putExtra(Intent.EXTRA_STREAM, uri);
                        // The text extra carries the title followed by a fixed line of promotional
                        // text; the chooser lets the user pick the target app.
                        send.putExtra(Intent.EXTRA_TEXT, videoTitle + "\n\nwww.videosite.example    @videosite\n\ndownload app: https://play.google.com/store/apps/details?id=com.example.videoapp");
                        VideoActivity.this.startActivity(Intent.createChooser(send, "Share video"));
                    }
                } else {
                    Toast.makeText(VideoActivity.this, "برای اشتراک گذاری ویدیو ابتدا ان را دانلود نمایید", Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            File sendfile = new File(Environment.getExternalStorageDirectory().getPath() + "/Kalemeh/" + videoId + ".mp4");
            if (sendfile.exists()) {
                Intent send = new Intent(Intent.ACTION_SEND);
                Uri uri = FileProvider.getUriForFile(VideoActivity.this, "com.kalemeh.tab.provider", sendfile);
                if (sendfile.exists()) {
                    send.setType("video/mp4");
                    send.putExtra(Intent.EXTRA_STREAM, uri);
                    send.putExtra(Intent.EXTRA_TEXT, videoTitle + "\n\nwww.videosite.example    @videosite\n\ndownload app: https://play.google.com/store/apps/details?id=com.example.videoapp");
                    VideoActivity.this.startActivity(Intent.createChooser(send, "Share video"));
                }
            } else {
                Toast.makeText(VideoActivity.this, "برای اشتراک گذاری ویدیو ابتدا ان را دانلود نمایید", Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public void onBackPressed (){
        super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // Keeps the screen on while this activity is in front, which also covers the download
        // dialog.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // The launching Intent must carry extras, since getExtras is dereferenced directly;
        // missing int keys read as 0 and missing string keys as null.
        videoId = getIntent().getExtras().getInt("ID");
        videoTitle = getIntent().getExtras().getString("Name");
        artist = getIntent().getExtras().getString("Artist");
        getIntent().getExtras().getInt("Model");
        link = getIntent().getExtras().getString("Link");
        imageUrl = getIntent().getExtras().getString("Img");
        getIntent().getExtras().getString("NamesAlbum");
        date = getIntent().getExtras().getString("Date");
        viewCount = getIntent().getExtras().getInt("View");
        kind = getIntent().getExtras().getInt("kind");


        // From API 26 (O) on the HTTPS address is used; below it, the plain HTTP one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            addNewsUrl = "https://videoapi.example/App-V2/api/addnews.php";
        }else{
            addNewsUrl = "http://videoapi.example/App-V2/api/addnews.php";
        }

        // For example, kind 2 gives category "3", while kind 0, 1 or any other value gives "2".
        if(kind==2) {
            category = "3";
        }else{
            category = "2";
        }

        // Fire-and-forget POST: both listeners ignore the result. Volley calls getParams when it
        // builds the body, so videoId and category must already be set, as they are here.
        StringRequest sr = new StringRequest(Request.Method.POST, addNewsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        })
        {
            @Override
            public Map<String, String> getParams()
            {
                Map<String,String> params = new HashMap<String, String>();
                params.put("idb",String.valueOf(videoId));
                params.put("idzz",category);

                return params;
            }
        };
        // The request runs asynchronously on the shared queue; the activity continues without
        // waiting for it.
        Utilities.requestQueue(VideoActivity.this).add(sr);






        // Second fire-and-forget POST in the same pattern, sending videoId under the key "email".
        StringRequest plus = new StringRequest(Request.Method.POST, "https://videoapi.example/App-V2/api/vip_change.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        })
        {
            @Override
            public Map<String, String> getParams()
            {
                Map<String,String> params = new HashMap<String, String>();
                params.put("email",String.valueOf(videoId));
                return params;
            }
        };
        Utilities.requestQueue(VideoActivity.this).add(plus);




        titleView = findViewById(R.id.textView);
        viewCountView = findViewById(R.id.view_1);
        TextView secondInfoView = findViewById(R.id.view_2);
        dateView = findViewById(R.id.view_3);
        descriptionView = findViewById(R.id.tozih);
        downloadButton = findViewById(R.id.down);
        deleteButton = findViewById(R.id.deletez);
        shareButton = findViewById(R.id.share);
        backButton = findViewById(R.id.backz);
        thumbnailView = findViewById(R.id.image);
        clipCard = findViewById(R.id.clip_card);

        // Built once from videoId; every other place rebuilds the same path instead of reading
        // this field.
        videoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/Kalemeh/" + videoId + ".mp4");


        ScrollView scrollView = findViewById(R.id.scroll_view);
        // The decorator attaches itself to the scroll view in its constructor, so the object need
        // not be kept.
        new VerticalOverScrollBounceEffectDecorator(new ScrollViewOverScrollDecorAdapter(scrollView));
        // Glide loads the thumbnail asynchronously and ties the request to this activity's
        // lifecycle.
        Glide
                .with(this)
                .load(imageUrl)
                .into(thumbnailView);

        titleView.setText(videoTitle);
        // viewCount comes from the "View" extra, so it shows 0 when that extra is missing.
        viewCountView.setText(String.valueOf(viewCount));
        dateView.setText(date);
        titleView.setText(videoTitle);
        descriptionView.setText(artist);

        // The delete button is shown only when the file exists and, on API 23 and up, write
        // permission is granted; without permission it stays hidden even if a copy exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission = ContextCompat.checkSelfPermission(VideoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                deleteButton.setVisibility(View.GONE);
            } else {
                File f = new File(Environment.getExternalStorageDirectory().getPath() + "/Kalemeh/" + videoId + ".mp4");

                if (f.exists()) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }
            }
        } else {

            File f = new File(Environment.getExternalStorageDirectory().getPath() + "/Kalemeh/" + videoId + ".mp4");

            if (f.exists()) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        }


        // Without permission, playback always goes online, even if a local copy exists. A local
        // copy is played through its file Uri, otherwise the link is streamed.
        clipCard.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int writePermission = ContextCompat.checkSelfPermission(VideoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (writePermission != PackageManager.PERMISSION_GRANTED) {

                    Intent in = new Intent(VideoActivity.this, VideoOnlineActivity.class);
                    in.putExtra("Name", videoTitle);
                    in.putExtra("link", link);
                    startActivity(in);
                } else {


                    File f = new File(Environment.getExternalStorageDirectory().getPath() + "/Kalemeh/" + videoId + ".mp4");

                    if (f.exists()) {
                        Intent in = new Intent(VideoActivity.this, VideoOnlineActivity.class);
                        in.putExtra("Name", videoTitle);
                        in.putExtra("link", Uri.fromFile(f).toString());
                        startActivity(in);
                    } else {
                        Intent in = new Intent(VideoActivity.this, VideoOnlineActivity.class);
                        in.putExtra("Name", videoTitle);
                        in.putExtra("link", link);
                        startActivity(in);
                    }
                }
            } else {
                File f = new File(Environment.getExternalStorageDirectory().getPath() + "/Kalemeh/" + videoId + ".mp4");

                if (f.exists()) {
                    Intent in = new Intent(VideoActivity.this, VideoOnlineActivity.class);
                    in.putExtra("Name", videoTitle);
                    in.putExtra("link", Uri.fromFile(f).toString());
                    startActivity(in);
                } else {
                    Intent in = new Intent(VideoActivity.this, VideoOnlineActivity.class);
                    in.putExtra("Name", videoTitle);
                    in.putExtra("link", link);
                    startActivity(in);
                }
            }

        });

        downloadButton.setOnClickListener(this::onDownloadClick);
        // Deleting needs no permission check here; the button is hidden whether or not a file was
        // found, and the result of delete is not checked.
        deleteButton.setOnClickListener(view -> {
            File f = new File(Environment.getExternalStorageDirectory().getPath() + "/Kalemeh/" + videoId + ".mp4");

            if (f.exists()) {
                f.delete();
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }

        });
        // The back icon behaves like the system back key and finishes the activity.
        backButton.setOnClickListener(view -> onBackPressed());

        shareButton.setOnClickListener(this::onShareClick);
    }

    /**
     * A raw, non-static inner AsyncTask, so parameters, progress and result travel as Object and
     * are cast, and it reads the activity's videoFile, videoId, deleteButton and downloadTask
     * directly.
     */
    @SuppressLint("StaticFieldLeak")
    public class DownloadTask extends AsyncTask {

        /**
         * Used only to reach the power service in onPreExecute.
         */
        public Context context;
        public PowerManager.WakeLock wakeLock;
        public ProgressDialog progressDialog;
        /**
         * Taken from the response header; getContentLength gives -1 when the length is unknown or
         * larger than an int can hold, and then no progress is published.
         */
        public int contentLength;
        /**
         * Makes onProgressUpdate format the size message only once, on the first update.
         */
        public boolean firstUpdate = true;

        public DownloadTask(Context context) {
            this.context = context;
            // Built here but shown only in onPreExecute.
            progressDialog = new ProgressDialog(VideoActivity.this);
            progressDialog.setTitle("دانلود فایل صوتی ...");
            progressDialog.setMessage("حجم فایل ...");
            // cancel(true) interrupts the worker, and the read loop also polls isCancelled. The
            // wake lock is released, the partial file is removed and the activity is closed.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "انصراف", (dialog, which) -> {
                downloadTask.cancel(true);
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                clearDownloadState();
                // Closes this activity after cancelling.
                onBackPressed();
            });
            // Stays indeterminate until the first progress value arrives, which never happens when
            // the length is unknown.
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Back and outside taps cannot dismiss it; the negative button is the only way out
            // during a download.
            progressDialog.setCancelable(false);
        }

        /**
         * Returns null when the copy finishes or the task is cancelled, and an error string
         * otherwise; onPostExecute tells success from failure by that null check.
         */
        @Override
        public String doInBackground(Object[] objects) {
            String[] sUrl = (String[]) objects;

            InputStream inputStream = null;
            HttpURLConnection httpURLConnection = null;
            FileOutputStream fileOutputStream = null;
            try {
                URL url = new URL(sUrl[0]);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.connect();

                // Any status other than 200 fails; a 404, for example, returns "Server returned
                // HTTP 404 Not Found".
                if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + httpURLConnection.getResponseCode() + " " + httpURLConnection.getResponseMessage();
                }

                contentLength = httpURLConnection.getContentLength();
                inputStream = httpURLConnection.getInputStream();
                // Creates or truncates the file at videoFile; if the folder is missing this throws
                // and the catch turns it into a failure string.
                fileOutputStream = new FileOutputStream(videoFile);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    if (isCancelled()) {
                        // A cancelled task's result is not delivered to onPostExecute. The cancel
                        // button deletes the file, but a cancel tapped before the file was opened
                        // finds none, so the file opened here is deleted too.
                        inputStream.close();
                        videoFile.delete();
                        return null;
                    }
                    // total is a long so total * 100 cannot overflow. Example: 26,214,400 of
                    // 52,428,800 bytes gives 2,621,440,000 / 52,428,800 = 50 percent.
                    total += count;

                    if (contentLength > 0)
                        publishProgress(new Integer[]{(int) (total * 100 / contentLength)});

                    fileOutputStream.write(data, 0, count);
                }
            } catch (Exception e) {
                return e.toString();
            } finally {
                try {
                    if (fileOutputStream != null)
                        fileOutputStream.close();
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException ignored) {
                }

                if (httpURLConnection != null)
                    httpURLConnection.disconnect();
            }
            // Reached only when the read loop ends with -1 and no exception.
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // A partial wake lock keeps the CPU running if the screen turns off during the
            // download.
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            // The one-hour timeout, 60 × 60 × 1000 = 3,600,000 ms, lets the lock release itself if
            // the task never finishes.
            wakeLock.acquire(60 * 60 * 1000L);

            progressDialog.show();
        }

        @Override
        public void onProgressUpdate(Object[] progress) {
            // Each call gets the single percentage value passed to publishProgress, on the UI
            // thread.
            Integer[] values = (Integer[]) progress;

            super.onProgressUpdate(values);
            // The first value switches the bar from indeterminate to a determinate 0 to 100 scale.
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(values[0]);

            if (firstUpdate) {
                firstUpdate = false;

                // Each unit divides by 1024 and the first unit strictly above 1 is chosen.
                // Example: 52,428,800 bytes gives 51,200 KB, 50 MB and about 0.049 GB, so the text
                // is "50.00" with the megabyte label; exactly 1024 bytes gives 1.0 KB, not above
                // 1, so it is shown as "1024.00" bytes.
                double bytes = contentLength;
                double kiloByte = bytes / 1024;
                double megaByte = kiloByte / 1024;
                double gigaByte = megaByte / 1024;
                double teraBytes = gigaByte / 1024;

                // The pattern "0.00" always prints two decimals.
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                String size = "حجم فایل  ";

                if (teraBytes > 1)
                    size += decimalFormat.format(teraBytes) + "  " + "ترابایت";
                else if (gigaByte > 1)
                    size += decimalFormat.format(gigaByte) + "  " + "گیگابایت";
                else if (megaByte > 1)
                    size += decimalFormat.format(megaByte) + "  " + "مگابایت";
                else if (kiloByte > 1)
                    size += decimalFormat.format(kiloByte) + "  " + "کیلوبایت";
                else
                    size += decimalFormat.format(bytes) + "  " + "بایت";
                progressDialog.setMessage(size);
            }
        }

        @Override
        public void onPostExecute(Object o) {
            // Called on the UI thread only after a run that was not cancelled, so a null result
            // here means the read loop completed.
            String result = (String) o;
            // Releases the lock taken in onPreExecute before the result is handled.
            wakeLock.release();
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // A non-null result is an error string: a toast is shown, any partial file is deleted,
            // and the delete button is hidden.
            if (result != null) {
                Toast.makeText(getApplicationContext(), "دانلود با اشکال مواجه شد!!!", Toast.LENGTH_SHORT).show();
                File f = new File(Environment.getExternalStorageDirectory().getPath() + "/Kalemeh/" + videoId + ".mp4");
                if (f.exists())
                    f.delete();
                deleteButton.setVisibility(View.GONE);
            } else {
                // A null result counts as success only if the file is actually present; otherwise
                // the same failure handling runs as for an error string.
                if (videoFile.exists()) {
                    Toast.makeText(getApplicationContext(), "کلیپ موفقیت دانلود شد و در گالری ذخیره شد", Toast.LENGTH_SHORT).show();
                    deleteButton.setVisibility(View.VISIBLE);

                    // A successful download is played straight away through its file Uri.
                    Intent in = new Intent(VideoActivity.this, VideoOnlineActivity.class);
                    in.putExtra("Name", videoTitle);
                    // The same file Uri that the clip card uses for a local copy.
                    in.putExtra("link", Uri.fromFile(videoFile).toString());
                    startActivity(in);
                } else {
                    Toast.makeText(getApplicationContext(), "دانلود با اشکال مواجه شد!!!", Toast.LENGTH_SHORT).show();
                    File f = new File(Environment.getExternalStorageDirectory().getPath() + "/Kalemeh/" + videoId + ".mp4");
                    if (f.exists())
                        f.delete();
                    deleteButton.setVisibility(View.GONE);
                }
            }
        }
    }
}
