/*
 * Handles taps on one comment row of the tucao list, reading the comment and views from the row's
 * view holder. A tap on the content opens TucaoCommentActivity with the comment's fields as
 * extras; a tap on the like area toggles the like, updating LikeStore, the server through
 * TucaoApi, and the row's icon, colour and count at once.
 */
package com.torvizo.wkremote.client.video;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.View;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.TucaoApi;
import com.torvizo.wkremote.client.tucao.LikeStore;

final class TucaoItemClickListener implements View.OnClickListener {
    final TucaoFragment.TucaoViewHolder holder;

    TucaoItemClickListener(TucaoFragment.TucaoViewHolder viewHolder) {
        holder = viewHolder;
    }

    @Override
    public final void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.video_tucao_list_content_layout:
                Intent commentIntent = new Intent(holder.fragment.getActivity(), TucaoCommentActivity.class);
                commentIntent.putExtra("INTENT_KEY_TID", holder.fragment.thread.tid);
                commentIntent.putExtra("INTENT_KEY_DID", holder.comment.id);
                commentIntent.putExtra("INTENT_KEY_COMMENT", holder.comment.content);
                commentIntent.putExtra("INTENT_KEY_CREATE_TIME", holder.comment.createTime);
                commentIntent.putExtra("INTENT_KEY_SHARE", holder.comment.share);
                commentIntent.putExtra("INTENT_KEY_REMARK_NUM", holder.comment.remarkNum);
                // The comment's expanded flag serves as its liked state and is passed as the
                // is-zan extra.
                commentIntent.putExtra("INTENT_KEY_IS_ZAN", holder.comment.expanded);
                // Request code 3 sends the result back to the fragment.
                holder.fragment.startActivityForResult(commentIntent, 3);
                break;
            case R.id.video_tucao_list_content_like_layout:
                if (holder.comment != null) {
                    // The flag is flipped first, so the branch below follows the new state.
                    holder.comment.expanded = !holder.comment.expanded;
                    ColorStateList likeColor = null;
                    if (holder.comment.expanded) {
                        LikeStore.getInstance().add(holder.comment.id);
                        TucaoApi.getInstance(holder.fragment.getActivity());
                        TucaoApi.saveLikes(holder.comment.id);
                        holder.likeIcon.setImageResource(R.drawable.tucao_zan);
                        likeColor = holder.fragment.getResources().getColorStateList(R.color.tucao_comment_red);
                        // The count is read back from the label, not from comment.likes: "12"
                        // becomes "13", and a non-numeric label leaves both unchanged while the
                        // icon and colour still switch.
                        String s = holder.like.getText().toString();
                        try {
                            int like = Integer.parseInt(s);
                            holder.comment.likes = String.valueOf(like + 1);
                            holder.like.setText(holder.comment.likes);
                        } catch (Exception e) {
                        }
                    } else {
                        LikeStore.getInstance().remove(holder.comment.id);
                        TucaoApi.getInstance(holder.fragment.getActivity());
                        TucaoApi.revokeLikes(holder.comment.id);
                        holder.likeIcon.setImageResource(R.drawable.tucao_zan_no);
                        likeColor = holder.fragment.getResources().getColorStateList(R.color.video_tucao_text_gray);
                        String s = holder.like.getText().toString();
                        try {
                            int like = Integer.parseInt(s);
                            // The count never drops below zero: a label of "0" stays "0" on
                            // unlike.
                            if (like > 0) {
                                holder.comment.likes = String.valueOf(like - 1);
                                holder.like.setText(holder.comment.likes);
                            }
                        } catch (Exception e) {
                        }
                    }
                    holder.like.setTextColor(likeColor);
                }
                break;
        }
    }
}
