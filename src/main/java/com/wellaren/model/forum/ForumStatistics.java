/*
 * Parses a forum statistics data object into nullable counts.
 */
package com.wellaren.model.forum;

import org.json.JSONObject;

/** A forum's counts; a count the server leaves out is null. */
public final class ForumStatistics {
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;

    public ForumStatistics(JSONObject json) {
        totalThreads = count(json, "totalThreads");
        totalPosts = count(json, "totalPosts");
        totalMembers = count(json, "totalMembers");
        activeMembers = count(json, "activeMembers");
        totalOnline = count(json, "totalOnline");
        guestOnline = count(json, "guestOnline");
    }

    private static Long count(JSONObject json, String name) {
        // has separates absent keys from present ones. {"totalPosts":12} gives totalPosts 12 and
        // totalThreads null, while a present but non-numeric value or JSON null becomes 0 through
        // optLong.
        return json.has(name) ? json.optLong(name) : null;
    }
}
