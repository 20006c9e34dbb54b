/*
 * Reads the bundled metadata.json asset once at construction into the public metadata object. Any
 * read or parse failure, a missing key included, is rethrown as IllegalStateException, so a
 * MetadataManager only exists with all three values set.
 */
package com.wellaren.manager;

import android.content.Context;

import org.json.JSONObject;

import java.util.Scanner;

/** The app's look and forum module, read from the metadata.json asset that ships with the app. */
public final class MetadataManager {
    public final Metadata metadata = new Metadata();

    public static final class Metadata {
        /** "DARK" picks the dark layouts; any other value the light ones. */
        public String PrimaryBgColor;
        public String ActionBarBgColor;
        public long ForumModuleId;
    }

    public MetadataManager(Context context) {
        try {
            JSONObject json = new JSONObject(
                    new Scanner(context.getAssets().open("metadata.json"), "UTF-8").useDelimiter("\\A").next());
            metadata.PrimaryBgColor = json.getString("PrimaryBgColor");
            metadata.ActionBarBgColor = json.getString("ActionBarBgColor");
            // getLong accepts a JSON number or a numeric string.
            metadata.ForumModuleId = json.getLong("ForumModuleId");
        } catch (Exception ex) {
            throw new IllegalStateException("metadata.json can't be read", ex);
        }
    }
}
