/*
 * Wraps the comment-feed endpoints: loading posts and their comments, creating new ones, and
 * toggling likes and praise. Reads use GET with IDs appended unencoded to the query string and
 * report to a ResponseListener through CallbackResponseHandler. New posts and comments send their
 * text as POST form fields. The like and praise toggles pass no listener.
 */
package com.torvizo.wkremote.client.api;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.torvizo.http.CachedHttpClient;

import java.net.URLEncoder;

/**
 * 吐槽视频接口
 */
public class TucaoApi extends ApiBase {

    private static TucaoApi instance;

    private TucaoApi(Context c) {
        super(c);
    }

    public static TucaoApi getInstance(Context c) {
        if (instance == null) {
            synchronized (TucaoApi.class) {
                if (instance == null) {
                    instance = new TucaoApi(c);
                }
            }
        }
        return instance;
    }

    /**
     * vid is sent as tid and lastId as duanzi_id.
     */
    public static void loadPulldown(String vid, int lastId, ResponseListener l) {
        String url = getApiHost() + "/tucao/pulldown" + currentQueryString() + "&tid=" + vid + "&duanzi_id=" + lastId;
        CachedHttpClient.getInstance().get(url, null, new CallbackResponseHandler(l));
    }

    /**
     * Here from is sent as type, whereas appTucao sends it as from.
     */
    public static void loadNew(String vid, String from, int duanziId, ResponseListener l) {
        String url = getApiHost() + "/tucao/new" + currentQueryString() + "&tid=" + vid + "&type=" + from + "&duanzi_id=" + duanziId;
        CachedHttpClient.getInstance().get(url, null, new CallbackResponseHandler(l));
    }

    /**
     * Sends the post id as did; revokeLikes undoes it through a separate endpoint with the same
     * parameter.
     */
    public static void saveLikes(String index) {
        String url = getApiHost() + "/tucao/savelikes" + currentQueryString() + "&did=" + index;
        CachedHttpClient.getInstance().get(url, null, new CallbackResponseHandler(null));
    }

    public static void revokeLikes(String index) {
        String url = getApiHost() + "/tucao/revokelikes" + currentQueryString() + "&did=" + index;
        CachedHttpClient.getInstance().get(url, null, new CallbackResponseHandler(null));
    }

    /**
     * The content travels in the POST body together with tid, so arbitrary text needs no URL
     * escaping.
     */
    public static void saveDuanzi(String vid, String content, ResponseListener l) {
        String url = getApiHost() + "/tucao/saveduanzi" + currentQueryString();
        RequestParams params = new RequestParams();
        params.put("tid", vid);
        params.put("content", content);
        CachedHttpClient.getInstance().post(url, params, new CallbackResponseHandler(l));
    }

    public static void appTucao(String title, String vid, String from, String type, ResponseListener l) {
        // title, from and vid are URL-encoded because they go into the query string; if encoding
        // throws, the values keep their raw form.
        try {
            title = URLEncoder.encode(title, "utf-8");
            from = URLEncoder.encode(from, "utf-8");
            vid = URLEncoder.encode(vid, "utf-8");
        } catch (Exception e) {
        }
        String url = getApiHost() + "/tucao/apptucao" + currentQueryString() + "&topic_title=" + title + "&vid=" + vid + "&from=" + from;
        // type is added only for the source "tuzi". The check runs on the encoded from, which is
        // unchanged for plain ASCII letters.
        if (from.equals("tuzi")) {
            url += "&type=" + type;
        }
        CachedHttpClient.getInstance().get(url, null, new CallbackResponseHandler(l));
    }

    public static void loadComments(String vid, String duanziId, ResponseListener l) {
        // Comments are selected by post id did and topic id tid.
        String url = getApiHost() + "/tucao/getcomment" + currentQueryString() + "&did=" + duanziId + "&tid=" + vid;
        CachedHttpClient.getInstance().get(url, null, new CallbackResponseHandler(l));
    }

    public static void commentUp(String vid, String lastId, ResponseListener l) {
        // Here vid is sent as did (the post id) and lastId as cid.
        String url = getApiHost() + "/tucao/commentup" + currentQueryString() + "&did=" + vid + "&cid=" + lastId;
        CachedHttpClient.getInstance().get(url, null, new CallbackResponseHandler(l));
    }

    /**
     * Praise toggles address a comment by cid, just as the like toggles address a post by did.
     */
    public static void savePraise(String index) {
        String url = getApiHost() + "/tucao/savecommentpraise" + currentQueryString() + "&cid=" + index;
        CachedHttpClient.getInstance().get(url, null, new CallbackResponseHandler(null));
    }

    public static void revokePraise(String index) {
        String url = getApiHost() + "/tucao/revokecommentpraise" + currentQueryString() + "&cid=" + index;
        CachedHttpClient.getInstance().get(url, null, new CallbackResponseHandler(null));
    }

    public static void saveComment(String did, String content, ResponseListener l) {
        String url = getApiHost() + "/tucao/savecomment" + currentQueryString();
        RequestParams params = new RequestParams();
        params.put("did", did);
        params.put("content", content);
        CachedHttpClient.getInstance().post(url, params, new CallbackResponseHandler(l));
    }

    /**
     * Only returns the URL; no request is sent.
     */
    public static String getRankIconUrl(String rankIcon) {
        String rtn = "";
        rtn = getApiHost() + "/tucao/rankicon" + currentQueryString() + "&iconid=" + rankIcon;
        return rtn;
    }
}
