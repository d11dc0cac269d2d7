/*
 * Checks Fragment_Main's paging against the backend. Each pager tab asks for its own category, and
 * pages of 20 are appended on scroll until an empty page arrives. Failed requests are retried, and
 * pull to refresh returns to the first page. tab selects a pager position and waits for that
 * fragment's list to show rows. backend.failOn and failNext set which query the backend fails and
 * how many times.
 */
package app.islamic.video.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.islamic.video.Host;
import app.islamic.video.R;
import app.islamic.video.activity.MainActivity;
import app.islamic.video.adapter.ListAdapter;
import app.islamic.video.adapter.ListModel;

import backend.Backend;

import com.android.volley.NetworkDispatcher;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentMainTest {
    /**
     * The category id expected at each pager position, in tab order; each fragment's apiUrl must
     * contain ?id= followed by it.
     */
    static final int[] CATEGORIES = {2, 4, 1, 6, 7, 8, 9, 0};
    Backend backend;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    public static Fragment_Main tab(MainActivity activity, int position) {
        activity.viewPager.setCurrentItem(position);
        // The tag follows the android:switcher:<pager id>:<position> form that
        // FragmentPagerAdapter gives its fragments.
        Fragment_Main fragment = (Fragment_Main) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        Host.await(() -> fragment.recyclerView.getVisibility() == View.VISIBLE && fragment.recyclerView.getChildCount() > 0);
        return fragment;
    }

    Fragment_Main launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return tab(activity, 0);
    }

    void refresh(Fragment_Main fragment) throws Exception {
        // SwipeRefreshLayout exposes no public way to fire its listener. The private mListener
        // field is therefore read by reflection and called directly, as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.swipeRefresh)).onRefresh();
    }

    static long networkThreads() {
        // Counts live Volley network dispatcher threads; a growing count would mean a new request
        // queue per request.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    void scrollDown(Fragment_Main fragment) {
        // Scrolls far past the end to trigger loading the next page, then waits until the
        // load-more bar is hidden again.
        fragment.recyclerView.scrollBy(0, 100000);
        Host.await(() -> fragment.loadMoreProgressBar.getVisibility() == View.GONE);
    }

    @Test
    public void eachTabShowsFirstPageOfItsCategory() {
        Fragment_Main first = launch();
        ListAdapter.ProductViewHolder card =
                (ListAdapter.ProductViewHolder) first.recyclerView.findViewHolderForAdapterPosition(0);
        String[] row = backend.videos.get(0);
        assertEquals(row[3], card.titleView.getText().toString());
        assertEquals(row[4], card.authorView.getText().toString());
        assertEquals("View " + row[2], card.viewsView.getText().toString());
        Host.await(() -> card.imageView.getDrawable() != null);
        for (int i = 0; i < CATEGORIES.length; i++) {
            Fragment_Main fragment = tab(activity, i);
            assertTrue(fragment.apiUrl, fragment.apiUrl.contains("?id=" + CATEGORIES[i] + "&"));
            assertFalse(fragment.models.isEmpty());
            for (ListModel model : fragment.models) {
                assertEquals(CATEGORIES[i], model.model);
            }
        }
        // The first page holds exactly 20 rows, the page size in the query.
        assertEquals(20, first.models.size());
    }

    @Test
    public void scrollingAppendsPagesUntilAnEmptyOne() {
        Fragment_Main fragment = launch();
        long threads = networkThreads();
        scrollDown(fragment);
        // The second page adds row 21, and the adapter then reports 22 items.
        assertEquals(22, fragment.adapter.getItemCount());
        assertEquals(21, fragment.models.get(20).id);
        scrollDown(fragment);
        Host.await(() -> ShadowToast.showedToast("no data available"));
        // An empty page shows the no-data toast and clears hasMore, so the next scroll requests
        // nothing and page stays at 2.
        assertFalse(fragment.hasMore);
        scrollDown(fragment);
        assertEquals(2, fragment.page);
        assertEquals(threads, networkThreads());
    }

    @Test
    public void failedPageIsAskedForAgain() {
        Fragment_Main fragment = launch();
        // Fails the request for page 1 once. page stays 0 and hasMore stays true, so the page can
        // be asked for again.
        backend.failOn = "id=2&link=0&authorz=0&limit=20&page=1";
        backend.failNext = 1;
        scrollDown(fragment);
        assertTrue(fragment.hasMore);
        assertEquals(0, fragment.page);
        assertEquals(20, fragment.models.size());
        // Scrolling up first lets the next scroll down reach the end again and retry.
        fragment.recyclerView.scrollBy(0, -100);
        scrollDown(fragment);
        assertEquals(21, fragment.models.get(20).id);
    }

    @Test
    public void pullToRefreshReloadsFirstPage() throws Exception {
        Fragment_Main fragment = launch();
        scrollDown(fragment);
        refresh(fragment);
        Host.await(() -> fragment.recyclerView.getVisibility() == View.VISIBLE);
        assertEquals(0, fragment.page);
        assertEquals(20, fragment.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void refreshWhileTheFirstPageLoads() throws Exception {
        Fragment_Main fragment;
        // Holding the backend's monitor keeps the first page unanswered while refresh fires, so
        // both loads overlap.
        synchronized (backend) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            fragment = (Fragment_Main) activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
            refresh(fragment);
        }
        Host.await(() -> fragment.recyclerView.getVisibility() == View.VISIBLE);
        assertEquals(0, fragment.page);
    }

    @Test
    public void failedFirstPageIsRetriedASecondApartUntilItLoads() {
        backend.failOn = "id=2&link=0&authorz=0&limit=20&page=0";
        // Three failures, each retried a second of looper time later, so launch cannot return
        // before 3000 ms of uptime.
        backend.failNext = 3;
        long start = SystemClock.uptimeMillis();
        Fragment_Main fragment = launch();
        assertTrue(SystemClock.uptimeMillis() - start >= 3000);
        assertEquals(0, backend.failNext);
        assertEquals(20, fragment.models.size());
        assertNotNull(fragment.adapter);
    }
}
