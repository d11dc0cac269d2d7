package app.islamic.video;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.islamic.video.activity.MainActivity;
import app.islamic.video.adapter.ListModel;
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
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println("tab " + i + ": " + pager.getAdapter().getPageTitle(i));
        }
        Fragment_Main first = (Fragment_Main) activity.getSupportFragmentManager().getFragments().get(0);
        Host.await(() -> first.recyclerView.getVisibility() == RecyclerView.VISIBLE);
        for (ListModel row : first.models.subList(0, 3)) {
            System.out.println(row.name + " | " + row.author + " | View " + row.like);
        }
        assertEquals(8, pager.getAdapter().getCount());
    }
}
