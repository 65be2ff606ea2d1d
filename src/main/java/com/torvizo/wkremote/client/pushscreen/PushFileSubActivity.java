/*
 * Shows the files of one type, chosen by the name passed in the intent. It looks up that type's
 * record with MediaFolderScanner.findFolder and starts an asynchronous ScanTask that searches for
 * the type's suffixes while skipping the type's folder paths. showState switches between the
 * loading, content and empty views. Scan results arrive through ScanResultListener, and item taps
 * go to PushFileItemClickListener. Both listeners are built with this activity, so they can reach
 * its adapter, scanner and showState.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.AboutActivity;
import com.torvizo.wkremote.client.pushscreen.files.RemoteFileInfo;

import java.util.List;

public class PushFileSubActivity extends AboutActivity {

    /** 文件列表View */
    private ListView mListView;
    /** 当前的状态 */
    private int mState;
    /**内容的View*/
    private View mRootView;
    /**Loading的View*/
    private View mLoadingView;
    /**空页面的View*/
    private View mEmptyView;
    private RemoteFileInfo mFileType;
    String mFileTypeName;

    FileSubAdapter mAdapter;
    MediaFolderScanner mFileLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_file_sub_act);

        mListView = (ListView) findViewById(R.id.push_file_sub_listview);
        mRootView = findViewById(R.id.push_file_sub_root);
        mLoadingView = findViewById(R.id.push_file_sub_loading);
        mEmptyView = findViewById(R.id.push_file_empty);
        mListView.setOnItemClickListener(mItemClickListener);

        // The extra key is the literal "KET_FILE_TYPE", so the sending screen must use exactly
        // this spelling. A missing or empty name leaves the title the activity already has.
        mFileTypeName = getIntent().getStringExtra("KET_FILE_TYPE");
        if(!TextUtils.isEmpty(mFileTypeName)){
            setTitle(mFileTypeName);
        }
        //查找该类型对应的文件夹排除路径
        mFileType = MediaFolderScanner.findFolder(mFileTypeName);
        // A null record goes straight to the empty view. On that path no adapter or scanner is
        // created, so mAdapter and mFileLoader stay null.
        if(mFileType != null){
            mAdapter = new FileSubAdapter(this);
            mListView.setAdapter(mAdapter);
            //加载列表
            mFileLoader = new MediaFolderScanner();
            // The scanner's fields are set before the task starts. ScanTask is created as an inner
            // instance of this same scanner (mFileLoader.new), so it is bound to the scanner whose
            // excludedDirs, extensions and listener are set here.
            mFileLoader.excludedDirs = mFileType.filePaths;
            List<String> suffixes = mFileType.suffixes;
            // The scan starts only when the type name is non-empty and the record lists at least
            // one suffix. For example, a type whose suffixes list is empty gets no scan at all.
            if(!TextUtils.isEmpty(mFileTypeName) && suffixes != null && !suffixes.isEmpty() && mLoadListener != null){
                mFileLoader.extensions = suffixes;
                mFileLoader.listener = mLoadListener;
                // The extension list is also passed to execute as the task's single argument.
                mFileLoader.new ScanTask().execute(new List[]{mFileLoader.extensions});
            }
            // The loading view is shown once the scan has been started. This method never leaves
            // the loading state itself; another call to showState has to switch it.
            showState(PageState.STATE_LOADING);
        }else{
            showState(PageState.STATE_EMPTY);
        }
    }

    /**
     * 显示列表，空页面或者loading页面
     * */
    void showState(int state) {
        // The new state is stored before any view changes. A value that matches none of the three
        // cases still updates mState but leaves every view's visibility as it was.
        mState = state;
        switch (state) {
            case PageState.STATE_LOADING:
                mLoadingView.setVisibility(View.VISIBLE);
                mRootView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
                break;
            case PageState.STATE_CONTENT:
                mLoadingView.setVisibility(View.GONE);
                mRootView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
                break;
            case PageState.STATE_EMPTY:
                mLoadingView.setVisibility(View.GONE);
                mRootView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Int constants in place of an enum. values() returns a clone, so a caller cannot change the
     * shared array.
     */
    static final class PageState {

        public static final int STATE_LOADING = 1;

        public static final int STATE_CONTENT = 2;

        public static final int STATE_EMPTY = 3;

        private static final int[] stateValues = {
                STATE_LOADING, STATE_CONTENT, STATE_EMPTY
        };

        public static int[] values() {
            return stateValues.clone();
        }

    }

    private AdapterView.OnItemClickListener mItemClickListener = new PushFileItemClickListener(this);
    /**列表获取的监听*/
    private MediaFolderScanner.ScanListener mLoadListener = new ScanResultListener(this);
}
