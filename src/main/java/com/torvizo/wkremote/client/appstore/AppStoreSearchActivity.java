package com.torvizo.wkremote.client.appstore;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.AboutActivity;
import com.torvizo.wkremote.client.api.ApiBase.ResponseListener;
import com.torvizo.wkremote.client.api.AppStoreApi;
import com.torvizo.wkremote.client.event.AppUpdateSettings;
import com.torvizo.wkremote.client.event.EventBus;
import com.torvizo.wkremote.client.event.app.AppListEvent;
import com.torvizo.wkremote.client.event.model.DownloadEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Store search: while the query is empty the hot keywords (/appstore/key1) are shown as the hint;
 * the search button or the keyboard's search action lists the matches (/appstore/search1) with the
 * same rows as the store lists.
 */
public final class AppStoreSearchActivity extends AboutActivity implements View.OnClickListener {
    View searchButton;
    View clearButton;
    View hintView;
    private EditText searchEdit;
    private AppStoreListAdapter adapter;
    private List<String> keywords = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appstore_search);
        setTitle(R.string.appstore_search_title);
        searchEdit = (EditText) findViewById(R.id.appstore_search_edit);
        searchButton = findViewById(R.id.appstore_search_btn);
        clearButton = findViewById(R.id.appstore_search_clear);
        hintView = findViewById(R.id.appstore_search_keywords);
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
        searchEdit.setOnEditorActionListener(new SearchEditorActionListener(this));
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        adapter = new AppStoreListAdapter(this);
        ((ListView) findViewById(R.id.appstore_search_list)).setAdapter(adapter);
        // The keyword view must be a GridView in the layout, or this cast throws.
        GridView keywordGrid = (GridView) hintView;
        // The adapter wraps this very list. KeywordCallback refills it in place and notifies, so
        // the list object must never be replaced.
        keywordGrid.setAdapter(new ArrayAdapter<String>(this, R.layout.appstore_search_keyword, keywords));
        keywordGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped keyword fills the box with the cursor at the end. It then searches
                // through the same path as the search button.
                searchEdit.setText(keywords.get(position));
                searchEdit.setSelection(searchEdit.length());
                searchButton.performClick();
            }
        });
        // The instance is requested with this context before the static loads below use
        // AppStoreApi.
        AppStoreApi.getInstance(this);
        AppStoreApi.loadHotKeywords(new KeywordCallback());
        AppUpdateSettings.getInstance().setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appstore_search_btn:
                // Leading and trailing spaces are dropped from the query. Each reply replaces the
                // rows, so the last reply to arrive is the one shown.
                AppStoreApi.searchApps(searchEdit.getText().toString().trim(), new SearchCallback());
                break;
            case R.id.appstore_search_clear:
                // Only the box is emptied; the rows from the last search stay.
                searchEdit.setText("");
                break;
        }
    }

    @com.squareup.otto.Subscribe
    public final void onAppListArrived(AppListEvent.Arrived event) {
        adapter.setInstalledApps(event.apps);
    }

    @com.squareup.otto.Subscribe
    public final void onDownLoadArrived(DownloadEvent event) {
        adapter.setDownloadProgress(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        EventBus.getInstance().unregister(this);
        super.onPause();
    }

    /**
     * The hot keywords arrive as a JSON array of strings.
     */
    final class KeywordCallback implements ResponseListener {

        @Override
        public void onObject(JSONObject jsonObject) {
        }

        @Override
        public void onArray(JSONArray array) {
            // The list is cleared first, so a repeated reply does not add duplicates.
            keywords.clear();
            for (int i = 0; i < array.length(); i++) {
                keywords.add(array.optString(i));
            }
            ((ArrayAdapter<?>) ((GridView) hintView).getAdapter()).notifyDataSetChanged();
        }

        @Override
        public void onFailure(Throwable throwable) {
        }
    }

    /**
     * The search reply is not unwrapped: {"status":0,"data":{"subitems":[...]}}.
     */
    final class SearchCallback implements ResponseListener {

        @Override
        public void onObject(JSONObject json) {
            // The apps sit under "data", not at the top level as in the paged lists.
            adapter.setItems(TopicParser.parseItems(json.optJSONObject("data")));
        }

        @Override
        public void onArray(JSONArray jsonArray) {
        }

        @Override
        public void onFailure(Throwable throwable) {
        }
    }
}
