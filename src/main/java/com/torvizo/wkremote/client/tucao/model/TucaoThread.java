/*
 * Parses a thread listing response into paging bounds, the largest like count, the share block and
 * the hot and new comment lists. A missing required key throws JSONException from the constructor,
 * while bad numbers fall back to 0 and bad comments are skipped. ThreadShareInfo is allocated at
 * field initialisation, so a TucaoThread built with no arguments still has a non-null shareInfo
 * with null fields.
 */
package com.torvizo.wkremote.client.tucao.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TucaoThread {

    public String tid;
    public int minId;
    public int maxId;
    public int maxLikes;
    public List<ThreadComment> hotComments = new ArrayList<ThreadComment>();
    public List<ThreadComment> newComments = new ArrayList<ThreadComment>();
    public ThreadShareInfo shareInfo = new ThreadShareInfo();

    public TucaoThread() {

    }

    public TucaoThread(final JSONObject json) throws JSONException {
        final JSONObject data = json.getJSONObject("data");
        tid = data.getString("tid");
        // Unlike TucaoDetail, the IDs are kept as ints here; max_id, min_id and max_likes must
        // each be present, and a non-numeric value leaves 0.
        final String mid = data.getString("max_id");
        try {
            maxId = Integer.parseInt(mid);
        } catch (final Exception e) {
        }
        final String min_id = data.getString("min_id");
        try {
            minId = Integer.parseInt(min_id);
        } catch (final Exception e) {
        }
        final String maxLike = data.getString("max_likes");
        try {
            maxLikes = Integer.parseInt(maxLike);
        } catch (final Exception e) {
        }
        final JSONObject shareinfo = data.getJSONObject("shareinfo");
        final JSONObject wxshare = shareinfo.getJSONObject("wxshare");
        // title and content fall back to a fixed default string when missing; link has no fallback
        // and is required.
        shareInfo.title = wxshare.optString("title", "悟空遥控器");
        shareInfo.content = wxshare.optString("content", "悟空遥控器");
        shareInfo.link = wxshare.getString("link");

        // isNull treats a missing key and an explicit JSON null alike, leaving the list empty; new
        // comments are read before hot ones.
        if (!data.isNull("new")) {
            final JSONArray times = data.getJSONArray("new");
            for (int i = 0; i < times.length(); i++) {
                try {
                    final JSONObject time = times.getJSONObject(i);
                    final ThreadComment comment =
                            new ThreadComment(
                                    time
                            );
                    // An element that is not an object or lacks a required key is skipped, and the
                    // other elements still load.
                    newComments.add(comment);
                } catch (final JSONException e) {
                }
            }
        }

        if (!data.isNull("hot")) {
            final JSONArray hots = data.getJSONArray("hot");
            for (int i = 0; i < hots.length(); i++) {
                try {
                    final JSONObject hot = hots.getJSONObject(i);
                    final ThreadComment comment =
                            new ThreadComment(
                                    hot
                            );
                    hotComments.add(comment);
                } catch (final JSONException e) {
                }
            }
        }
    }

    public static final class ThreadShareInfo {
        public String title;
        public String link;
        public String content;
    }

    public static final class ThreadComment {

        public String id;
        public String tid;
        public String content;
        public int remarkNum;
        /**
         * likes keeps the raw "like" string, unlike remarkNum and share, which are parsed to int.
         */
        public String likes;
        public int share;
        public String createTime;
        public boolean expanded;

        public ThreadComment() {

        }

        public ThreadComment(final JSONObject json) throws JSONException {
            id = json.getString("id");
            // tid is optional and becomes "" when missing; id, content, like, remark_num, share
            // and create_time are required.
            tid = json.optString("tid");
            content = json.getString("content");
            likes = json.getString("like");
            final String remark = json.getString("remark_num");
            try {
                remarkNum = Integer.parseInt(remark);
            } catch (final Exception e) {
            }
            final String share = json.getString("share");
            try {
                this.share = Integer.parseInt(share);
            } catch (final Exception e) {
            }
            createTime = json.getString("create_time");
        }
    }
}
