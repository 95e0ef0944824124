/*
 * Shows the baby at the list position given in the intent as three action-bar tabs whose fragments
 * share one activity. onCreate loads the baby from MedisensDB, switches the action bar to tab mode
 * and adds the three tabs. Each tab selection then swaps the fragment at the same index in parts
 * into the activity's content view. The base context is wrapped with CalligraphyContextWrapper
 * before the activity uses it.
 */
package com.kn.medisens;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.kn.medisens.db.BabyEntries;
import com.kn.medisens.db.MedisensDB;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows one baby, picked by its position in the home list, as three action-bar tabs: profile,
 * vaccination and progress. The fragments read babyDetails from this activity.
 */
@SuppressWarnings("deprecation")
public class BabyDetails extends ActionBarActivity implements ActionBar.TabListener {
    /**
     * Key of the int extra that holds the list position; when the extra is missing, the position
     * falls back to 0, the first baby.
     */
    private static final String EXTRA_POS = "Position";
    /**
     * Set in onCreate before any tab is added, because adding the first tab selects it and puts a
     * fragment on screen straight away.
     */
    BabyEntries babyDetails;
    /**
     * The order must match the order of the tabs, since onTabSelected indexes this array by tab
     * position; each fragment is created once and reused for as long as the activity lives.
     */
    private final Fragment[] parts = {new BabyProfile(), new BabyVaccination(), new BabyProgress()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        babyDetails = MedisensDB.getBabyEntryAt(getIntent().getIntExtra(EXTRA_POS, 0));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Adding the first tab selects it, which calls onTabSelected with position 0 and shows the
        // profile fragment.
        actionBar.addTab(actionBar.newTab().setText(R.string.profile).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(R.string.vaccination).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(R.string.progress).setTabListener(this));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // replace keeps only one fragment in the content view at a time; the action bar commits ft
        // itself, so no commit is made here.
        ft.replace(android.R.id.content, parts[tab.getPosition()]);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
