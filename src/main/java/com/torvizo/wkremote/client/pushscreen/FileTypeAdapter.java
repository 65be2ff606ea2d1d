/*
 * Grid adapter that reads its cells straight from the fileTypes list of a PustFileTyleActivity, so
 * each call sees whatever list the activity holds at that moment. Each cell shows an icon looked
 * up in the activity's FILE_TYPE_ICONS by fileType, next to the fileType text itself. Cell views
 * are recycled through the activity's FileTypeViewHolder, which is kept in the view tag.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.pushscreen.files.RemoteFileInfo;

final class FileTypeAdapter extends BaseAdapter {
    final PustFileTyleActivity activity;

    FileTypeAdapter(final PustFileTyleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        // While the list is null, before any types have arrived, the grid is empty.
        return activity.fileTypes != null ? activity.fileTypes.size() : 0;
    }

    @Override
    public final Object getItem(final int position) {
        return (activity.fileTypes == null || activity.fileTypes.size() <= position) ? null
                : activity.fileTypes.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        PustFileTyleActivity.FileTypeViewHolder holder;
        if (convertView == null) {
            convertView = activity.inflater.inflate(R.layout.push_file_type_item, parent, false);
            // FileTypeViewHolder is an inner class of the activity, so it has to be created
            // through the activity instance.
            holder = activity.new FileTypeViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.push_file_type_icon);
            holder.label = (TextView) convertView.findViewById(R.id.push_file_type_name);
            convertView.setTag(holder);
        } else {
            holder = (PustFileTyleActivity.FileTypeViewHolder) convertView.getTag();
        }
        RemoteFileInfo file = (RemoteFileInfo) getItem(position);
        holder.icon.setImageResource((Integer) PustFileTyleActivity.FILE_TYPE_ICONS.get(file.fileType));
        holder.label.setText(file.fileType);
        return convertView;
    }
}
