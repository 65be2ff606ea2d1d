/*
 * Lays out the tucao list of a TucaoFragment as one flat sequence of rows built from the
 * fragment's thread: an input row, then either an empty-state row or up to two sections, hot and
 * new, each a title row followed by its comments. getCount, getItemViewType and getItem each
 * compute the same position mapping on their own, so a layout change must be made in all three.
 * getView inflates one of four layouts by view type, keeps the found views in the tag, and binds
 * data on every call.
 */
package com.torvizo.wkremote.client.video;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.tucao.model.TucaoThread;

final class TucaoListAdapter extends BaseAdapter {
    final TucaoFragment owner;
    /**
     * One listener instance is shared by every input row.
     */
    private View.OnClickListener inputClickListener = new TucaoInputClickListener(this);
    
    TucaoListAdapter(TucaoFragment tucaoFragment) {
        owner = tucaoFragment;
    }

    @Override
    public final int getViewTypeCount() {
        // Four types: 0 input, 1 empty, 2 section title, 3 comment.
        return 4;
    }

    // Row 0 is the input row, then an optional hot title with hot comments,
    // then an optional new title with new comments.
    @Override
    public final int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == 1
                && (owner.thread == null 
                    || (owner.thread.hotComments.size() == 0 && owner.thread.newComments.size() == 0))) {
            return 1;
        } else if (position - 1 == 0 && owner.thread.hotComments.size() > 0) {
            return 2;
        } else {
            // Example with 2 hot and 3 new: positions 2-3 are hot comments, 4 the new title, 5-7
            // new comments; for position 5, dest goes 4, 3, then 1 after removing the hot count,
            // then 0 after the new title, giving type 3.
            int dest = position - 1;
            if (owner.thread.hotComments.size() > 0) {
                dest--;
            }
            if (owner.thread.hotComments.size() > dest) {
                return 3;
            }
            dest -= owner.thread.hotComments.size();
            if (dest == 0 && owner.thread.newComments.size() > 0) {
                return 2;
            }
            if (owner.thread.newComments.size() > 0) {
                dest--;
            }
            if (owner.thread.newComments.size() > dest) {
                return 3;
            }
            // Positions past the last new comment fall back to BaseAdapter's default type.
            return super.getItemViewType(position);
        }
    }

    @Override
    public final int getCount() {
        int result;
        // With comments: one input row plus each non-empty section's title and comments; 2 hot and
        // 3 new give 1 + 3 + 4 = 8.
        if (owner.thread != null && (owner.thread.newComments.size() != 0 || owner.thread.hotComments.size() != 0)) {
            result = 1;
            if (owner.thread.hotComments.size() > 0) {
                result += 1 + owner.thread.hotComments.size();
            }
            if (owner.thread.newComments.size() > 0) {
                result += owner.thread.newComments.size() + 1;
            }
        } else {
            // No thread or no comments gives the input row and the empty row.
            result = 2;
        }
        return result;
    }

    @Override
    public final Object getItem(int position) {
        if (position == 0) {
            return null;
        } else if (position == 1
                && (owner.thread == null 
                    || (owner.thread.hotComments.size() == 0 && owner.thread.newComments.size() == 0))) {
            return null;
        } else if (position - 1 == 0 && owner.thread.hotComments.size() > 0) {
            // Title rows are marked by these two strings, which getView checks to choose the
            // heading text.
            return "hot_title";
        } else {
            int dest = position - 1;
            if (owner.thread.hotComments.size() > 0) {
                dest--;
            }
            if (owner.thread.hotComments.size() > dest) {
                return owner.thread.hotComments.get(dest);
            }
            dest -= owner.thread.hotComments.size();
            if (dest == 0 && owner.thread.newComments.size() > 0) {
                return "new_title";
            }
            if (owner.thread.newComments.size() > 0) {
                dest--;
            }
            // Positions past the end yield null rather than throwing.
            if (owner.thread.newComments.size() <= dest) {
                return null;
            }
            return owner.thread.newComments.get(dest);
        }
    }

    @Override
    public final long getItemId(int position) {
        // Ids are plain positions, so they change whenever rows shift.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        int viewType = this.getItemViewType(position);
        // Views are created only when none is recycled; the list recycles per view type, so a
        // reused view already carries the matching tag.
        if (v == null) {
            switch (viewType) {
                case 0:
                    v = owner.inflater.inflate(R.layout.video_tucao_list_input_tucao, parent, false);
                    TextView tucaoInput = (TextView) v.findViewById(R.id.video_tucao_list_input);
                    v.setTag(tucaoInput);
                    break;
                case 1:
                    v = owner.inflater.inflate(R.layout.video_tucao_list_empty, parent, false);
                    TextView empty = (TextView) v.findViewById(R.id.video_details_tucao_empty);
                    v.setTag(empty);
                    break;
                case 2:
                    v = owner.inflater.inflate(R.layout.video_tucao_list_title, parent, false);
                    TextView title = (TextView) v.findViewById(R.id.video_tucao_list_text_title);
                    v.setTag(title);
                    break;
                case 3:
                    v = owner.inflater.inflate(R.layout.video_tucao_list_content, parent, false);
                    TucaoFragment.TucaoViewHolder holder = owner.new TucaoViewHolder();
                    holder.layout = (LinearLayout) v.findViewById(R.id.video_tucao_list_content_layout);
                    holder.text = (TextView) v.findViewById(R.id.video_tucao_list_content_text);
                    holder.time = (TextView) v.findViewById(R.id.video_tucao_list_content_time);
                    holder.remark = (TextView) v.findViewById(R.id.video_tucao_list_content_remark);
                    holder.like = (TextView) v.findViewById(R.id.video_tucao_list_content_like);
                    holder.likeIcon = (ImageView) v.findViewById(R.id.video_tucao_list_content_like_icon);
                    holder.likeLayout = v.findViewById(R.id.video_tucao_list_content_like_layout);
                    v.setTag(holder);
                    break;
            }
        }

        // Binding runs for new and recycled views alike; the empty row has nothing to bind.
        switch (viewType) {
            case 0:
                TextView tucaoInput = (TextView) v.getTag();
                tucaoInput.setOnClickListener(inputClickListener);
                break;
            case 2:
                Object o = this.getItem(position);
                if (o instanceof String) {
                    String type = (String) o;
                    TextView title = (TextView) v.getTag();
                    if (type.equals("hot_title")) {
                        title.setText(owner.getActivity().getString(R.string.video_tucao_god_tucao));
                    } else {
                        title.setText(owner.getActivity().getString(R.string.video_tucao_new_tucao));
                    }
                }
                break;
            case 3:
                TucaoFragment.TucaoViewHolder holder = (TucaoFragment.TucaoViewHolder) v.getTag();
                TucaoThread.ThreadComment detail = (TucaoThread.ThreadComment) getItem(position);
                ColorStateList likeColor = null;
                // expanded holds the liked state, matching the red or grey set after a tap in
                // TucaoItemClickListener.
                if (detail.expanded) {
                    holder.likeIcon.setImageResource(R.drawable.tucao_zan);
                    likeColor = owner.getResources().getColorStateList(R.color.tucao_comment_red);
                } else {
                    holder.likeIcon.setImageResource(R.drawable.tucao_zan_no);
                    likeColor = owner.getResources().getColorStateList(R.color.video_tucao_text_gray);
                }
                holder.like.setTextColor(likeColor);
                holder.like.setText(detail.likes);
                holder.remark.setText(String.valueOf(detail.remarkNum));
                holder.time.setText(detail.createTime);
                // The holder keeps the bound comment so its click listener acts on this row's
                // current comment after recycling.
                holder.comment = detail;

                // Clearing first is needed because append would otherwise add to a recycled row's
                // old text.
                holder.text.setText("");
                holder.text.append(owner.prefix);
                holder.text.append(detail.content);

                // Both click areas share the holder's listener, which tells them apart by view id.
                holder.layout.setOnClickListener(holder.clickListener);

                holder.likeLayout.setOnClickListener(holder.clickListener);
                break;
        }
        return v;
    }
}
