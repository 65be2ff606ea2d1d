/*
 * List adapter that shows local files as rows, each with a type icon, the file name and its parent
 * directory path. Callers append files through addAll, which refreshes the list. getView recycles
 * row views through a ViewHolder kept in each view's tag and picks the icon from a static table
 * keyed by fileType.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.pushscreen.files.LocalFile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the pushable local files; items is filled through addAll and may be null, which
 * shows as an empty list.
 */
public final class FileSubAdapter extends BaseAdapter {
    List<LocalFile> items;
    private LayoutInflater inflater;
    private WeakReference<Context> contextRef;

    /**
     * Maps upper-case type keys to icon drawables. The table is shared by all adapter instances
     * and is filled once when the class loads.
     */
    private static Map<String, Integer> iconByExt = new HashMap<String, Integer>();

    static {
        iconByExt.put("DOC", R.drawable.push_file_sub_doc);
        iconByExt.put("PPT", R.drawable.push_file_sub_ppt);
        iconByExt.put("XLS", R.drawable.push_file_sub_xls);
        iconByExt.put("PDF", R.drawable.push_file_sub_pdf);
        iconByExt.put("TXT", R.drawable.push_file_sub_txt);
        iconByExt.put("APK", R.drawable.push_file_sub_apk);
    }

    public FileSubAdapter(Context context) {
        // Only a weak reference to the context is held. The inflater is created here once, and
        // only if the context can still be reached.
        this.contextRef = new WeakReference<Context>(context);
        if (contextRef != null && contextRef.get() != null) {
            inflater = LayoutInflater.from(contextRef.get());
        }
    }

    /**
     * The files are appended, not swapped in, so passing the same files twice lists them twice.
     * The backing list is created on first use.
     */
    public final void addAll(List<LocalFile> files) {
        if (items == null) {
            items = new ArrayList<LocalFile>();
        }
        items.addAll(files);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        // A position at or past the end returns null instead of throwing.
        return (items == null || items.size() <= position) ? null : items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are inflated and looked up only for a new row; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.push_file_sub_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.push_file_sub_item_image);
            holder.name = (TextView) convertView.findViewById(R.id.push_file_sub_item_name);
            holder.path = (TextView) convertView.findViewById(R.id.push_file_sub_item_path);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LocalFile item = (LocalFile) getItem(position);
        // A fileType with no entry is treated as zero, so it reaches the zero check below.
        int iconRes = iconByExt.containsKey(item.fileType) ? iconByExt.get(item.fileType) : 0;
        // When a type has no icon, the ImageView is left as it was, so a recycled row keeps the
        // icon it showed before.
        if (iconRes != 0) {
            holder.icon.setImageResource(iconRes);
        }
        holder.name.setText(item.fileName);
        // Shows the file's directory; for example, a file at /sdcard/docs/a.txt shows
        // /sdcard/docs.
        holder.path.setText(item.file.getParent());
        return convertView;
    }

    private final class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView path;
    }
}
