/*
 * Boots the backend and launches MainActivity under Robolectric. It then walks every pager tab,
 * checking the title the strip shows, and prints the first three rows of tab 0. Each tab change is
 * followed by one main-looper step so the title strip can update before it is read.
 */
package app.islamic.video;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.islamic.video.activity.MainActivity;
import app.islamic.video.adapter.ListModel;
import app.islamic.video.fragment.FragmentMainTest;
import app.islamic.video.fragment.Fragment_Main;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the stand-in backend, then the launcher, printing what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Backend.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.viewPager;
        // The tab strip's middle title is the tab shown
        TextView title = (TextView) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(1);
        // Walks from the last tab to the first, so the final step leaves tab 0 current before its
        // rows are read.
        for (int i = pager.getAdapter().getCount() - 1; i >= 0; i--) {
            pager.setCurrentItem(i, false);
            Host.await(() -> true);
            System.out.println("tab " + i + ": " + title.getText());
            assertEquals(pager.getAdapter().getPageTitle(i), title.getText());
        }
        Fragment_Main first = FragmentMainTest.tab(activity, 0);
        // subList(0, 3) throws if the first tab holds fewer than three rows.
        for (ListModel row : first.models.subList(0, 3)) {
            System.out.println(row.name + " | " + row.author + " | View " + row.views);
        }
        assertEquals(8, pager.getAdapter().getCount());
    }
}
