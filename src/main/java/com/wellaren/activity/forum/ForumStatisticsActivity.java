/*
 * Screen that tints its action bar with the metadata colour and hosts a ForumStatisticsFragment.
 * It hands the fragment the starting intent's extras unchanged as its arguments, so the module id
 * the caller put there reaches the fragment.
 */
package com.wellaren.activity.forum;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumStatisticsFragment;

/** Shows the statistics of the forum module that it is started with (ARG_MODULE_ID). */
public final class ForumStatisticsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String color = ((ApplicationContext) getApplicationContext()).metadataManager.metadata.ActionBarBgColor;
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        // On recreation the restored fragment is kept, so a fragment is only added on a fresh
        // start.
        if (savedInstanceState == null) {
            Fragment fragment = new ForumStatisticsFragment();
            // getExtras returns null when the activity is started without extras; the fragment
            // then has no arguments.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
