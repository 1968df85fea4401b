/*
 * Hosts two tabs, Learn and Test, over a ViewPager2; each tab is a fragment built from the type,
 * id and student id in the launching intent. The "test" extra chooses the starting tab: an empty
 * string opens Learn, and any other value opens Test.
 */
package com.calrimex.studyapp.new_comp.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.new_comp.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class OverviewActivity extends AppCompatActivity {
    ViewPager2 viewPager;
    TabLayout tabLayout;
    String type,test,id,studentId;
    /**
     * List order sets the page position: index 0 is LearnFragment and index 1 is TestFragment2,
     * matching the tab labels below.
     */
    List<Fragment> list = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overview);
        studentId = getIntent().getStringExtra("studId");
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        type = getIntent().getStringExtra("type");
        test = getIntent().getStringExtra("test");
        id = getIntent().getStringExtra("id");
        list.add(new LearnFragment(type,id,studentId));
        list.add(new TestFragment2(type,id,studentId));
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(OverviewActivity.this,list);
        viewPager.setAdapter(viewPagerAdapter);
        // attach must come after setAdapter, because TabLayoutMediator requires the ViewPager2 to
        // already have an adapter and builds one tab per page from it.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            if (position==0)
            {
                tab.setText("Learn");
            }
            if (position==1)
            {
                tab.setText("Test");
            }

        }).attach();
        // A missing "test" extra makes test null, and isEmpty then throws, so callers must pass at
        // least an empty string.
        if (test.isEmpty())
        {
            viewPager.setCurrentItem(0);
        }
        else
        {
            viewPager.setCurrentItem(1);
        }

    }

    public void onBack(View view) {
        onBackPressed();
    }
}
