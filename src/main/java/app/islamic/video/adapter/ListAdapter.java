/*
 * Binds a list of video entries to card rows and decides what a tap on a card does.
 * onBindViewHolder fills each ProductViewHolder and routes card clicks to onItemClick, which reads
 * a signed-in flag and a "VIP" counter from the "hawij_prefs" preferences; each play spends one
 * unit of that counter. A file already saved in the app's files directory plays offline at once,
 * otherwise a dialog leads to playOnline or downloadAndPlay. The models list is held by reference,
 * so its owner can append to it and then notify the adapter.
 */
package app.islamic.video.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.islamic.video.R;
import app.islamic.video.activity.MainActivity;
import app.islamic.video.activity.VideoOfflineActivity;
import app.islamic.video.activity.VideoOnlineActivity;
import app.islamic.video.lib.Downloader;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class ListAdapter extends RecyclerView.Adapter {
    /**
     * Shared with the fragment that created the adapter; additions show only after a notify call.
     */
    public List<ListModel> models;
    /**
     * Must be a MainActivity, because onItemClick casts it to call requestAccess.
     */
    public Context context;

    public ListAdapter(Context context, List<ListModel> models) {
        this.context = context;
        this.models = models;
    }

    /**
     * Opens the streaming player with the entry's name, link and id (as a String), then spends one
     * unit of the "VIP" counter. Reached only from the dialog, after onItemClick has checked that
     * the counter is above zero.
     */
    public void playOnline(ListModel model, SharedPreferences prefs, DialogInterface dialog, int which) {
        Intent intent = new Intent(context, VideoOnlineActivity.class);
        intent.putExtra("Name", model.name);
        intent.putExtra("link", model.link);
        intent.putExtra("id", String.valueOf(model.id));
        context.startActivity(intent);

        SharedPreferences.Editor editor = prefs.edit();
        // Read-modify-write of the counter: with VIP at 3 this stores 2.
        editor.putInt("VIP", (prefs.getInt("VIP", 0) - 1));
        editor.apply();
    }

    /**
     * Starts a Downloader task for the entry's link, passing the id and name, and spends one unit
     * of the counter right after the task is started, as playOnline does.
     */
    public void downloadAndPlay(ListModel model, SharedPreferences prefs, DialogInterface dialog, int which) {
        Downloader downloader = new Downloader(context, String.valueOf(model.id), model.name);
        downloader.execute(new String[]{model.link});

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("VIP", (prefs.getInt("VIP", 0) - 1));
        editor.apply();
    }

    /**
     * Gates playback on two preference values. If "sign0" is false, or the "VIP" counter is 0 or
     * less, nothing plays and MainActivity.requestAccess is called, with a toast in the counter
     * case. With a positive counter, a file named after the id (such as 42.mp4) plays offline and
     * costs one unit. Without the file the user picks online or download; only a choice spends a
     * unit, so dismissing the dialog costs nothing.
     */
    public void onItemClick(ListModel model, View view) {
        SharedPreferences prefs = context.getSharedPreferences("hawij_prefs", Context.MODE_PRIVATE);
        if (prefs.getBoolean("sign0", false)) {
            if (prefs.getInt("VIP", 0) > 0) {
                File file = new File(context.getFilesDir().getPath() + "/" + model.id + ".mp4");
                if (file.exists()) {
                    Intent intent = new Intent(context, VideoOfflineActivity.class);
                    intent.putExtra("Name", model.name);
                    // The offline player gets the id as its "link" extra, the same value that
                    // names the local file.
                    intent.putExtra("link", String.valueOf(model.id));
                    context.startActivity(intent);

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("VIP", (prefs.getInt("VIP", 0) - 1));
                    editor.apply();
                } else {
                    new AlertDialog.Builder(context)
                            .setTitle("پخش کلیپ")
                            .setMessage("برای پخش کلیپ یک گزینه را انتخاب کنید")
                            .setPositiveButton("پخش آنلاین", (dialog, which) ->
                                    playOnline(model, prefs, dialog, which))
                            .setNegativeButton("دانلود و پخش آفلاین", (dialog, which) ->
                                    downloadAndPlay(model, prefs, dialog, which))
                            .show();
                }
            } else {
                Toast.makeText(context, "برای تماشای ویدیو سکه کافی ندارید", Toast.LENGTH_SHORT).show();
                ((MainActivity) context).requestAccess();
            }
        } else {
            ((MainActivity) context).requestAccess();
        }
    }

    public ProductViewHolder inflateViewHolder() {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_video, null);
        return new ProductViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates ProductViewHolder instances, so this cast holds.
        ProductViewHolder productViewHolder = (ProductViewHolder) holder;
        ListModel listModel = models.get(position);
        productViewHolder.titleView.setText(listModel.name);
        productViewHolder.authorView.setText(listModel.author);
        // A views count of 120 shows as "View 120".
        productViewHolder.viewsView.setText("View " + listModel.views);
        // The listener captures this position's model, so a recycled holder gets a new listener on
        // each bind and a tap acts on the row's current entry.
        productViewHolder.cardView.setOnClickListener(view -> onItemClick(listModel, view));
        Glide.with(context).load(listModel.image).into(productViewHolder.imageView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder();
    }

    /**
     * Looks up the row's views once per inflation, so binding does no view lookups.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView authorView;
        public TextView titleView;
        public ImageView imageView;
        public TextView viewsView;

        public ProductViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_click);
            titleView = itemView.findViewById(R.id.textTitle);
            imageView = itemView.findViewById(R.id.imageView);
            ImageView downloadView = itemView.findViewById(R.id.imageViewdown);
            authorView = itemView.findViewById(R.id.txtauthor);
            viewsView = itemView.findViewById(R.id.txtview);
        }
    }
}
