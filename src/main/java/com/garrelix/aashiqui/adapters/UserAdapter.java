/*
 * Binds a mutable list of FriendModel to rows showing a name and a profile picture, and reports a
 * tapped row's model to a UserTapListener. The list can be added to, replaced wholesale, merged
 * without duplicate user ids, or cleared. Each change ends with notifyDataSetChanged. The list
 * object from the constructor is kept and changed in place, and getUserList hands out that same
 * list.
 */
package com.garrelix.aashiqui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.models.FriendModel;

import java.util.List;

public class UserAdapter extends AppBaseAdapter {
    /**
     * The caller's list itself; every update method changes it in place.
     */
    private final List<FriendModel> peopleList;
    private final UserTapListener userTapListener;

    public UserAdapter(Context context, List<FriendModel> people, UserTapListener userTap) {
        peopleList = people;
        userTapListener = userTap;
        mContext = context;
        init();
    }

    @Override
    public int getCount() {
        return peopleList.size();
    }

    @Override
    public Object getItem(int position) {
        return peopleList.get(position);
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
            convertView = inflater.inflate(R.layout.item_search_adapter, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.item_search_adapter_friend_name_tv);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.item_search_adapter_status_text_name_tv);
            holder.userPhoto = (ImageView) convertView.findViewById(R.id.item_friend_adapter_profile_pic_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A first name, when present, is shown together with the last name; otherwise the nickname
        // is shown.
        if (peopleList.get(position).firstName != null) {
            holder.tvName.setText(peopleList.get(position).firstName + " " + peopleList.get(position).lastName);
        } else {
            holder.tvName.setText(peopleList.get(position).nickName);
        }
        holder.tvStatus.setVisibility(View.GONE);
        mImageLoader.displayImage(peopleList.get(position).profilePic, holder.userPhoto, mOptions);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, and a null listener just ignores taps.
                if (userTapListener != null) {
                    userTapListener.user(peopleList.get(position));
                }
            }
        });
        return convertView;
    }

    /**
     * Appends without de-duplication; a null list is ignored and triggers no refresh.
     */
    public void updateList(@Nullable List<FriendModel> friendsList) {
        if (friendsList != null) {
            for (FriendModel friendModel : friendsList) {
                peopleList.add(friendModel);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Clears before copying, so the rows end up matching friendsList exactly.
     */
    public void updateNewList(@NonNull List<FriendModel> friendsList) {
        peopleList.clear();
        for (FriendModel friendModel : friendsList) {
            peopleList.add(friendModel);
        }
        notifyDataSetChanged();
    }

    /**
     * Skips any model whose userId matches an already listed one, ignoring case. Models added
     * earlier in the same call count as listed. With "A1" listed and data ["a1", "B2", "b2"], only
     * "B2" is added. Each model is compared against the whole list, so the cost grows with the
     * product of both sizes.
     */
    public void addFeed(@NonNull List<FriendModel> data) {
        for (FriendModel model : data) {
            boolean alreadyListed = false;
            for (FriendModel listed : peopleList) {
                if (listed.userId.equalsIgnoreCase(model.userId)) {
                    alreadyListed = true;
                    break;
                }
            }
            if (!alreadyListed) {
                peopleList.add(model);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<FriendModel> getUserList() {
        return peopleList;
    }

    private class ViewHolder {
        ImageView userPhoto;
        TextView tvName, tvStatus;
    }

    /**
     * One overload takes a full model, as sent by this adapter. The other takes only an id, as
     * sent by NotificationAdapter.
     */
    public interface UserTapListener {
        void user(FriendModel user);

        void user(String userId);
    }

    public void clearList() {
        peopleList.clear();
        notifyDataSetChanged();
    }
}
