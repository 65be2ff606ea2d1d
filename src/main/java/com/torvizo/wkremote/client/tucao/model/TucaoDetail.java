/*
 * Parses one post's detail response into public fields: counters, paging IDs, the hot and new
 * reply lists and the "wxshare" share block. A missing required key throws JSONException out of
 * the constructor, while malformed numbers and individual bad replies are tolerated. The
 * no-argument constructor and the text-only reply constructor build local objects without any
 * JSON.
 */
package com.torvizo.wkremote.client.tucao.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TucaoDetail {

    public String id;
    public String tid;
    public String content;
    public int remarkNum;
    public int likes;
    public int share;
    public String createTime;
    public List<DetailReply> hotReplies = new ArrayList<DetailReply>();
    public List<DetailReply> newReplies = new ArrayList<DetailReply>();
    public DetailShareInfo shareInfo;
    public String maxId;
    public String minId;
    public int maxLikes;
    public boolean loaded;

    public TucaoDetail(final JSONObject json) throws JSONException {
        final JSONObject data = json.getJSONObject("data");
        id = data.getString("id");
        tid = data.getString("tid");
        content = data.getString("content");
        // "like", "remark_num" and "share" must be present, but their values may be non-numeric: a
        // parse failure is swallowed and the counter keeps its default 0, so "like":"abc" gives
        // likes 0.
        final String like = data.getString("like");
        try {
            this.likes = Integer.parseInt(like);
        } catch (final Exception e) {
        }
        final String remark = data.getString("remark_num");
        try {
            remarkNum = Integer.parseInt(remark);
        } catch (final Exception e) {
        }
        final String share = data.getString("share");
        try {
            this.share = Integer.parseInt(share);
        } catch (final Exception e) {
        }
        createTime = data.getString("create_time");
        maxId = data.getString("max_id");
        minId = data.getString("min_id");
        // Only max_likes is optional: a missing or non-numeric value yields 0 through optInt.
        maxLikes = data.optInt("max_likes", 0);
        // Both arrays must exist, though they may be empty; each element that fails to parse as a
        // DetailReply is dropped and the rest keep their order.
        final JSONArray hots = data.getJSONArray("hot");
        for (int i = 0; i < hots.length(); i++) {
            try {
                final JSONObject hot = hots.getJSONObject(i);
                final DetailReply reply = new DetailReply(hot);
                hotReplies.add(reply);
            } catch (final Exception e) {
            }
        }
        final JSONArray times = data.getJSONArray("new");
        for (int i = 0; i < times.length(); i++) {
            try {
                final JSONObject time = times.getJSONObject(i);
                final DetailReply reply = new DetailReply(time);
                newReplies.add(reply);
            } catch (final Exception e) {
            }
        }
        // shareinfo.wxshare with title, content and link is required, so a response lacking it
        // fails the whole parse even after the replies were read.
        final JSONObject shareinfo = data.getJSONObject("shareinfo");
        final JSONObject wxshare = shareinfo.getJSONObject("wxshare");
        shareInfo =
                new DetailShareInfo(
                        wxshare
                );
    }

    /**
     * Leaves every field at its default, with empty reply lists and a null shareInfo.
     */
    public TucaoDetail() {

    }

    public static final class DetailShareInfo {
        public String title;
        public String content;
        public String link;

        public DetailShareInfo(final JSONObject json) throws JSONException {
            title = json.getString("title");
            content = json.getString("content");
            link = json.getString("link");
        }
    }

    public static final class DetailReply {
        public String id;
        public String content;
        public int praise;
        public String createTime;
        public String icon;
        public String name;
        public String storey;
        public boolean pending;
        public boolean visible;

        public DetailReply(final JSONObject json) throws JSONException {
            id = json.getString("id");
            content = json.getString("content");
            // A non-numeric praise leaves it 0; id, content, create_time, icon, name and storey
            // are all required.
            try {
                this.praise = Integer.parseInt(json.getString("praise"));
            } catch (final Exception e) {
            }
            createTime = json.getString("create_time");
            icon = json.getString("icon");
            name = json.getString("name");
            storey = json.getString("storey");
        }

        // Locally created reply shown before the server has it
        public DetailReply(final String content) {
            // id and icon stay null, praise stays 0 and visible stays false; the time and name are
            // fixed placeholders.
            pending = true;
            this.content = content;
            createTime = "刚刚";
            name = "...";
            storey = "";
        }
    }
}
