/*
 * Supplies the category tabs: titles gives both the tab count and each tab's label, and getItem
 * builds a new Fragment_Main whose "FRG" argument is the tab position, so positions 0 to 7 select
 * the matching case in buildUrl.
 */
package app.islamic.video.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    public String[] titles = new String[]{"آرشیو هفتگی", "آموزش تصویری", "کلیپ تصویری", "سریال", "فیلم",
            "پیشنهادی", "برگزیده", "تازه ها"};

    public ViewPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putInt("FRG", position);

        Fragment fragment = new Fragment_Main();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
