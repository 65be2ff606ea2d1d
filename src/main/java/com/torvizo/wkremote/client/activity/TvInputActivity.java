/*
 * Lets the user type text on the phone and sends it to the current TV over HTTP as it changes.
 * Each change sends the whole field content to port 11604 of the device from UdpClient. Server
 * versions up to 141 get a GET with a URL-encoded parameter; newer ones get a POST with Base64
 * text. Pressing complete saves the entry into a comma-separated history in preferences and sends
 * key code 12580, and every pause sends 12581. Radio tabs under the field switch between the
 * hotword list and the latest four history entries, or hide that panel.
 */
package com.torvizo.wkremote.client.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torvizo.http.CachedHttpClient;
import com.torvizo.wkremote.client.Control.RemoteControlHelper;
import com.torvizo.wkremote.client.PreferenceHelper;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.KeywordApi;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TvInputActivity extends AboutActivity implements TextWatcher,
        View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Package-private so ShowInputRunnable can click and focus it.
     */
    EditText inputEdit = null;
    /**
     * Raw comma-separated history as last read from preferences, oldest entry first.
     */
    private String inputCache = null;
    /**
     * Filled by HotwordCallback and shown through hotwordAdapter.
     */
    List<String> hotwords = new LinkedList<>();
    /**
     * Newest-first slice shown through historyAdapter, at most maxHistoryItems entries.
     */
    List<String> history = new LinkedList<>();
    private LinearLayout contentLayout = null;
    private ListView hotwordList = null, historyList = null;
    private InputMethodManager inputMethodManager = null;
    /**
     * HotwordCallback checks this radio once hotwords arrive.
     */
    RadioButton hotwordRadio = null;
    /**
     * The last list tab chosen; the control tab re-checks it so the group does not stay on
     * control.
     */
    private RadioButton currentRadio = null;
    /**
     * Number of times the panel was closed, stored as inputhistoryclosecount.
     */
    private int closeCount = 0;
    /**
     * Version passed by the caller; 0 when absent, which takes the GET path.
     */
    private int serverVersion = 0;
    /**
     * Set while complete clears the field, so the clearing is not sent to the TV as new input.
     */
    private boolean ignoreTextChange = false;
    private final int maxHistoryItems = 4;
    private ImageView deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvinput);
        setTitle(R.string.tv_input_title);
        setBackClickListener(this);
        serverVersion = getIntent().getIntExtra("version", 0);
        /* default value */
        inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputEdit = (EditText) findViewById(R.id.input_edit);
        TextView complete = (TextView) findViewById(R.id.input_complete);
        inputEdit.setOnClickListener(this);
        inputEdit.addTextChangedListener(this);
        complete.setOnClickListener(this);
        deleteButton = (ImageView) findViewById(R.id.edit_delete);
        deleteButton.setOnClickListener(this);
        // Hidden until onTextChanged sees text.
        deleteButton.setVisibility(View.INVISIBLE);

        hotwordList = (ListView) findViewById(R.id.hotword_list);
        //when list has no item ,the the list grovity default is top.
        hotwordList.setAdapter(hotwordAdapter);
        hotwordList.setOnItemClickListener(this);

        historyList = (ListView) findViewById(R.id.history_list);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(this);

        contentLayout = (LinearLayout) findViewById(R.id.content_parent_layout);
        RadioGroup radios = (RadioGroup) findViewById(R.id.radiogroup);
        radios.setOnCheckedChangeListener(this);

        hotwordRadio = (RadioButton) findViewById(R.id.radio_hotword);
        currentRadio = hotwordRadio;
        closeCount = getSharedPreferences("preference", MODE_PRIVATE).getInt("inputhistoryclosecount", 0);
        // Three or more closes start the panel hidden; a count of 2 still shows it.
        if (closeCount > 2) {
            contentLayout.setVisibility(View.GONE);
        }
        // History loads at once from preferences; hotwords arrive later through the API callback.
        loadInputCache();
        new KeywordApi(this);
        KeywordApi.loadKeywords(new HotwordCallback(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        //keyboard
        inputEdit.postDelayed(new ShowInputRunnable(this), 500);
        // RemoteControlHelper is resumed and paused together with this activity.
        RemoteControlHelper.getInstance(this).onResume();
    }

    /**
     * Rebuilds history from the stored string: split on commas, reverse so the newest comes first,
     * and keep at most four. For example, "a,b,c,d,e" becomes [e, d, c, b]. Called from onCreate,
     * after complete, and by the clear row's listener.
     */
    final void loadInputCache() {
        inputCache = PreferenceHelper.getPreferenceString(this, "inputcache");
        if (TextUtils.isEmpty(inputCache)) {
            history.clear();
            historyAdapter.notifyDataSetChanged();
        } else {
            // Arrays.asList gives a fixed-size list backed by the array, which Collections.reverse
            // can still reorder in place.
            List<String> tempList = Arrays.asList(inputCache.split(","));
            Collections.reverse(tempList);
            // A string of only commas splits into no parts, and then the history is left as it
            // was.
            if (historyAdapter != null && tempList.size() > 0) {
                history.clear();
                if (tempList.size() > maxHistoryItems) {
                    // subList is a view; addAll copies its elements into the history list.
                    history.addAll(tempList.subList(0, maxHistoryItems));
                } else {
                    history.addAll(tempList);
                }
                historyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends a key code to the TV as a GET on port 11604, and does nothing when no device or
     * address is known.
     */
    private void sendKeyCode(int keycode) {
        UdpClient.getInstance();
        DeviceInfo d = UdpClient.getCurrentDevice();
        if ((d == null) || (d.address == null)) {
            return;
        }
        String url = String.format("http://%s:11604?action=keycode&message=%s", d.address.getHostAddress(), keycode);
        CachedHttpClient.getInstance().get(url, null, responseHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_actionbar_back:
                onBackPressed();
                break;
            case R.id.edit_delete:
                if (inputEdit != null) {
                    inputEdit.setText("");
                }
                break;
            case R.id.input_complete:
                // Suppresses sending from onTextChanged while the field is cleared below; both
                // exits of this case reset it.
                ignoreTextChange = true;
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(
                            inputEdit.getWindowToken(), 0);// editor manager hide input
                }
                String inputContent = inputEdit.getText().toString().trim();
                inputEdit.setText("");
                inputCache = PreferenceHelper.getPreferenceString(this, "inputcache");
                // The first entry is stored as is, with no comma.
                if (inputCache == null) {
                    PreferenceHelper.setPreferenceString(this, "inputcache", inputContent);
                } else {
                    List<String> tempList = Arrays.asList(inputCache.split(","));
                    // A duplicate is not stored again, but the key code is still sent; this path
                    // skips reloading the history.
                    if (tempList.contains(inputContent)) {
                        sendKeyCode(12580);
                        ignoreTextChange = false;
                        break;
                    }
                    // An empty entry adds a trailing comma, which split drops when the string is
                    // read back.
                    PreferenceHelper.setPreferenceString(
                            this,
                            "inputcache",
                            inputCache + "," + inputContent);
                    // Re-read so the trimming below works on exactly what was stored.
                    inputCache = PreferenceHelper
                            .getPreferenceString(this, "inputcache");
                    tempList = Arrays.asList(inputCache.split(","));
                    // Keeps only the last 20 entries: with 21, the oldest is dropped. The rewrite
                    // skips empty parts and puts commas only between entries.
                    if (tempList.size() > 20) {
                        // With 23 parts this keeps indices 3 to 22.
                        tempList = tempList.subList(tempList.size() - 20,
                                tempList.size());
                        StringBuilder builder = new StringBuilder();
                        for (String asWord : tempList) {
                            if (!TextUtils.isEmpty(asWord)) {
                                builder.append(builder.length() > 0 ? "," : "").append(asWord);
                            }
                        }
                        PreferenceHelper.setPreferenceString(this, "inputcache", builder.toString());
                    }
                }
                // Refreshes the visible history from the cache just saved.
                loadInputCache();
                // The text already reached the TV through onTextChanged; this only sends key code
                // 12580.
                sendKeyCode(12580);
                ignoreTextChange = false;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        RemoteControlHelper.getInstance(this).onPause();
        // Key code 12581 goes out on every pause, including when the screen is left with back.
        sendKeyCode(12581);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Plays a custom exit animation and no enter animation for the screen below.
        overridePendingTransition(0, R.anim.activity_from_up_to_down);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // send the typed text to the TV, line breaks replaced by spaces
        if (s.length() > 0) {
            // The delete icon follows whether the field has text, even while sending is
            // suppressed.
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.INVISIBLE);
        }
        if (!ignoreTextChange) {
            CharSequence escSequence = s;
            // Line breaks become spaces before sending, so "a\nb" is sent as "a b".
            if (escSequence.toString().contains("\n")) {
                escSequence = escSequence.toString().replaceAll("\n", " ");
            }
            String inputText = escSequence.toString();
            UdpClient.getInstance();
            DeviceInfo d = UdpClient.getCurrentDevice();
            if ((d == null) || (d.address == null)) {
                // Without a device and address, nothing is sent.
                return;
            }
            if (serverVersion <= 141) {//older servers take the text as a GET parameter
                String message = inputText;
                try {
                    // If encoding throws, the raw text is sent unencoded.
                    message = URLEncoder.encode(inputText, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String url = String.format("http://%s:11604?action=input&message=%s", d.address.getHostAddress(), message);
                CachedHttpClient.getInstance().get(url, null, responseHandler);
            } else {//use post to together with Base64 to send content
                RequestParams params = new RequestParams();
                params.put("action", "input");
                // getBytes uses Android's default charset, UTF-8, and Base64.DEFAULT wraps lines
                // at 76 characters and ends with a line break.
                params.put("message", Base64.encodeToString(inputText.getBytes(), Base64.DEFAULT));
                String url = String.format("http://%s:11604", d.address.getHostAddress());
                CachedHttpClient.getInstance().post(url,
                        params, responseHandler);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * One shared handler for every request this screen sends to the TV.
     */
    AsyncHttpResponseHandler responseHandler = new NoopResponseHandler(this);

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_close:
                // Each close is counted and saved at once, so after three closes the next launch
                // starts with the panel hidden.
                closeCount++;
                SharedPreferences pref = getSharedPreferences("preference",
                        MODE_PRIVATE);
                SharedPreferences.Editor e = pref.edit();
                e.putInt("inputhistoryclosecount", closeCount);
                e.apply();
                contentLayout.setVisibility(View.GONE);
                break;
            case R.id.radio_hotword:
                hotwordList.setVisibility(View.VISIBLE);
                historyList.setVisibility(View.GONE);
                // Remembered so the control tab can fall back to it.
                currentRadio = (RadioButton) group.findViewById(checkedId);
                break;
            case R.id.radio_history:
                historyList.setVisibility(View.VISIBLE);
                hotwordList.setVisibility(View.GONE);
                currentRadio = (RadioButton) group.findViewById(checkedId);
                break;
            case R.id.radio_control:
                com.umeng.analytics.MobclickAgent.onEvent(this, "tvinput_control");
                // Shows the control overlay, then re-checks the previous list tab; that check
                // calls back into this method and shows that list again.
                RemoteControlHelper.getInstance(this).showControl();
                currentRadio.setChecked(true);
                break;
            default:
                break;
        }
    }

    /** hotword */
    @SuppressLint("ViewHolder")
    //no viewHolder View  necessary.
    BaseAdapter hotwordAdapter = new HistoryAdapter(this);

    /**
     * history cache
     */
    @SuppressLint("ViewHolder")
    BaseAdapter historyAdapter = new CacheAdapter(this);

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The analytics tag depends on which list was tapped, but both paths copy the row text
        // into the field.
        if (adapterView.getId() == R.id.history_list) {
            com.umeng.analytics.MobclickAgent.onEvent(this, "tvinput_hisotryword");
        } else {
            com.umeng.analytics.MobclickAgent.onEvent(this, "tvinput_hotword");
        }
        String text = (String) adapterView.getAdapter().getItem(i);
        // Setting the text fires onTextChanged, which sends it to the TV.
        inputEdit.setText(text);
        // Puts the cursor at the end of the inserted text.
        inputEdit.setSelection(text.length());
    }
}
