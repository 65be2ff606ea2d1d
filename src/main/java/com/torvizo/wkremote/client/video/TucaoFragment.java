package com.torvizo.wkremote.client.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.api.TucaoApi;
import com.torvizo.wkremote.client.tucao.LikeStore;
import com.torvizo.wkremote.client.tucao.model.TucaoThread;

import org.json.JSONObject;

/**
 * The comments tab of the details screen: the thread of the video (/tucao/apptucao), newer
 * comments on pull-down and after writing one, likes kept in LikeStore.
 */
public class TucaoFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView> {
    public TucaoThread thread;
    LayoutInflater inflater;
    /**
     * prefix starts as an empty string, never null.
     */
    CharSequence prefix = "";
    PullToRefreshListView pullToRefresh;
    private TucaoListAdapter adapter;
    private ApiBase.ResponseListener loadCallback = new VideoTucaoLoadCallback(this);
    private ApiBase.ResponseListener refreshCallback = new VideoTucaoRefreshCallback(this);

    public static TucaoFragment newInstance(String name, String vid, String from, String type) {
        // The arguments go in a Bundle so they survive the fragment being recreated; loadNewer
        // reads them back from it.
        TucaoFragment fragment = new TucaoFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("vid", vid);
        args.putString("from", from);
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.video_tucao_fragment, container, false);
        pullToRefresh = (PullToRefreshListView) view.findViewById(R.id.video_tucao_list);
        pullToRefresh.setOnRefreshListener(this);
        adapter = new TucaoListAdapter(this);
        pullToRefresh.setAdapter(adapter);
        // A view recreated after the thread has loaded keeps that thread and does not fetch it
        // again.
        if (thread == null) {
            loadNewer();
        }
        return view;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loadNewer();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: back from writing a comment, 3: back from a comment's replies.
        if (requestCode == 1 || requestCode == 3) {
            loadNewer();
        }
    }

    /**
     * Loads the thread the first time (or again while there is none), afterwards only the
     * comments newer than the newest one shown.
     */
    final void loadNewer() {
        TucaoApi.getInstance(getActivity());
        if (thread == null) {
            // The pull indicator is stopped here because the first load reports to loadCallback,
            // not to refreshCallback.
            pullToRefresh.onRefreshComplete();
            Bundle args = getArguments();
            TucaoApi.appTucao(args.getString("name"), args.getString("vid"), args.getString("from"),
                    args.getString("type"), loadCallback);
        } else {
            // Needs the loaded thread's tid and maxId.
            TucaoApi.loadPulldown(thread.tid, thread.maxId, refreshCallback);
        }
    }

    /**
     * Marks the comments this phone has liked. The server does not send that: LikeStore keeps it,
     * so the reply data is not read here.
     */
    final void applyData(JSONObject data) {
        // Before the thread has loaded there is nothing to mark.
        if (thread != null) {
            for (TucaoThread.ThreadComment comment : thread.hotComments) {
                // expanded holds the liked flag, which is what the rows read.
                comment.expanded = LikeStore.getInstance().isLiked(comment.id);
            }
            for (TucaoThread.ThreadComment comment : thread.newComments) {
                comment.expanded = LikeStore.getInstance().isLiked(comment.id);
            }
        }
    }

    final void refreshList() {
        // applyData never reads its argument, so passing null is fine.
        applyData(null);
        // refresh can come before onCreateView has built the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Redraws with the likes of LikeStore, which the details screen loads on resume. */
    public void refresh() {
        refreshList();
    }

    final void showToast(String text) {
        if (isResumed()) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /** Views of one comment row and the comment bound to them. */
    final class TucaoViewHolder {
        LinearLayout layout;
        TextView text, time, remark, like;
        ImageView likeIcon;
        View likeLayout;
        TucaoThread.ThreadComment comment;
        /**
         * A row's click listener reaches both the fragment and the bound comment through this
         * holder.
         */
        final TucaoFragment fragment = TucaoFragment.this;
        final View.OnClickListener clickListener = new TucaoItemClickListener(this);
    }
}
