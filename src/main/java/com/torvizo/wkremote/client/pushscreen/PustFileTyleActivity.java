/*
 * Shows a grid of file types fetched through BoxApi.loadAppTypes. The reply goes to
 * FileTypeCallback, which is built with this activity and so can reach its fileTypes list, grid,
 * adapter and loading and root views. FileTypeAdapter and FileTypeItemClickListener get this
 * activity in the same way. FILE_TYPE_ICONS maps type codes to drawable resources.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.AboutActivity;
import com.torvizo.wkremote.client.api.BoxApi;
import com.torvizo.wkremote.client.api.ApiBase.ResponseListener;
import com.torvizo.wkremote.client.pushscreen.files.RemoteFileInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 文件类型选择列表的页面
 */
public class PustFileTyleActivity extends AboutActivity {

	GridView gridView;

    LayoutInflater inflater;

    View loadingView;

    View rootView;

    List<RemoteFileInfo> fileTypes;

    /**
     * Keys are upper-case codes, and HashMap lookups are case-sensitive. A lookup of "doc", or of
     * an unlisted type, returns null.
     */
    static Map<String, Integer> FILE_TYPE_ICONS = new HashMap<String, Integer>();

    static {
    	FILE_TYPE_ICONS.put("DOC",R.drawable.push_file_type_doc);
        FILE_TYPE_ICONS.put("PPT",R.drawable.push_file_type_ppt);
        FILE_TYPE_ICONS.put("XLS",R.drawable.push_file_type_xls);
        FILE_TYPE_ICONS.put("PDF",R.drawable.push_file_type_pdf);
        FILE_TYPE_ICONS.put("TXT",R.drawable.push_file_type_txt);
        FILE_TYPE_ICONS.put("APK",R.drawable.push_file_type_apk);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_push_file_type);
        setTitle(getString(R.string.push_file_title));
        gridView = (GridView)findViewById(R.id.push_file_type_grid);
        loadingView = (View)findViewById(R.id.push_file_type_root_loading);
        rootView =findViewById(R.id.push_file_type_root);
        inflater = LayoutInflater.from(this);
        // getInstance is called with this context before the static loadAppTypes; its return value
        // is not used.
        BoxApi.getInstance(this);
        BoxApi.loadAppTypes(fileTypeListener);
    }

    /**
     * 从服务端查询包含app文件的类型列表
     * */
    private ResponseListener fileTypeListener = new FileTypeCallback(this);

    BaseAdapter adapter = new FileTypeAdapter(this);

    AdapterView.OnItemClickListener itemClickListener = new FileTypeItemClickListener(this);

    /**
     * Holds one grid cell's icon and label so they are looked up only once per inflated view.
     */
    final class FileTypeViewHolder{
        public ImageView icon;
        public TextView label;
    }

}
