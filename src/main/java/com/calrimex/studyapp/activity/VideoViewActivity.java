/*
 * Reads the chapter's id, title, and exercise and test totals from the launching intent. It then
 * builds a fragment list and a parallel title list, which drive the ViewPager2 adapter and the
 * TabLayout labels. A page-change callback walks the fragment list on every selection and calls
 * play or pause on each fragment through RecycleItemClickListener. The fragments reach back into
 * this activity through getChapterID.
 */
package com.calrimex.studyapp.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.fragment.ExerciseFagment;
import com.calrimex.studyapp.fragment.LessonFragment;
import com.calrimex.studyapp.fragment.TestFragment;
import com.calrimex.studyapp.new_comp.adapter.ViewPagerAdapter;
import com.calrimex.studyapp.util.RecycleItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the Lessons, Exercises and Tests tabs of one chapter. A tab whose total is "0" is left
 * out. The fragments read the chapter id through getChapterID().
 */
public class VideoViewActivity extends AppCompatActivity {
    ViewPager2 viewPager;
    TabLayout tabLayout;
    private TextView txtChapterTitle;
    private Button btnBack;
    private String chapterId, chapterTitle, totEx, totTst;
    private int position;
    /**
     * list and titles must stay the same length and in the same order: the pages come from list
     * and the tab labels from titles at the same index.
     */
    List<Fragment> list = new ArrayList<>();
    List<String> titles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_video_view);

        // position is only logged here.
        position = getIntent().getIntExtra("position", 0);
        chapterTitle = getIntent().getStringExtra("chapter_title");
        chapterId = getIntent().getStringExtra("chapter_id");
        totEx = getIntent().getStringExtra("totex");
        totTst = getIntent().getStringExtra("tottst");
        Log.i("video", "chapter " + chapterId + " pos " + position);

        txtChapterTitle = findViewById(R.id.txtChapterTitle);
        txtChapterTitle.setText(chapterTitle);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);

        // List order sets tab order. Exercises and Tests are added only when the chapter has any.
        list.add(LessonFragment.newInstance(1));
        titles.add("Lessons");
        // "0".equals gives false for a missing extra, so a null total keeps the tab. Example:
        // totex "0" and tottst "4" give Lessons and Tests, and Tests becomes page 1.
        if (!"0".equals(totEx)) {
            // The numbers passed to newInstance stay 1, 2 and 3, whatever page the fragment ends
            // up on.
            list.add(ExerciseFagment.newInstance(2));
            titles.add("Exercises");
        }
        if (!"0".equals(totTst)) {
            list.add(TestFragment.newInstance(3));
            titles.add("Tests");
        }

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(VideoViewActivity.this, list);
        viewPager.setAdapter(viewPagerAdapter);
        // ViewPager2 makes a page only once it is shown, after onPageSelected has called its
        // fragment; keeping all the tabs' pages lets the fragments hear onPlayFragment.
        viewPager.setOffscreenPageLimit(2);
        new TabLayoutMediator(tabLayout, viewPager, (tab, pos) -> tab.setText(titles.get(pos))).attach();

        // Only the visible tab plays; every other tab is paused.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int selected) {
                super.onPageSelected(selected);
                Log.i("video", "page " + selected);
                for (int i = 0; i < list.size(); i++) {
                    // Every fragment in list must implement RecycleItemClickListener, or this cast
                    // throws. In the totex "0" example, selecting page 1 plays the Tests fragment
                    // and pauses Lessons.
                    RecycleItemClickListener fragment = (RecycleItemClickListener) list.get(i);
                    if (i == selected) {
                        fragment.onPlayFragment();
                    } else {
                        fragment.onPauseFragment();
                    }
                }
            }
        });
    }

    public String getChapterID() {
        // Returns the chapter_id extra as received, or null when the intent had none.
        return chapterId;
    }
}
