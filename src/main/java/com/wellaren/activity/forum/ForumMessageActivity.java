package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** A forum screen whose content this part of the app doesn't hold. */
public final class ForumMessageActivity extends AppCompatActivity {
}
