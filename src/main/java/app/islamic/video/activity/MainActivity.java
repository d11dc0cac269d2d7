/*
 * Hosts the tabbed launcher. The layout's pager is filled by a ViewPagerAdapter built on the
 * support fragment manager, and requestAccess sends the user to LoginActivity. The pager field is
 * set only in onCreate, so it is null before that call.
 */
package app.islamic.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.islamic.video.R;
import app.islamic.video.fragment.ViewPagerAdapter;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * The launcher: one tab of videos for each category of ViewPagerAdapter.
 */
public class MainActivity extends AppCompatActivity {
    public ViewPager viewPager;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept every view inflated in this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
    }

    /**
     * Called by ListAdapter when the user is not signed in or has no coins left.
     */
    public void requestAccess() {
        startActivity(new Intent(this, LoginActivity.class));
    }
}
