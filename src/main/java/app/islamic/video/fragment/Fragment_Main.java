/*
 * Shows one category of videos as a scrolling list that loads further pages from a web API.
 * buildUrl turns the "FRG" argument, page and limit into apiUrl; loadVideos fetches the first page
 * and installs a ListAdapter over the shared models list. Reaching the bottom increments page and
 * requests the next one, which onPageLoaded appends or onPageError rolls back, and hasMore keeps
 * only one such request pending. Pull-to-refresh resets the state and calls loadVideos again; both
 * request kinds fall back to a cached response when offline.
 */
package app.islamic.video.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.islamic.video.R;
import app.islamic.video.adapter.ListAdapter;
import app.islamic.video.adapter.ListModel;
import app.islamic.video.lib.Utilities;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Main extends Fragment {
    public Context context;
    public RecyclerView recyclerView;
    public ProgressBar progressBar, loadMoreProgressBar;

    public SwipeRefreshLayout swipeRefresh;
    public ListAdapter adapter;

    /**
     * Zero-based page index sent to the API: 0 for the first load and after each refresh,
     * incremented once per bottom-of-list request.
     */
    public int page;
    public int limit;

    public List<ListModel> models;
    /**
     * Gate for the scroll loader: false while a page request is pending and after an empty
     * response, true otherwise.
     */
    public Boolean hasMore = true;
    /**
     * Set when a load starts; cleared only when the first-page request fails and a retry is
     * scheduled.
     */
    public Boolean isLoading = false;

    /**
     * A snapshot string, so buildUrl must run after page or limit changes and before a request is
     * queued.
     */
    public String apiUrl;

    /**
     * Picks the category id parameter from the "FRG" argument (0 to 7, as set by the pager) and
     * appends the current limit and page; with limit 20 and page 2 the query ends in
     * limit=20&page=2. Any other value leaves apiUrl unchanged, and getArguments must be set
     * before this runs.
     */
    public void buildUrl() {
        int fragmentType = getArguments().getInt("FRG");

        switch (fragmentType) {
            case 0:
                apiUrl = "https://video-api.example/App-V2/api/getvideo.php?id=2&link=0&authorz=0&limit=" + limit + "&page=" + page;
                break;
            case 1:
                apiUrl = "https://video-api.example/App-V2/api/getvideo.php?id=4&link=0&authorz=0&limit=" + limit + "&page=" + page;
                break;
            case 2:
                apiUrl = "https://video-api.example/App-V2/api/getvideo.php?id=1&link=0&authorz=0&limit=" + limit + "&page=" + page;
                break;
            case 3:
                apiUrl = "https://video-api.example/App-V2/api/getvideo.php?id=6&link=0&authorz=0&limit=" + limit + "&page=" + page;
                break;
            case 4:
                apiUrl = "https://video-api.example/App-V2/api/getvideo.php?id=7&link=0&authorz=0&limit=" + limit + "&page=" + page;
                break;
            case 5:
                apiUrl = "https://video-api.example/App-V2/api/getvideo.php?id=8&link=0&authorz=0&limit=" + limit + "&page=" + page;
                break;
            case 6:
                apiUrl = "https://video-api.example/App-V2/api/getvideo.php?id=9&link=0&authorz=0&limit=" + limit + "&page=" + page;
                break;
            case 7:
                apiUrl = "https://video-api.example/App-V2/api/getvideo.php?id=0&link=0&authorz=0&limit=" + limit + "&page=" + page;
                break;
        }
    }

    /**
     * Handles a later page: each object of the JSON array becomes a ListModel from nine fields, in
     * constructor order, appended after the rows already shown. An empty body shows a toast and
     * sets hasMore to false, stopping scroll loading until a refresh; a body of "[]" is not empty,
     * so it adds nothing and paging stays on.
     */
    public void onPageLoaded(String response) {
        loadMoreProgressBar.setVisibility(View.GONE);
        hasMore = true;

        if (response.length() > 0) {
            try {
                JSONArray jsonArray = new JSONArray(response);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonModelObject = jsonArray.getJSONObject(i);
                    ListModel model = new ListModel(
                            jsonModelObject.getInt("ID"),
                            jsonModelObject.getInt("Model"),
                            jsonModelObject.getInt("View"),
                            jsonModelObject.getString("Name"),
                            jsonModelObject.getString("Artist"),
                            jsonModelObject.getString("Link"),
                            jsonModelObject.getString("NamesAlbum"),
                            jsonModelObject.getString("Date"),
                            jsonModelObject.getString("Img")
                    );
                    models.add(model);
                }

                adapter.notifyDataSetChanged();

            } catch (JSONException e) {
                // A malformed entry stops parsing; entries before it stay in models but the notify
                // above is skipped.
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, "no data available", Toast.LENGTH_SHORT).show();
            hasMore = false;
        }
    }

    /**
     * Paging is switched back on after an error. page is stepped back, so the next request asks
     * for the page that failed again.
     */
    public void onPageError(VolleyError error) {
        loadMoreProgressBar.setVisibility(View.GONE);
        hasMore = true;
        page--;

        // The context is cast to Activity, so the fragment must sit in an Activity context.
        if (!((Activity) context).isFinishing()) {
            loadMoreProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the first page. The main progress bar replaces the list until the response arrives;
     * on success a new ListAdapter is built over models and set on the RecyclerView, the only
     * place the adapter field is assigned.
     */
    public final void loadVideos() {
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, apiUrl,
                response -> {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonModelObject = jsonArray.getJSONObject(i);
                            ListModel model = new ListModel(
                                    jsonModelObject.getInt("ID"),
                                    jsonModelObject.getInt("Model"),
                                    jsonModelObject.getInt("View"),
                                    jsonModelObject.getString("Name"),
                                    jsonModelObject.getString("Artist"),
                                    jsonModelObject.getString("Link"),
                                    jsonModelObject.getString("NamesAlbum"),
                                    jsonModelObject.getString("Date"),
                                    jsonModelObject.getString("Img")
                            );
                            models.add(model);
                        }

                        adapter = new ListAdapter(context, models);
                        recyclerView.setAdapter(adapter);

                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure still brings the list back, showing whatever entries
                        // were parsed before it.
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                },
                error -> {
                    // Retries a second later, and keeps retrying on each error, until the activity
                    // is finishing.
                    if (!((Activity) context).isFinishing()) {
                        // The retry reuses apiUrl as it stands, so it asks for the same page
                        // again.
                        new Handler().postDelayed(this::loadVideos, 1000);
                        isLoading = false;
                    }
                }) {
            // Without a connection, deliver the cached response if there is one
            @Override
            public void deliverError(VolleyError error) {
                // Only NoConnectionError falls back; timeouts and server errors go to the error
                // listener. The cached bytes go through the request's own parseNetworkResponse, so
                // the listener gets a String just as from a live response, and the return skips
                // the error path. Offline with a cached first page, the list fills from the cache
                // instead of retrying every second.
                if (error instanceof NoConnectionError) {
                    Cache.Entry entry = getCacheEntry();
                    if (entry != null) {
                        super.deliverResponse(parseNetworkResponse(
                                new NetworkResponse(entry.data, entry.responseHeaders)).result);
                        return;
                    }
                }
                super.deliverError(error);
            }

            @Override
            public void deliverResponse(String response) {
                super.deliverResponse(response);
            }

            @Override
            public VolleyError parseNetworkError(VolleyError error) {
                return error;
            }
        };

        // Every request goes through the app's one queue.
        Utilities.requestQueue(context).add(stringRequest);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_layout, container, false);

        // Kept for later casts to Activity here and to MainActivity in ListAdapter.
        this.context = container.getContext();
        progressBar = view.findViewById(R.id.progress_bar);
        loadMoreProgressBar = view.findViewById(R.id.progress_barz);
        recyclerView = view.findViewById(R.id.recylcerView);

        // Set before buildUrl, because apiUrl copies their current values.
        page = 0;
        limit = 20;
        buildUrl();
        progressBar.setVisibility(View.GONE);
        loadMoreProgressBar.setVisibility(View.GONE);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        // Must exist before loadVideos runs at the end of this method, since its listener appends
        // to it.
        models = new ArrayList<>();

        swipeRefresh = view.findViewById(R.id.swipe_container);
        // Repeats the initial setup and reloads page 0 into a new, empty models list; the next
        // successful loadVideos builds an adapter over this list in place of the one holding the
        // old entries.
        swipeRefresh.setOnRefreshListener(() -> {
            page = 0;
            limit = 20;
            hasMore = true;
            buildUrl();
            progressBar.setVisibility(View.GONE);
            loadMoreProgressBar.setVisibility(View.GONE);

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setNestedScrollingEnabled(false);
            models = new ArrayList<>();

            // adapter is still null while the first load is in flight.
            if (isLoading && adapter != null) {
                models.clear();
                adapter.notifyDataSetChanged();
            }

            loadVideos();
            // The swipe indicator is cleared at once; progressBar shows the loading instead.
            swipeRefresh.setRefreshing(false);
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires on a downward scroll once the list cannot scroll further down and no page
                // request is pending. After the first 20 rows, reaching the end requests page 1;
                // hasMore then blocks new triggers until onPageLoaded or onPageError sets it back.
                if (dy > 0 && !recyclerView.canScrollVertically(130) && hasMore) {
                    isLoading = true;
                    // Moved forward before buildUrl so the URL asks for the next page; onPageError
                    // moves it back on failure.
                    page++;

                    buildUrl();

                    hasMore = false;
                    // The bottom bar shows while the page loads; both callbacks hide it.
                    loadMoreProgressBar.setVisibility(View.VISIBLE);

                    StringRequest stringRequest = new StringRequest(
                            Request.Method.GET,
                            apiUrl,
                            Fragment_Main.this::onPageLoaded,
                            Fragment_Main.this::onPageError) {
                        // Without a connection, deliver the cached response if there is one
                        @Override
                        public void deliverError(VolleyError error) {
                            if (error instanceof NoConnectionError) {
                                Cache.Entry entry = getCacheEntry();
                                if (entry != null) {
                                    super.deliverResponse(parseNetworkResponse(
                                            new NetworkResponse(entry.data, entry.responseHeaders)).result);
                                    return;
                                }
                            }
                            super.deliverError(error);
                        }

                        @Override
                        public void deliverResponse(String response) {
                            super.deliverResponse(response);
                        }

                        @Override
                        public VolleyError parseNetworkError(VolleyError error) {
                            return error;
                        }
                    };
                    Utilities.requestQueue(context).add(stringRequest);
                }
            }
        });

        loadVideos();
        return view;
    }
}
