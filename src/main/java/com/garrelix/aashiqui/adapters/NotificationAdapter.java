/*
 * Shows notifications as list rows whose text starts with the sender's name, which is coloured and
 * can be tapped to open that user, and shows the rest of the text plus an elapsed-time line and
 * the sender's picture. The fragment passed to the constructor takes both roles: it receives row
 * taps as a NotificationsListener and user taps as a UserAdapter.UserTapListener. Shared span
 * objects are built once in init() and reused for every row. A text view's tag holds its row
 * index, so a shared span can find the row it was tapped in. New notifications are appended to the
 * caller's own list.
 */
package com.garrelix.aashiqui.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.fragments.NotificationsFragment;
import com.garrelix.aashiqui.models.NotificationModel;
import com.garrelix.aashiqui.utils.AppUtil;
import com.garrelix.aashiqui.utils.MyClickableSpan;
import com.garrelix.aashiqui.widgets.RoundedImageView;

import java.util.List;

public class NotificationAdapter extends AppBaseAdapter {
    /**
     * The same list object the caller passed in, not a copy, so appends made here are visible to
     * the caller.
     */
    private final List<NotificationModel> notificationsList;

    /**
     * The spans are made once and attached to every row's text, so they hold no per-row data.
     */
    private ForegroundColorSpan mForegroundColorSpan;
    private MyClickableSpan mBlackClickableSpan, mGreyClickableSpan;
    private SpannableString mSpannableString;
    private final UserAdapter.UserTapListener userTapListener;
    /**
     * Written only by the name span's click, from the tapped view's tag; getView's position
     * parameter hides this field.
     */
    private int position;

    private final NotificationsListener notificationsListener;

    /**
     * The fragment must implement both listener interfaces, since it is stored in both fields.
     * mContext is set before init() because the override below reads it for the colour.
     */
    public NotificationAdapter(Activity mActivity, List<NotificationModel> notificationModel, NotificationsFragment notificationsFragment) {
        mContext = mActivity;
        notificationsList = notificationModel;
        notificationsListener = notificationsFragment;
        userTapListener = notificationsFragment;
        init();
    }

    @Override
    protected void init() {
        super.init();
        int mColor = ContextCompat.getColor(mContext, R.color.color_notification_person_name);
        mBlackClickableSpan = new MyClickableSpan() {
            @Override
            public void onClick(@NonNull View tv) {
                super.onClick(tv);
                // One span serves all rows, so the row comes from the tag set in getView: a tag of
                // "3" opens the user of notificationsList.get(3). A tag that does not parse throws
                // NumberFormatException.
                position = Integer.parseInt(tv.getTag() + "");
                userTapListener.user(notificationsList.get(position).userId);
            }
        };

        // Covers the text after the name; it only delegates to the base span's click.
        mGreyClickableSpan = new MyClickableSpan() {
            @Override
            public void onClick(View tv) {
                super.onClick(tv);
            }
        };

        mForegroundColorSpan = new ForegroundColorSpan(mColor);
    }

    @Override
    public int getCount() {
        return notificationsList.size();
    }

    @Override
    public Object getItem(int position) {
        return notificationsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Nullable
    @Override
    public View getView(final int position, @Nullable View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chat_list, null);
            holder = new ViewHolder();
            holder.userPic = (RoundedImageView) convertView.findViewById(R.id.item_friend_adapter_profile_pic_iv);
            holder.tvUserNameMessage = (TextView) convertView.findViewById(R.id.item_chat_list_sender_name_tv);
            convertView.findViewById(R.id.item_chat_list_time_tv).setVisibility(View.GONE);
            holder.messageTime = (TextView) convertView.findViewById(R.id.item_chat_list_message_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The name spans run from 0 to userName.length(), so the notification text must begin with
        // the user name. The name must also be no longer than the text, or setSpan throws
        // IndexOutOfBoundsException. With name "Ria" and text "Ria liked you", 0–3 is coloured and
        // opens the user, and 3–13 gets the grey span.
        mSpannableString = new SpannableString(notificationsList.get(position).notificationText);
        mSpannableString.setSpan(mForegroundColorSpan, 0,
                notificationsList.get(position).userName.length(),

                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mSpannableString.setSpan(mBlackClickableSpan, 0,
                notificationsList.get(position).userName.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannableString.setSpan(mGreyClickableSpan,
                notificationsList.get(position).userName.length(),
                notificationsList.get(position).notificationText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.tvUserNameMessage.setText(mSpannableString);
        // Stored as a string because the span click rebuilds the index with Integer.parseInt.
        holder.tvUserNameMessage.setTag(Integer.toString(position));
        // Without LinkMovementMethod the TextView would not deliver taps to the clickable spans.
        holder.tvUserNameMessage.setMovementMethod(LinkMovementMethod.getInstance());
        // minutesAgo must hold an integer string; anything else throws NumberFormatException while
        // the row is drawn.
        holder.messageTime.setText(AppUtil.getFeedsTime(mContext, Integer.parseInt(notificationsList.get(position).minutesAgo)));
        mImageLoader.displayImage(
                notificationsList.get(position).userProfilePicUrl,
                holder.userPic, mOptions);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is matched case-insensitively against string resources. Friend requests
                // go to the fragment. Profile likes and accepted requests open the sender.
                // Messages and any other type do nothing.
                if (notificationsList.get(position).notificationType.equalsIgnoreCase(mContext.getResources().getString(R.string.friend_request))) {
                    notificationsListener.friendRequestNotification();
                } else if (notificationsList.get(position).notificationType.equalsIgnoreCase(mContext.getResources().getString(R.string.message_key))) {
                    // message notifications need no action here
                } else if (notificationsList.get(position).notificationType.equalsIgnoreCase(mContext.getResources().getString(R.string.profile_like_key))) {
                    userTapListener.user(notificationsList.get(position).userId);
                } else if (notificationsList.get(position).notificationType.equalsIgnoreCase(mContext.getResources().getString(R.string.friend_request_accepted))) {
                    userTapListener.user(notificationsList.get(position).userId);
                }
            }
        });
        return convertView;
    }

    /**
     * Appends without checking for duplicates, then refreshes the list.
     */
    public void setNewNotificationFound(@NonNull List<NotificationModel> notificationModel) {
        for (NotificationModel notification : notificationModel) {
            notificationsList.add(notification);
        }
        notifyDataSetChanged();
    }

    private class ViewHolder {
        RoundedImageView userPic;
        TextView tvUserNameMessage, messageTime;
    }

    /**
     * Implemented by the fragment to react to a tap on a friend-request row.
     */
    public interface NotificationsListener {
        void friendRequestNotification();
    }
}
