/*
 * Runs a single-category search screen whose category comes from the INTENT_KEY_SUB_PAGE_TYPE
 * extra. On creation it copies the keyword and the last result from the shared SearchState, so it
 * opens with what the main screen found, filtered to its category. Later searches from the
 * keyboard action or a tapped hint go to SearchApi with that category and are added to
 * SearchHistory. Their results arrive as SearchResult events on the EventBus while the screen is
 * resumed. One list view switches between the hint and result adapters, with separate loading and
 * empty views.
 */
package com.torvizo.wkremote.client.search;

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

public class GlobalSearchSubActivity extends FragmentHostActivity implements
        View.OnClickListener, TextView.OnEditorActionListener {
    private ImageView backButton;
    ImageView clearButton;
    EditText searchEdit;
    private TextView cancelButton;
    private ListView resultList;
    private View loadingView;
    private TextView emptyView;
    /**
     * This category is sent with every search and tip request. "video" shows videos, and any other
     * value shows apps.
     */
    private String searchType;

    private GlobalSearchAdapter searchAdapter;
    HintAdapter hintAdapter;
    String lastKeyword;
    /**
     * Set to true whenever code fills the field from a stored keyword or a tapped hint; nothing
     * here resets it.
     */
    boolean fromHint;
    SubHandler handler;
    private InputMethodManager inputMethodManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_global_search_sub);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(GlobalSearchSubActivity.INTENT_KEY_SUB_PAGE_TYPE)) {
                this.searchType = intent
                        .getStringExtra(GlobalSearchSubActivity.INTENT_KEY_SUB_PAGE_TYPE);
            }
        }
        // finish only schedules the close, so the rest of onCreate still runs.
        if (TextUtils.isEmpty(this.searchType)) {
            finish();
        }
        this.backButton = (ImageView) findViewById(R.id.global_search_sub_back);
        this.clearButton = (ImageView) findViewById(R.id.global_search_sub_delete);
        this.searchEdit = (EditText) findViewById(R.id.global_search_sub_edit);
        this.cancelButton = (TextView) findViewById(R.id.global_search_sub_cancel);
        this.resultList = (ListView) findViewById(R.id.global_search_sub_default);
        this.emptyView = (TextView) findViewById(R.id.global_search_sub_empty);
        this.loadingView = findViewById(R.id.global_search_sub_loading);
        this.backButton.setOnClickListener(this);
        this.clearButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.searchAdapter = new GlobalSearchAdapter(this);
        this.searchAdapter.viewMode = 274;
        this.hintAdapter = new HintAdapter(this, this);
        this.searchEdit.setOnClickListener(this);
        this.searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        this.searchEdit.addTextChangedListener(this.textWatcher);
        this.searchEdit.setOnEditorActionListener(this);
        this.handler = new SubHandler(this);
        this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // fromHint is set before setText, so it is already true when the text change listeners
        // run.
        String keyword = SearchState.getInstance().keyword;
        if (!TextUtils.isEmpty(keyword)) {
            this.fromHint = true;
            this.searchEdit.setText(keyword);
        } else {
            this.searchEdit.setText("");
        }
        // Shows the stored result at once without a new request; a null or empty result gives the
        // empty panel.
        globalSearchResult(SearchState.getInstance().result);
    }

    /**
     * Hides all three views, then shows the one chosen; hint and search share resultList and
     * differ only by adapter. PANEL_HOLD also clears the text and leaves every view hidden. These
     * ids are this class's own: PANEL_HINT here is 4, which is PANEL_LOADING in the main screen.
     */
    final void showPanel(int panel) {
        this.resultList.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.GONE);
        switch (panel) {
            case PANEL_HOLD:
                this.searchEdit.setText("");
                break;
            case PANEL_HINT: // 导读
                this.resultList.setAdapter(this.hintAdapter);
                this.resultList.setVisibility(View.VISIBLE);
                break;
            case PANEL_SEARCH: // 搜索结果
                this.resultList.setAdapter(this.searchAdapter);
                this.resultList.setVisibility(View.VISIBLE);
                break;
            case PANEL_LOADING: // 加载中
                this.loadingView.setVisibility(View.VISIBLE);
                break;
            case PANEL_EMPTY: // 空
                this.emptyView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back sets no result, so the caller does not see RESULT_FINISH and stays open.
            case R.id.global_search_sub_back:
                finish();
                break;
            case R.id.global_search_sub_delete:
                this.searchEdit.setText("");
                break;
            case R.id.global_search_sub_edit:
                ((EditText) v).setCursorVisible(true);
                break;
            case R.id.global_search_sub_cancel:
                // The result is set before finish so the caller receives RESULT_FINISH and closes
                // as well.
                setResult(GlobalSearchSubActivity.RESULT_FINISH);
                MobclickAgent.onEvent(this, "global_search_main_cancel");
                finish();
                break;
            case R.id.search_hint_item_text:
                // The hint word comes from the view's tag and is replayed through onEditorAction,
                // with fromHint set first.
                String str = v.getTag().toString();
                if (!TextUtils.isEmpty(str)) {
                    this.fromHint = true;
                    this.searchEdit.setText(str.trim());
                    this.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                }
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Nothing is handled before resume. Other action ids and blank text are consumed with no
        // effect.
        if (!this.resumed)
            return false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            v.setCursorVisible(false);
            String str = v.getText().toString().trim();
            if (!TextUtils.isEmpty(str)) {
                showPanel(GlobalSearchSubActivity.PANEL_LOADING);
                // The list that addWord returns is ignored, because this screen has no history
                // panel.
                SearchHistory.getInstance().addWord(this, str);
                this.lastKeyword = str;
                SearchState searchState = SearchState.getInstance();
                // searchType keeps the results limited to this screen's
                // category; the sub listener does not replace the stored result.
                SearchApi.getInstance(this).globalSearch(str, this.searchType, searchState.subListener);
                if (this.inputMethodManager != null)
                    this.inputMethodManager.hideSoftInputFromWindow(this.searchEdit.getWindowToken(),
                            0);
            }
        }
        return true;
    }

    /**
     * Called directly from onCreate with the stored result as well as from the EventBus. Non-null,
     * non-empty results are copied in full for this screen's category only, so lives are dropped
     * and nothing is capped, unlike the main screen's limit of 3. A result whose isEmpty is true
     * shows the empty panel even if it holds lives.
     */
    @Subscribe
    public void globalSearchResult(SearchResult result) {
        if (result != null && !result.isEmpty()) {
            showPanel(GlobalSearchSubActivity.PANEL_SEARCH);
            GlobalSearchAdapter adapter = this.searchAdapter;
            SearchResult cutResult = new SearchResult();
            if (this.searchType.equals("video")) {
                if (!result.videos.isEmpty()) {
                    for (int i = 0; i < result.videos.size(); i++) {
                        cutResult.videos.add(result.videos.get(i));
                    }
                }
            } else {
                if (!result.apps.isEmpty()) {
                    for (int i = 0; i < result.apps.size(); i++) {
                        cutResult.apps.add(result.apps.get(i));
                    }
                }
            }
            adapter.setResult(cutResult);
        } else {
            showPanel(GlobalSearchSubActivity.PANEL_EMPTY);
        }
    }

    @Override
    public void onResume() {
        // Events come in only while the screen is registered; the direct call in onCreate covers
        // the time before the first resume.
        super.onResume();
        EventBus.getInstance().register(this);
        RemoteControlHelper.getInstance(this).start();
    }

    @Override
    public void onPause() {
        // History is written out on every pause, as in the main screen.
        SearchHistory.getInstance().save(this);
        RemoteControlHelper.getInstance(this).stop();
        EventBus.getInstance().unregister(this);
        super.onPause();
    }

    TextWatcher textWatcher = new SubSearchTextWatcher(this);

    /**
     * Works like MainHandler, but asks for tips in this screen's category. Messages with other
     * ids, or arriving after reference returns null, are dropped.
     */
    static final class SubHandler extends WeakHandler<GlobalSearchSubActivity> {

        public SubHandler(GlobalSearchSubActivity owner) {
            super(owner);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            GlobalSearchSubActivity owner = reference.get();
            if (owner != null) {
                switch (msg.what) {
                    case GlobalSearchSubActivity.MSG_SEARCH_HINT: {
                        // msg.obj must hold the text to get tips for.
                        String key = msg.obj.toString();
                        SearchApi.getInstance(owner).loadTips(key, owner.searchType,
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
     * Receives the tip responses that SubHandler requests.
     */
    private ApiBase.ResponseListener resultListener = new SubResultListener(this);

    static final int MSG_SEARCH_HINT = 0x00000004;
    /**
     * These panel ids are read only by this class's showPanel.
     */
    private static final int PANEL_HOLD = 0x00000000;
    static final int PANEL_SEARCH = 0x00000003;
    static final int PANEL_HINT = 0x00000004;
    private static final int PANEL_LOADING = 0x00000001;
    private static final int PANEL_EMPTY = 0x00000005;
    /**
     * The first key sets the main screen's result adapter category, and the second sets this
     * screen's searchType.
     */
    public static final String INTENT_KEY_PAGE_FROM = "INTENT_KEY_PAGE_FROM";
    public static final String INTENT_KEY_SUB_PAGE_TYPE = "INTENT_KEY_SUB_PAGE_TYPE";
    /**
     * The main screen's "more" buttons set the SHOW_VIDEO_SUB and SHOW_APP_SUB results. This
     * screen's cancel sets FINISH, and the main screen acts on it when the request code is
     * REQUEST_GLOBALSEARCH_MAIN.
     */
    public static final int REQUEST_GLOBALSEARCH_MAIN = 0x00000001;
    public static final int RESULT_SHOW_VIDEO_SUB = 0x00000004;
    public static final int RESULT_SHOW_APP_SUB = 0x00000003;
    public static final int RESULT_FINISH = 0x00000002;

}
