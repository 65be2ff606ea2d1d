/*
 * Shows a single comment and its replies in a pull-to-refresh list that can be pulled only from
 * the end. The comment is first built from intent extras, so it shows at once, and onResume then
 * asks for the replies with loadCallback. Every row lives in one list of mixed objects: the
 * TucaoDetail, section title strings, and replies. The adapter picks one of three layouts by the
 * class of each row. The share icon in the title bar opens a share dialog, but only once the
 * detail carries share info.
 */
package com.torvizo.wkremote.client.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.AboutActivity;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.api.TucaoApi;
import com.torvizo.wkremote.client.tucao.ShareDialog;
import com.torvizo.wkremote.client.tucao.ShareHelper;
import com.torvizo.wkremote.client.tucao.model.TucaoDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * One comment with its replies: the newest replies (/tucao/getcomment) on every resume, older
 * ones when pulled up at the end (TucaoCommentRefreshListener), and sharing the comment.
 */
public class TucaoCommentActivity extends AboutActivity implements View.OnClickListener {
    /**
     * Starts from the intent extras. Fields the intent does not carry, such as likes and
     * shareInfo, keep whatever TucaoDetail starts with.
     */
    TucaoDetail detail;
    PullToRefreshListView pullToRefresh;
    ApiBase.ResponseListener callback = new TucaoCommentLoadMoreCallback(this);
    /**
     * Passed on the load made at every resume.
     */
    private ApiBase.ResponseListener loadCallback = new TucaoCommentCallback(this);
    private ShareHelper.ShareCallback shareCallback = new TucaoShareListener(this);
    /**
     * Only chooses the like icon. It is read once from the intent and never changed in this class.
     */
    private boolean liked;
    /**
     * The flat rows the adapter shows. refreshList rebuilds them whole and is the only place in
     * this class that changes them.
     */
    private final List<Object> rows = new ArrayList<Object>();
    private ReplyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tucao_comment_act);
        setTitle(getString(R.string.tucao_comment_title));
        setRightIcon(R.drawable.tucao_comment_share);
        setRightClickListener(this);
        // The comment as the list showed it, until the reply replaces it.
        Intent intent = getIntent();
        detail = new TucaoDetail();
        detail.tid = intent.getStringExtra("INTENT_KEY_TID");
        detail.id = intent.getStringExtra("INTENT_KEY_DID");
        detail.content = intent.getStringExtra("INTENT_KEY_COMMENT");
        detail.createTime = intent.getStringExtra("INTENT_KEY_CREATE_TIME");
        // Missing count extras default to 0, and a missing like flag defaults to false.
        detail.share = intent.getIntExtra("INTENT_KEY_SHARE", 0);
        detail.remarkNum = intent.getIntExtra("INTENT_KEY_REMARK_NUM", 0);
        liked = intent.getBooleanExtra("INTENT_KEY_IS_ZAN", false);
        pullToRefresh = (PullToRefreshListView) findViewById(R.id.tucao_comment_list);
        // Only a pull past the last row triggers the refresh listener.
        pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefresh.setOnRefreshListener(new TucaoCommentRefreshListener(this));
        adapter = new ReplyAdapter();
        pullToRefresh.setAdapter(adapter);
        // Shows the comment row at once, before any network reply comes back.
        refreshList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TucaoApi.getInstance(this);
        // Runs on each resume, including the first one right after onCreate, so the replies are
        // fetched again every time the screen comes to the front.
        TucaoApi.loadComments(detail.tid, detail.id, loadCallback);
    }

    @Override
    public void onClick(View view) {
        // Until the detail has share info, tapping the share icon only shows a failure toast.
        if (detail.shareInfo == null) {
            showToast(getString(R.string.video_details_share_failure));
            return;
        }
        ShareDialog.newInstance(detail.shareInfo.title, detail.shareInfo.content, detail.shareInfo.link, 3)
                .show2(getSupportFragmentManager(), shareCallback);
    }

    final void showToast(String text) {
        // resumed comes from AboutActivity; while the screen is not in front, the toast is
        // dropped.
        if (resumed) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    /** Rows: the comment, then the titled hot and new replies that are there. */
    final void refreshList() {
        rows.clear();
        rows.add(detail);
        // A section gets its title row only when it has replies. For example, two hot replies and
        // no new ones give four rows: the detail, the hot title, and two replies.
        if (detail.hotReplies.size() > 0) {
            rows.add(getString(R.string.tucao_comment_hot));
            rows.addAll(detail.hotReplies);
        }
        if (detail.newReplies.size() > 0) {
            rows.add(getString(R.string.tucao_comment_new));
            rows.addAll(detail.newReplies);
        }
        adapter.notifyDataSetChanged();
    }

    private final class ReplyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = rows.get(position);
            // The class of the row decides its type: TucaoDetail is 0, String is 1, anything else
            // is 2. This must stay within the count of 3 above, or recycled views would mix
            // layouts.
            return item instanceof TucaoDetail ? 0 : item instanceof String ? 1 : 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = rows.get(position);
            LayoutInflater inflater = getLayoutInflater();
            View v = convertView;
            switch (getItemViewType(position)) {
                // Reads the activity's detail rather than the row item; they are the same object,
                // because refreshList always adds detail first.
                case 0:
                    // The list passes back only a view of the same type, so a recycled view
                    // already has this layout's children.
                    if (v == null) {
                        v = inflater.inflate(R.layout.video_tucao_list_content, parent, false);
                    }
                    ((TextView) v.findViewById(R.id.video_tucao_list_content_text)).setText(detail.content);
                    ((TextView) v.findViewById(R.id.video_tucao_list_content_time)).setText(detail.createTime);
                    ((TextView) v.findViewById(R.id.video_tucao_list_content_remark)).setText(String.valueOf(detail.remarkNum));
                    ((TextView) v.findViewById(R.id.video_tucao_list_content_like)).setText(String.valueOf(detail.likes));
                    ((ImageView) v.findViewById(R.id.video_tucao_list_content_like_icon))
                            .setImageResource(liked ? R.drawable.tucao_zan : R.drawable.tucao_zan_no);
                    break;
                case 1:
                    if (v == null) {
                        v = inflater.inflate(R.layout.video_tucao_list_title, parent, false);
                    }
                    ((TextView) v).setText((String) item);
                    break;
                default:
                    if (v == null) {
                        v = inflater.inflate(R.layout.tucao_comment_item, parent, false);
                    }
                    // Any row that is neither the detail nor a string is cast to a reply, so
                    // adding another row class would make this cast throw.
                    TucaoDetail.DetailReply reply = (TucaoDetail.DetailReply) item;
                    ((TextView) v.findViewById(R.id.tucao_comment_item_name)).setText(reply.name);
                    ((TextView) v.findViewById(R.id.tucao_comment_item_storey)).setText(getString(R.string.tucao_comment_storey, reply.storey));
                    ((TextView) v.findViewById(R.id.tucao_comment_item_content)).setText(reply.content);
                    ((TextView) v.findViewById(R.id.tucao_comment_item_time)).setText(reply.createTime);
                    ((TextView) v.findViewById(R.id.tucao_comment_item_praise)).setText(String.valueOf(reply.praise));
                    break;
            }
            return v;
        }
    }
}
