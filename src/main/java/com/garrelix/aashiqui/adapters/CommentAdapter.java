/*
 * Adapter that shows a list of comments, each row carrying the sender's name, a relative time, the
 * comment text and a profile picture. The constructor keeps the caller's list, sets the context
 * and runs the base init(), so the inflater and image loader exist before any row is built.
 * getView recycles row views through a ViewHolder that caches the child views. updateList and
 * updateMoreList change that same list in place and keep it in reversed order, then call
 * notifyDataSetChanged so the list view redraws.
 */
package com.garrelix.aashiqui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.models.CommentModel;
import com.garrelix.aashiqui.utils.AppUtil;
import com.garrelix.aashiqui.widgets.RoundedImageView;

import java.util.Collections;
import java.util.List;

public class CommentAdapter extends AppBaseAdapter {
    private final List<CommentModel> mComments;

    /**
     * The list is stored by reference, so the update methods below also change the list the caller
     * passed in.
     */
    public CommentAdapter(Context context, List<CommentModel> chatList) {
        this.mComments = chatList;
        mContext = context;
        init();
    }

    @Override
    public int getCount() {
        return mComments.size();
    }

    @Override
    public Object getItem(int position) {
        return mComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay attached to a comment when the list
        // is reordered.
        return position;
    }

    @Nullable
    @Override
    public View getView(int position, @Nullable View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise the holder saved in
        // its tag is reused, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chat_list, null);
            holder = new ViewHolder();
            holder.messageSenderNameTv = (TextView) convertView.findViewById(R.id.item_chat_list_sender_name_tv);
            holder.messageTimeTv = (TextView) convertView.findViewById(R.id.item_chat_list_time_tv);
            holder.messageTv = (TextView) convertView.findViewById(R.id.item_chat_list_message_tv);
            holder.senderPicIv = (RoundedImageView) convertView.findViewById(R.id.item_friend_adapter_profile_pic_iv);
            holder.senderPicIv.createPaint(ContextCompat.getColor(mContext, R.color.transparent));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.messageSenderNameTv.setText(mComments.get(position).userFirstName + mContext.getResources().getString(R.string.space) + mComments.get(position).userLastName);
        // minutesAgo is a string, so a value that is not numeric throws NumberFormatException
        // here.
        holder.messageTimeTv.setText(AppUtil.getFeedsTime(mContext, Integer.parseInt(mComments.get(position).minutesAgo)));
        // Raw newlines are treated as whitespace by Html.fromHtml, so they become <br> to keep
        // line breaks.
        holder.messageTv.setText(Html.fromHtml(mComments.get(position).commentText.replaceAll("\n", "<br>")));
        mImageLoader.displayImage(mComments.get(position).userProfilePicUrl, holder.senderPicIv, mOptions);
        return convertView;
    }

    /**
     * The list is cleared and refilled, then reversed, so a fetch of [A, B, C] is shown as [C, B,
     * A].
     */
    public void updateList(@NonNull List<CommentModel> chatList) {
        this.mComments.clear();
        for (CommentModel chatModel : chatList) {
            this.mComments.add(chatModel);
        }
        Collections.reverse(this.mComments);
        notifyDataSetChanged();
    }

    /**
     * The list is first put back into fetch order, the new items are appended and the whole list
     * is reversed again. Example: shown [C, B, A] becomes [A, B, C], then [A, B, C, D, E], then
     * [E, D, C, B, A], so the new items appear at the top.
     */
    public void updateMoreList(@NonNull List<CommentModel> chatList) {
        Collections.reverse(this.mComments);
        for (CommentModel chatModel : chatList) {
            this.mComments.add(chatModel);
        }
        Collections.reverse(this.mComments);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        RoundedImageView senderPicIv;
        TextView messageSenderNameTv;
        TextView messageTv;
        TextView messageTimeTv;
    }
}
