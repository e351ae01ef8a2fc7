/*
 * Supplies the rows of the dialog list: each QBDialog shows its last message, that message's time,
 * the unread count, and the opponent's name and picture. updateList adds only dialogs whose id is
 * not yet listed, and for each one appends a UserDetail at the same index, so chatList and
 * userDetails must change together. Picture URLs are fetched asynchronously from QuickBlox content
 * by file id and written into the matching UserDetail objects, and the list then redraws. A tap on
 * a row passes its dialog to UserTapListener.
 */
package com.garrelix.aashiqui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.garrelix.aashiqui.HomeActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.utils.quickblox.TimeUtils;
import com.garrelix.aashiqui.utils.quickblox.core.QuickBloxHelper;
import com.garrelix.aashiqui.widgets.RoundedImageView;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.content.QBContent;
import com.quickblox.content.model.QBFile;
import com.quickblox.content.result.QBFileResult;
import com.quickblox.core.QBCallbackImpl;
import com.quickblox.core.result.Result;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.List;

public class MessageChatListAdapter extends AppBaseAdapter {

    /**
     * The caller's list is kept by reference, not copied, so changes made here show in the
     * caller's list too.
     */
    private final List<QBDialog> chatList;
    private final UserTapListener userTapListener;
    /**
     * Parallel to chatList: entry i holds the opponent and picture URL for row i.
     */
    private List<UserDetail> userDetails;

    public MessageChatListAdapter(Context context, List<QBDialog> chatList, UserTapListener userTap) {
        this.chatList = chatList;
        this.userTapListener = userTap;
        this.mContext = context;
        userDetails = new ArrayList<>();
        init();
    }

    /**
     * chatList is the list passed to the constructor, so this empties the caller's list as well.
     * userDetails is emptied with it, so the two stay in step.
     */
    public void clearList() {
        chatList.clear();
        userDetails.clear();
        notifyDataSetChanged();
    }

    /**
     * Ids are compared ignoring case against every row, including dialogs added earlier in the
     * same call. Example: rows [A] and input [A, B, B] add B once. The cast requires mContext to
     * be a HomeActivity.
     */
    public void updateList(@NonNull List<QBDialog> messages) {
        boolean alreadyListed;
        for (QBDialog model : messages) {
            alreadyListed = false;
            for (QBDialog listed : chatList) {
                if (listed.getDialogId().equalsIgnoreCase(model.getDialogId())) {
                    alreadyListed = true;
                    break;
                }
            }
            if (!alreadyListed) {
                chatList.add(model);
                // Look up the opponent user of this dialog
                Integer opponentID =
                        QuickBloxHelper.getInstance().getOpponentIDForPrivateDialog(model, (HomeActivity) mContext);

                QBUser user = QuickBloxHelper.getInstance().getDialogsUsers().get(opponentID);

                // Every dialog gets a UserDetail, so entry i stays the one of row i; its user is null
                // when the opponent is not in the dialogs-user map.
                final UserDetail userDetail = new UserDetail();
                userDetail.user = user;
                userDetails.add(userDetail);
                // Without a file id no fetch starts, and picUrl stays null.
                if (user != null && user.getFileId() != null) {
                    loadUserImageUrl(user, userDetail);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Dialog times are in seconds. Multiplying by 1000 turns 90 into 90000 ms.
     */
    private String getTimeText(long dateSent) {
        return TimeUtils.formatSentTime(dateSent * DateUtils.SECOND_IN_MILLIS);
    }

    @Override
    public int getCount() {
        return chatList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Nullable
    @Override
    public View getView(final int position, @Nullable View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row caches its views in a ViewHolder stored as the tag, and recycled rows reuse
        // it. Every field below is therefore reset on each call.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_chat_list, null);
            holder = new ViewHolder();
            holder.tvMessageSenderName = (TextView) convertView.findViewById(R.id.item_chat_list_sender_name_tv);
            holder.tvMessageTime = (TextView) convertView.findViewById(R.id.item_chat_list_time_tv);
            holder.tvMessage = (TextView) convertView.findViewById(R.id.item_chat_list_message_tv);
            holder.tvUnreadMessageCount = (TextView) convertView.findViewById(R.id.item_unread_message_count_tv);
            holder.senderPic = (RoundedImageView) convertView.findViewById(R.id.item_friend_adapter_profile_pic_iv);
            holder.senderPic.createPaint(ContextCompat.getColor(mContext, R.color.transparent));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvMessageTime.setText(getTimeText(chatList.get(position).getLastMessageDateSent()));
        holder.tvMessage.setText(chatList.get(position).getLastMessage());
        try {
            // When there is no UserDetail at this index, the exception is reported to Crashlytics.
            UserDetail userDetail = userDetails.get(position);
            // The login is shown when present; the full name is used only when the login is null.
            // An unknown opponent shows no name and the default picture, not the recycled row's.
            holder.tvMessageSenderName.setText(userDetail.user == null ? "" : userDetail.user.getLogin() == null ? userDetail.user.getFullName() : userDetail.user.getLogin());
            mImageLoader.displayImage(userDetail.picUrl, holder.senderPic, mOptions);
        } catch (IndexOutOfBoundsException e) {
            Crashlytics.logException(e);
        }
        // The count badge is shown only when the count is above zero. Concatenating with "" turns
        // the int into text.
        if (chatList.get(position).getUnreadMessageCount() > 0) {
            holder.tvUnreadMessageCount.setVisibility(View.VISIBLE);
            holder.tvUnreadMessageCount.setText(chatList.get(position).getUnreadMessageCount() + "");
        } else {
            holder.tvUnreadMessageCount.setVisibility(View.GONE);
        }

        // The listener is rebound on each call so that position refers to the row's current
        // dialog. A null listener makes taps do nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userTapListener != null) {
                    userTapListener.user(chatList.get(position));
                }
            }
        });
        return convertView;
    }

    /**
     * The callback runs later. On success, it sets the URL on the given detail and on every other
     * detail whose user has the same file id, so one fetch serves repeated users. The loop
     * variable shadows the parameter. A failed result leaves picUrl null and does not redraw.
     */
    private void loadUserImageUrl(@NonNull QBUser qbUser, final UserDetail userDetail) {
        QBContent.getFile(qbUser.getFileId(), new QBCallbackImpl() {
            @Override
            public void onComplete(@NonNull Result result) {
                if (result.isSuccess()) {
                    QBFile qbFile = ((QBFileResult) result).getFile();
                    String fileURL = qbFile.getPublicUrl();
                    userDetail.picUrl = fileURL;
                    for (UserDetail userDetail : userDetails) {
                        if (userDetail.user != null && userDetail.user.getFileId() != null && userDetail.user.getFileId().equals(qbFile.getId())) {
                            userDetail.picUrl = fileURL;
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        });
    }

    private class ViewHolder {
        TextView tvMessageSenderName;
        TextView tvMessageTime;
        TextView tvMessage;
        TextView tvUnreadMessageCount;
        RoundedImageView senderPic;
    }

    public interface UserTapListener {
        void user(QBDialog dialog);
    }

    /**
     * picUrl stays null until its fetch succeeds, or for good when the user has no file id.
     */
    private class UserDetail {
        String picUrl;
        QBUser user;
    }
}
