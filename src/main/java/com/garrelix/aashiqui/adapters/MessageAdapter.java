/*
 * Supplies the rows of a chat conversation: each QBChatMessage becomes a bubble aligned right when
 * its sender id matches the current QuickBlox user and left otherwise, showing text or an image or
 * video attachment plus its send time. Names and pictures come from the two-entry list given to
 * setQBUsersInChat, which must be filled before any row is drawn. Deletion takes two steps: a long
 * press opens a confirm popup, whose yes button records the row position and passes the message id
 * to DeleteMessageListener, and a later updateList call removes the recorded row. Messages can
 * also be replaced, appended, prepended or removed by id.
 */
package com.garrelix.aashiqui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrelix.aashiqui.BaseActivity;
import com.garrelix.aashiqui.FullScreenImageViewActivity;
import com.garrelix.aashiqui.FullScreenVideoViewActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.interfaces.IAppConstants;
import com.garrelix.aashiqui.models.ChatUserModel;
import com.garrelix.aashiqui.utils.AppUtil;
import com.garrelix.aashiqui.utils.quickblox.TimeUtils;
import com.garrelix.aashiqui.utils.quickblox.core.QuickBloxHelper;
import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageAdapter extends AppBaseAdapter implements IAppConstants {

    private final Context context;
    private final DeleteMessageListener mDeleteMessageListener;
    private final ArrayList<ChatUserModel> alstChatQbUsers;
    private final List<QBChatMessage> messagesList;
    private PopupWindow popupWindow;
    /**
     * Row position confirmed for deletion in the popup; -1 means no deletion is pending.
     */
    private int mDeletedMessagePosition;

    /**
     * Both lists start empty; mContext is assigned before init() runs, so init() sees this
     * context.
     */
    public MessageAdapter(Context mActivity, DeleteMessageListener deleteMessageListener) {
        this.context = mActivity;
        this.mDeleteMessageListener = deleteMessageListener;
        alstChatQbUsers = new ArrayList<>();
        messagesList = new ArrayList<>();
        mContext = mActivity;
        init();
    }

    /**
     * The entries are copied into the adapter's own list, so later changes to the caller's list do
     * not reach it. setUserData reads indexes 0 and 1, so the list must hold the current user and
     * exactly one opponent.
     */
    public void setQBUsersInChat(@NonNull ArrayList<ChatUserModel> alstChatUsers) {
        alstChatQbUsers.clear();
        alstChatQbUsers.addAll(alstChatUsers);
    }

    /**
     * Meant to be called once the listener's deletion has finished. Resetting to -1 makes a
     * repeated call do nothing. Example: confirming row 3 stores 3, this removes index 3 and
     * stores -1.
     */
    public void updateList() {
        if (mDeletedMessagePosition != -1) {
            messagesList.remove(mDeletedMessagePosition);
            notifyDataSetChanged();
            mDeletedMessagePosition = -1;
        }
    }

    @Override
    public int getCount() {
        return messagesList.size();
    }

    /**
     * getDateSent is in seconds and SECOND_IN_MILLIS is 1000, so a value of 90 becomes 90000 ms
     * before formatting.
     */
    private String getTimeText(@NonNull QBChatMessage message) {
        return TimeUtils.formatSentTime(message.getDateSent() * DateUtils.SECOND_IN_MILLIS);
    }

    @Override
    public Object getItem(int position) {
        return messagesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when a row above is removed.
        return position;
    }

    @Nullable
    @Override
    public View getView(final int position, @Nullable View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final View finalConvertView;
        final QBChatMessage chatMessage = messagesList.get(position);
        // A new row is inflated and its views are cached in a ViewHolder stored as the tag. A
        // recycled row reuses that holder, so every view property below must be set on each call,
        // or the previous message's state would show.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_message_adapter, null);
            holder = new ViewHolder();
            holder.userPic = (ImageView) convertView.findViewById(R.id.item_message_adapter_message_conversation_sender_iv);
            holder.receiverPic = (ImageView) convertView.findViewById(R.id.item_message_adapter_message_conversation_receiver_iv);
            holder.ivAttachment = (ImageView) convertView.findViewById(R.id.item_message_adapter_image_attachment);
            holder.ivSenderBeak = (ImageView) convertView.findViewById(R.id.iv_sender_beak);
            holder.ivReceiverBeak = (ImageView) convertView.findViewById(R.id.iv_receiver_beak);
            holder.ivPlay = (ImageView) convertView.findViewById(R.id.item_message_adapter_iv_play);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.item_message_adapter_message_user_name_tv);
            holder.messageTime = (TextView) convertView.findViewById(R.id.item_message_adapter_message_conversation_time_tv);
            holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.item_llLayout_message);
            holder.messageBody = (FrameLayout) convertView.findViewById(R.id.item_message_adapter_message_conversation_message_body_fl);
            holder.tvMessage = (TextView) convertView.findViewById(R.id.item_message_adapter_message_tv_comments_feed);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Text is hidden whenever the message has any attachment. It is shown with the body when
        // the attachment list is null or empty.
        if (chatMessage.getAttachments() != null && !(chatMessage.getAttachments().size() == 0)) {
            holder.tvMessage.setVisibility(View.GONE);
        } else {
            holder.tvMessage.setVisibility(View.VISIBLE);
            holder.tvMessage.setText(chatMessage.getBody());
        }
        // Sender and current user ids are compared as trimmed strings, ignoring case. The cast
        // requires the adapter's context to be a BaseActivity.
        if (chatMessage.getSenderId().toString().trim().equalsIgnoreCase(QuickBloxHelper.getInstance().getUser((BaseActivity) context).getId().toString().trim())) {
            // my message
            setUserData(position, holder, true);
        } else {
            setUserData(position, holder, false);
        }
        setAttachmentView(holder.ivAttachment, holder.ivPlay, chatMessage);
        holder.messageTime.setText(getTimeText(chatMessage));

        // The anonymous listener can only capture a final variable, so the row view is copied into
        // one.
        finalConvertView = convertView;
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDeleteMessagePopupWindow(finalConvertView, position);
                return true;
            }
        });

        // Two attachments mark a video message and none mark a text message; both clear any
        // listener left by a recycled row. Exactly one attachment makes the image open full
        // screen.
        if (chatMessage.getAttachments() != null && (chatMessage.getAttachments().size() == 2 || chatMessage.getAttachments().size() == 0)) {
            holder.ivAttachment.setOnClickListener(null);
        } else if (chatMessage.getAttachments() != null && chatMessage.getAttachments().size() == 1) {

            holder.ivAttachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent fullScreenIntent = null;

                    // With a single attachment, this loop runs once and its URL goes into the
                    // intent.
                    for (QBAttachment qbAttachment : chatMessage.getAttachments()) {
                        fullScreenIntent = new Intent(context, FullScreenImageViewActivity.class);
                        fullScreenIntent.putExtra("qbImageUrl", qbAttachment.getUrl());
                    }
                    context.startActivity(fullScreenIntent);
                }
            });
        }

        // On a two-attachment message, the play button opens the video screen. The URL comes from
        // the last attachment whose type is "video".
        if (chatMessage.getAttachments() != null && chatMessage.getAttachments().size() == 2) {
            holder.ivPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent fullScreenIntent = null;

                    if (chatMessage.getAttachments().size() > 1) {
                        for (QBAttachment qbAttachment : chatMessage.getAttachments()) {
                            if (qbAttachment.getType().equalsIgnoreCase("video")) {
                                fullScreenIntent = new Intent(context, FullScreenVideoViewActivity.class);
                                fullScreenIntent.putExtra("qbVideoUrl", qbAttachment.getUrl());
                            }
                        }
                    }
                    context.startActivity(fullScreenIntent);
                }
            });
        } else if (chatMessage.getAttachments() != null && !(chatMessage.getAttachments().size() == 2)) {
            holder.ivPlay.setOnClickListener(null);
        }


        return convertView;
    }

    /**
     * Sets attachment visibility from the attachment types. "image" or "photo" shows the picture
     * without the play button, and "BITMAP" shows the picture with the play button. Example: a
     * message with [BITMAP, video] loads the BITMAP URL with the play button visible. The video
     * entry matches neither branch and changes nothing. A null or empty list hides both views.
     */
    private void setAttachmentView(@NonNull ImageView ivAttachment, ImageView ivPlay, @NonNull QBChatMessage chatMessage) {
        if (chatMessage.getAttachments() != null) {
            if (chatMessage.getAttachments().size() > 0) {
                for (QBAttachment qbAttachment : chatMessage.getAttachments()) {
                    if (qbAttachment.getType().equalsIgnoreCase("image") || qbAttachment.getType().equalsIgnoreCase("photo")) {
                        ivAttachment.setVisibility(View.VISIBLE);
                        ivPlay.setVisibility(View.GONE);
                        mImageLoader.displayImage(qbAttachment.getUrl(), ivAttachment, mOptions);
                    } else if (qbAttachment.getType().equalsIgnoreCase("BITMAP")) {
                        ivAttachment.setVisibility(View.VISIBLE);
                        ivPlay.setVisibility(View.VISIBLE);
                        mImageLoader.displayImage(qbAttachment.getUrl(), ivAttachment, mOptions);
                    }
                }
            } else {
                ivAttachment.setVisibility(View.GONE);
                ivPlay.setVisibility(View.GONE);
            }
        } else {
            ivAttachment.setVisibility(View.GONE);
            ivPlay.setVisibility(View.GONE);
        }
    }

    /**
     * Whichever of entries 0 and 1 has isMe set is the current user, and the other is the
     * opponent. Example: if entry 0 is not me, myIndex is 1 and opponentIndex is 0.
     */
    private void setUserData(int position, @NonNull ViewHolder holder, boolean isSentByMe) {
        int myIndex;
        if (alstChatQbUsers.get(0).isMe) {
            myIndex = 0;
        } else {
            myIndex = 1;
        }
        int opponentIndex;
        if (alstChatQbUsers.get(0).isMe) {
            opponentIndex = 1;
        } else {
            opponentIndex = 0;
        }

        // Own messages sit at the bottom right with the sender beak and the current user's
        // picture, and no name. Others sit at the bottom left with the receiver beak and the
        // opponent's name and picture.
        if (isSentByMe) {
            holder.receiverPic.setVisibility(View.VISIBLE);
            holder.messageBody.setBackgroundResource(R.drawable.bg_user_message);
            holder.tvMessage.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.mainLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            holder.ivSenderBeak.setVisibility(View.VISIBLE);
            holder.ivReceiverBeak.setVisibility(View.GONE);
            holder.tvUserName.setVisibility(View.GONE);
            holder.userPic.setVisibility(View.GONE);
            mImageLoader.displayImage(alstChatQbUsers.get(myIndex).picUrl, holder.receiverPic, mOptions);
        } else {
            holder.messageBody.setBackgroundResource(R.drawable.bg_friend_message);
            holder.userPic.setVisibility(View.VISIBLE);
            holder.mainLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            holder.tvMessage.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.tvUserName.setVisibility(View.VISIBLE);
            holder.tvUserName.setText(alstChatQbUsers.get(opponentIndex).userName);
            mImageLoader.displayImage(alstChatQbUsers.get(opponentIndex).picUrl, holder.userPic, mOptions);
            holder.receiverPic.setVisibility(View.GONE);
            holder.ivSenderBeak.setVisibility(View.GONE);
            holder.ivReceiverBeak.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A new popup is built on each long press and replaces the one held in popupWindow.
     */
    private void showDeleteMessagePopupWindow(View view, final int position) {
        View popupView = inflater.inflate(R.layout.pop_window_delete_message, null);
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // The background is a 1x1 ARGB_8888 bitmap, which starts transparent. PopupWindow needs a
        // background drawable for outside touches to dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        popupWindow.setContentView(popupView);
        // The popup is placed 10 px from the left, at the vertical centre of the rectangle that
        // AppUtil.locateView returns for the row.
        popupWindow.showAtLocation(view, Gravity.TOP, 10, AppUtil.locateView(view).centerY());

        popupView.findViewById(R.id.pop_window_delete_message_no_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Cancelling clears any pending position, so a later updateList removes nothing.
                mDeletedMessagePosition = -1;
            }
        });

        popupView.findViewById(R.id.pop_window_delete_message_yes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // The position is the one captured when getView bound this row. It is stored
                // before the listener call, so updateList can remove that row once the deletion
                // completes.
                mDeletedMessagePosition = position;
                mDeleteMessageListener.deleteMessage(messagesList.get(position).getId());
            }
        });
    }

    /**
     * Collections.reverse reorders the caller's list in place before it is copied. Example: an
     * argument [c, b, a] becomes rows a, b, c, and the caller's list is left as [a, b, c].
     */
    public void updateMessageList(@NonNull List<QBChatMessage> message) {
        messagesList.clear();
        Collections.reverse(message);
        messagesList.addAll(message);
        notifyDataSetChanged();
    }

    /**
     * Appends without notifyDataSetChanged, so the list only redraws when something else triggers
     * a refresh.
     */
    public void add(QBChatMessage message) {
        messagesList.add(message);
    }

    /**
     * Reversing, appending and reversing again puts the new messages at the front in reverse
     * order. Example: rows [a, b] with messages [x, y] become [b, a], then [b, a, x, y], then [y,
     * x, a, b].
     */
    public void updateMessageMoreList(@NonNull List<QBChatMessage> messages) {
        Collections.reverse(messagesList);
        for (QBChatMessage message : messages) {
            messagesList.add(message);
        }
        Collections.reverse(messagesList);
        notifyDataSetChanged();
    }

    /**
     * Receives the QuickBlox id of the message confirmed for deletion. The adapter removes the row
     * only when updateList is called afterwards.
     */
    public interface DeleteMessageListener {
        void deleteMessage(String messageID);
    }

    private class ViewHolder {
        ImageView userPic;
        ImageView receiverPic;
        ImageView ivAttachment;
        ImageView ivSenderBeak;
        ImageView ivReceiverBeak;
        ImageView ivPlay;
        TextView tvUserName;
        TextView messageTime;
        LinearLayout mainLayout;
        FrameLayout messageBody;
        TextView tvMessage;
    }

    /**
     * Removes only the first row whose id matches, ignoring case. The list is refreshed even when
     * no id matches, and mDeletedMessagePosition is left unchanged.
     */
    public void deleteMessage(@NonNull String messageId) {
        for (int pos = 0; pos < messagesList.size(); pos++) {
            if (messageId.equalsIgnoreCase(messagesList.get(pos).getId())) {
                messagesList.remove(pos);
                break;
            }
        }
        notifyDataSetChanged();
    }
}
