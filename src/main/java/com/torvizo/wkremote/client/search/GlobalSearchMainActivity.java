/*
 * Runs the top-level search screen, where one list view switches between history, hints and
 * results by swapping adapters in showPanel, with separate empty and loading views. A search
 * starts from the keyboard search action, or from a tapped history or hint word replayed through
 * it. It stores the keyword in the shared SearchState, asks SearchApi for all categories and
 * records the word in SearchHistory. globalSearchResult receives SearchResult events from the
 * EventBus only between onResume and onPause, and trims them before display. Tip requests go
 * through MainHandler, and a RESULT_FINISH from a screen started with REQUEST_GLOBALSEARCH_MAIN
 * closes this one.
 */
package com.torvizo.wkremote.client.search;

import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Control.RemoteControlHelper;
import com.torvizo.wkremote.client.Util.WeakHandler;
import com.torvizo.wkremote.client.activity.FragmentHostActivity;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.api.SearchApi;
import com.torvizo.wkremote.client.event.EventBus;
import com.torvizo.wkremote.client.search.result.SearchResult;

public class GlobalSearchMainActivity extends FragmentHostActivity implements
        View.OnClickListener, TextView.OnEditorActionListener {
    ImageView clearButton;
    EditText searchEdit;
    HistoryAdapter historyAdapter;
    HintAdapter hintAdapter;
    String lastKeyword;
    /**
     * startSearch sets this before replacing the text, so it is already true while the text change
     * listeners run.
     */
    boolean autoSearching;
    MainHandler handler;

    private ListView historyList;
    private GlobalSearchAdapter searchAdapter;
    private TextView emptyView;
    private View loadingView;
    private InputMethodManager inputMethodManager = null;

    /*
     * oncreate 建立 首先列出推荐词条 手动输入：1.空内容：历史记录 2.导读模式 3.最终输出
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_global_search_main);
        this.historyList = (ListView) findViewById(R.id.global_search_default);
        this.clearButton = (ImageView) findViewById(R.id.global_search_delete);
        this.searchEdit = (EditText) findViewById(R.id.global_search_edit);
        TextView cancle = (TextView) findViewById(R.id.global_search_cancle);
        this.emptyView = (TextView) findViewById(R.id.global_search_empty);
        this.loadingView = findViewById(R.id.global_search_loading);
        // This activity is passed as the listener argument, and onClick has cases for the history
        // word ids and the hint item id.
        this.historyAdapter = new HistoryAdapter(this, this);
        this.hintAdapter = new HintAdapter(this, this);
        this.searchAdapter = new GlobalSearchAdapter(this);
        this.handler = new MainHandler(this);
        cancle.setOnClickListener(this);
        this.clearButton.setOnClickListener(this);
        this.searchEdit.setOnClickListener(this);
        // With this option the keyboard's action key delivers IME_ACTION_SEARCH to onEditorAction,
        // and only that action id starts a search.
        this.searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Field initializers run before onCreate, so textWatcher and the response listeners
        // already exist here.
        this.searchEdit.addTextChangedListener(this.textWatcher);
        this.searchEdit.setOnEditorActionListener(this);
        this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Starts on the history panel; onResume fills the history adapter.
        showPanel(PANEL_HISTORY);
        Intent intent = getIntent();
        if (intent != null) {
            // When the page-from extra is present it becomes the result adapter's category;
            // otherwise the adapter keeps its own value.
            if (intent.hasExtra(GlobalSearchSubActivity.INTENT_KEY_PAGE_FROM)) {
                String pageTrack = intent
                        .getStringExtra(GlobalSearchSubActivity.INTENT_KEY_PAGE_FROM);
                this.searchAdapter.category = pageTrack;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both "more" buttons close this screen and use the result code to tell the caller
            // which sub-search page to open.
            case R.id.global_search_main_app_more: {
                MobclickAgent.onEvent(this, "global_search_app_recommend");
                setResult(GlobalSearchSubActivity.RESULT_SHOW_APP_SUB);
                finish();
            }
                break;
            case R.id.global_search_video_more: {
                MobclickAgent.onEvent(this, "global_search_video_recommend");
                setResult(GlobalSearchSubActivity.RESULT_SHOW_VIDEO_SUB);
                finish();
            }
                break;
            // Clears the shared SearchHistory list in place and rebinds it; onPause then writes
            // the emptied list out through save.
            case R.id.global_search_history_delete: {
                MobclickAgent.onEvent(this, "global_search_delete_history");
                if (this.historyAdapter != null) {
                    SearchHistory history = SearchHistory.getInstance();
                    if (history.history != null) {
                        history.history.clear();
                    }
                    this.historyAdapter.setData(history.history);
                }
            }
                break;
            // Each of the four history word views replays its text through startSearch.
            case R.id.global_search_history0:
            case R.id.global_search_history1:
            case R.id.global_search_history2:
            case R.id.global_search_history3: {
                if (v instanceof TextView) {
                    String str = ((TextView) v).getText().toString();
                    startSearch(str);
                    MobclickAgent.onEvent(this, "global_search_delete_history_word");
                }
            }
                break;
            case R.id.search_hint_item_text: {
                // The hint word is read from the view's tag, which must be set.
                String str = v.getTag().toString();
                if (!TextUtils.isEmpty(str)) {
                    startSearch(str);
                }
            }
                break;
            case R.id.global_search_delete: {
                this.searchEdit.setText("");
            }
                break;
            case R.id.global_search_edit: {
                ((EditText) v).setCursorVisible(true);
            }
                break;
            case R.id.global_search_cancle: {
                MobclickAgent.onEvent(this, "global_search_main_cancel");
                finish();
            }
                break;
        }
    }

    /**
     * Puts the trimmed word in the field and fires the search action on it, so taps take
     * onEditorAction's whole path: loading panel, request, history update and keyboard hide.
     */
    private void startSearch(String word) {
        autoSearching = true;
        this.searchEdit.setText(word.trim());
        this.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Override
    public void onResume() {
        // Recommendations are requested on every resume. History is loaded only while the
        // singleton reports it is not yet loaded, and it is rebound each time.
        super.onResume();
        // globalSearchResult gets events only while registered, which is between here and onPause.
        EventBus.getInstance().register(this);
        SearchApi.getInstance(this).loadRecommend(this.searchListener);
        SearchHistory history = SearchHistory.getInstance();
        if (!history.loaded) {
            history.load(this);
        }
        this.historyAdapter.setData(history.history);
        RemoteControlHelper.getInstance(this).start();
    }

    @Override
    public void onPause() {
        // History is written out on every pause.
        SearchHistory.getInstance().save(this);
        EventBus.getInstance().unregister(this);
        RemoteControlHelper.getInstance(this).stop();
        super.onPause();
    }

    /**
     * Hides all three views, then shows the one chosen; history, hint and search share the single
     * list view and differ only by adapter. An unknown value leaves everything hidden.
     */
    void showPanel(int panel) {
        this.emptyView.setVisibility(View.GONE);
        this.historyList.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.GONE);
        switch (panel) {
            case PANEL_HISTORY:
                this.historyList.setAdapter(this.historyAdapter);
                this.historyList.setVisibility(View.VISIBLE);
                break;
            case PANEL_HINT:
                this.historyList.setAdapter(this.hintAdapter);
                this.historyList.setVisibility(View.VISIBLE);
                break;
            case PANEL_EMPTY:
                this.emptyView.setVisibility(View.VISIBLE);
                break;
            case PANEL_SEARCH:
                this.historyList.setAdapter(this.searchAdapter);
                this.historyList.setVisibility(View.VISIBLE);
                break;
            case PANEL_LOADING:
                this.loadingView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // While the base activity's resumed flag is false, the action is not handled and false is
        // returned.
        if (!this.resumed)
            return false;
        // Other action ids, and text that is empty after trimming, are consumed by returning true
        // with no effect.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            v.setCursorVisible(false);
            String str = v.getText().toString().trim();
            if (!TextUtils.isEmpty(str)) {
                // The loading view stays until a SearchResult event reaches globalSearchResult.
                showPanel(PANEL_LOADING);
                SearchState searchState = SearchState.getInstance();
                // The shared SearchState keeps the keyword, and the sub-search screen pre-fills
                // its field from it in onCreate.
                searchState.keyword = str;
                // "all" requests every category; the response goes to the shared mainListener, not
                // to a listener owned by this activity.
                SearchApi.getInstance(this).globalSearch(str, "all",
                        searchState.mainListener);
                lastKeyword = str;
                // addWord returns the updated history list, which is rebound at once.
                List<String> list = SearchHistory.getInstance().addWord(this, str);
                this.historyAdapter.setData(list);
                MobclickAgent.onEvent(this, "global_search_search");
                if (this.inputMethodManager != null)
                    this.inputMethodManager.hideSoftInputFromWindow(this.searchEdit.getWindowToken(),
                            0);
            }
        }
        return true;
    }

    @Subscribe
    public void globalSearchResult(SearchResult result) {
        // A non-empty live list alone is enough to show the results panel, whatever isEmpty
        // reports.
        if (!result.isEmpty() || !result.lives.isEmpty()) {
            showPanel(PANEL_SEARCH);
        } else {
            showPanel(PANEL_EMPTY);
        }
        // 显示
        GlobalSearchAdapter adpater = this.searchAdapter;
        // Builds a trimmed copy and leaves the incoming result unchanged. If there are apps,
        // videos and apps are each cut to their first 3; with no apps every video is kept; lives
        // are kept in full. For example, 5 videos and 4 apps show 3 and 3, while 5 videos and 0
        // apps show all 5.
        SearchResult cutResult = new SearchResult();
        if (!result.videos.isEmpty()) {
            for (int i = 0; i < result.videos.size(); i++) {
                if (result.apps.isEmpty()) {
                    cutResult.videos.add(result.videos.get(i));
                } else {
                    if (i < 3) {
                        cutResult.videos.add(result.videos.get(i));
                    }
                }
            }
        }
        if (!result.apps.isEmpty()) {
            for (int i = 0; i < result.apps.size(); i++) {
                if (i < 3)
                    cutResult.apps.add(result.apps.get(i));
            }
        }
        if (!result.lives.isEmpty()) {
            for (int i = 0; i < result.lives.size(); i++) {
                cutResult.lives.add(result.lives.get(i));
            }
        }
        adpater.setResult(cutResult);
    }

    /**
     * These panel ids are understood only by this class's showPanel.
     */
    static final int PANEL_HISTORY = 0x00000002;
    static final int PANEL_HINT = 0x00000001;
    private static final int PANEL_EMPTY = 0x00000000;
    private static final int PANEL_SEARCH = 0x00000003;
    private static final int PANEL_LOADING = 0x00000004;

    TextWatcher textWatcher = new MainSearchTextWatcher(this);

    /**
     * Receives the recommendation response requested in onResume.
     */
    private ApiBase.ResponseListener searchListener = new MainSearchListener(this);

    /**
     * Receives the tip responses that MainHandler requests.
     */
    private ApiBase.ResponseListener resultListener = new MainResultListener(this);

    /**
     * Reaches the activity through reference and drops the message when that returns null.
     */
    static final class MainHandler extends WeakHandler<GlobalSearchMainActivity> {

        public MainHandler(GlobalSearchMainActivity owner) {
            super(owner);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            GlobalSearchMainActivity owner = reference.get();
            if (owner != null) {
                switch (msg.what) {
                    case GlobalSearchMainActivity.MSG_SEARCH_HINT: {
                        // msg.obj must hold the text to get tips for, and tips are asked for
                        // across all categories.
                        String key = msg.obj.toString();
                        SearchApi.getInstance(owner).loadTips(key, "all",
                                owner.resultListener);
                    }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * MainHandler acts only on this message id and ignores all others.
     */
    static final int MSG_SEARCH_HINT = 0x00000004;

    /**
     * When a screen started with REQUEST_GLOBALSEARCH_MAIN returns RESULT_FINISH, which the sub
     * screen's cancel button sets, this screen finishes too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GlobalSearchSubActivity.REQUEST_GLOBALSEARCH_MAIN) {
            if (resultCode == GlobalSearchSubActivity.RESULT_FINISH)
                finish();
        }
    }

}
