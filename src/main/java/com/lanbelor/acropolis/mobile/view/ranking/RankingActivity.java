/*
 * Sets up the ranking screen: a ViewPager fed by RankingPagerAdapter, with a TabLayout bound to
 * it. The tab labels come from the ranking_tabs string array by index.
 */
package com.lanbelor.acropolis.mobile.view.ranking;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.extensions.ActivityUtilsKt;

import kotlin.Unit;

/**
 * The ranking tabs (members, companies, contents); the first start shows the month's hall of fame
 * over them, which shares this activity's RankingViewModel.
 */
public final class RankingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        ActivityUtilsKt.setupActionBar(this, findViewById(R.id.toolbar), true, actionBar -> {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.ranking_title);
            return Unit.INSTANCE;
        });
        ViewPager pager = findViewById(R.id.rankingViewPager);
        pager.setAdapter(new RankingPagerAdapter(getSupportFragmentManager()));
        TabLayout tabs = findViewById(R.id.rankingTabLayout);
        // setupWithViewPager makes one tab per adapter page, and the loop below then overwrites
        // their text.
        tabs.setupWithViewPager(pager);
        String[] titles = getResources().getStringArray(R.array.ranking_tabs);
        // The array must not have more entries than the adapter has pages, since getTabAt returns
        // null past the last tab.
        for (int i = 0; i < titles.length; i++) {
            tabs.getTabAt(i).setText(titles[i]);
        }
        // The hall of fame is shown only on a fresh start; after recreation the fragment manager
        // restores it if it was still open.
        if (savedInstanceState == null) {
            RankingHonorUserFragment.Companion.show(getSupportFragmentManager());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes the activity directly instead of going through back handling.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
