/*
 * Launch screen that tints its action bar with the metadata's ActionBarBgColor and shows a
 * ForumAccountFragment for the metadata's ForumModuleId in the activity's content view. refresh
 * builds the fragment's argument bundle and swaps in a fresh fragment, and onCreate calls it only
 * on a fresh start.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.manager.MetadataManager;

/** The launcher screen: the account screen of the forum module that the metadata names. */
public final class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MetadataManager.Metadata metadata = ((ApplicationContext) getApplicationContext()).metadataManager.metadata;
        // Color.parseColor throws IllegalArgumentException when the metadata string isn't a colour
        // format it accepts, so a bad metadata.json stops this screen here.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(metadata.ActionBarBgColor)));
        // After a recreation the fragment manager restores the fragment already shown, so calling
        // refresh then would put a second copy on the screen.
        if (savedInstanceState == null) {
            refresh();
        }
    }

    /** Shows a new account screen, which loads the module's account again. */
    public void refresh() {
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID",
                ((ApplicationContext) getApplicationContext()).metadataManager.metadata.ForumModuleId);
        Fragment fragment = new ForumAccountFragment();
        fragment.setArguments(arguments);
        // replace drops whatever fragment is in android.R.id.content, so repeated refreshes never
        // stack account screens.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
