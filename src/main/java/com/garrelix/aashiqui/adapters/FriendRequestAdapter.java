/*
 * Lists people for a pairing screen: incoming pairing requests, which carry a friendshipId, and
 * other people, who have none. Each row shows a photo and a name line, and its accept, reject,
 * name and photo taps are forwarded to UserTapListener. When isPairedScreen is set, a call icon is
 * shown that passes the person's quickBloxId to callFriend. peopleList is the list handed in, and
 * clearFriendList, updateFriendRequestList and addFeed change it in place. getView reads it by
 * position each time a row is bound or tapped.
 */
package com.garrelix.aashiqui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.models.FriendModel;

import java.util.List;

public class FriendRequestAdapter extends AppBaseAdapter {

    private final List<FriendModel> peopleList;
    private final UserTapListener userTapListener;
    /**
     * Set only by the four-argument constructor. The three-argument one leaves it false, so the
     * call icon keeps the layout's visibility and gets no listener.
     */
    private boolean isPairedScreen;

    public FriendRequestAdapter(Context applicationContext, List<FriendModel> peopleList, UserTapListener userTap) {
        mContext = applicationContext;
        this.peopleList = peopleList;
        userTapListener = userTap;
        init();
    }

    public FriendRequestAdapter(Context applicationContext, List<FriendModel> peopleList, UserTapListener userTap, boolean isPairedScreen) {
        mContext = applicationContext;
        this.peopleList = peopleList;
        userTapListener = userTap;
        this.isPairedScreen = isPairedScreen;
        init();
    }


    /**
     * Empties the list without notifyDataSetChanged, so the caller must trigger a redraw for the
     * list view to update.
     */
    public void clearFriendList(){
        peopleList.clear();
    }

    /**
     * Matches peopleList against friendsList by userId, ignoring case. The first entry of
     * peopleList with no match is removed and the loop stops there, so one call removes at most
     * one entry. Example: peopleList [A, B, C] with friendsList [A, C] removes B. A null
     * friendsList empties the list.
     */
    public void updateFriendRequestList(@Nullable List<FriendModel> friendsList){
        if (friendsList != null) {
            for (int i = 0; i < peopleList.size(); i++) {
                boolean isInList = false;
                for (FriendModel friend : friendsList) {
                    // Entries in peopleList need a non-null userId here. equalsIgnoreCase returns
                    // false for a null argument, so a friend whose userId is null matches nothing.
                    if (peopleList.get(i).userId.equalsIgnoreCase(friend.userId)) {
                        isInList = true;
                        break;
                    }
                }
                if (!isInList) {
                    peopleList.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }else {
            peopleList.clear();
            notifyDataSetChanged();
        }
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
    public View getView(final int position, @Nullable View mView, ViewGroup parent) {
        ViewHolder mHolder;
        if (mView == null) {
            mView = inflater.inflate(R.layout.item_friend_adapter, null);
            mHolder = new ViewHolder();
            mHolder.tvName = (TextView) mView.findViewById(R.id.item_friend_adapter_friend_name_tv);
            mHolder.userPhoto = (ImageView) mView.findViewById(R.id.item_friend_adapter_profile_pic_iv);
            mHolder.ivCall = (ImageView) mView.findViewById(R.id.item_friend_adapter_paired_friend_call);
            mHolder.acceptFriendBtnIV = (ImageView) mView.findViewById(R.id.item_friend_adapter_paired_friend_accept_iv);
            mHolder.rejectFriendBtnIV = (ImageView) mView.findViewById(R.id.item_friend_adapter_paired_friend_reject_iv);
            // Visibility is set only when the row is first inflated; the call listener is set on
            // every bind, below, so a recycled row calls the friend it shows now.
            if (isPairedScreen) {
                mHolder.ivCall.setVisibility(View.VISIBLE);
            }
            mView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) mView.getTag();
        }
        if (isPairedScreen) {
            mHolder.ivCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // quickBloxId must be non-null here. A value equal to "-1" shows the
                    // feature-not-supported toast instead of calling callFriend.
                    if (peopleList.get(position).quickBloxId.equalsIgnoreCase("-1")) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.feature_not_supported_for_this_user), Toast.LENGTH_SHORT).show();

                    } else {
                        userTapListener.callFriend(peopleList.get(position).quickBloxId);
                    }
                }
            });
        }

        mImageLoader.displayImage(peopleList.get(position).profilePic, mHolder.userPhoto, mOptions);
        // Without a friendshipId, the accept button is hidden and the row shows first and last
        // name. With one, the accept button shows and the name line is the first name followed by
        // the has-sent-request text.
        if (peopleList.get(position).friendshipId == null) {
            mHolder.acceptFriendBtnIV.setVisibility(View.GONE);
            mHolder.tvName.setText(peopleList.get(position).firstName + mContext.getResources().getString(R.string.space) + peopleList.get(position).lastName);
        } else {
            mHolder.acceptFriendBtnIV.setVisibility(View.VISIBLE);
            mHolder.tvName.setText(peopleList.get(position).firstName + mContext.getResources().getString(R.string.space) + mContext.getResources().getString(R.string.has_sent_to_you_pairing_request));
        }
        mHolder.acceptFriendBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userTapListener != null) {
                    userTapListener.acceptFriendRequest(peopleList.get(position).friendshipId);
                }

            }
        });

        mHolder.rejectFriendBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userTapListener != null) {
                    // Reject sends the friendshipId when there is one, else the userId. Both go
                    // through the same rejectFriendRequest parameter, so the listener may receive
                    // either kind of id.
                    if(peopleList.get(position).friendshipId == null){
                        userTapListener.rejectFriendRequest(peopleList.get(position).userId);
                    }else {
                        userTapListener.rejectFriendRequest(peopleList.get(position).friendshipId);
                    }
                }
            }
        });

        mHolder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userTapListener != null) {
                    userTapListener.user(peopleList.get(position));
                }
            }
        });
        mHolder.userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userTapListener != null) {
                    userTapListener.user(peopleList.get(position));
                }
            }
        });
        return mView;
    }

    /**
     * Appends only people whose userId is not yet listed, ignoring case. A repeat inside
     * newPeopleList is skipped too, because the first copy is already in peopleList when the later
     * one is checked. notifyDataSetChanged runs once per incoming person, skipped ones included.
     */
    public void addFeed(@NonNull List<FriendModel> newPeopleList) {
        for (FriendModel newPerson : newPeopleList) {
            boolean alreadyListed = false;
            for (FriendModel listed : peopleList) {
                if (listed.userId.equalsIgnoreCase(newPerson.userId)) {
                    alreadyListed = true;
                    break;
                }
            }
            if (!alreadyListed) {
                peopleList.add(newPerson);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Callbacks for row actions. rejectFriendRequest may receive a userId instead of a
     * friendshipId, as chosen in the reject click handler.
     */
    public interface UserTapListener {
        void rejectFriendRequest(String friendshipId);

        void acceptFriendRequest(String friendshipId);

        void user(FriendModel user);

        void callFriend(String id);
    }

    private class ViewHolder {
        TextView tvName;
        ImageView userPhoto, ivCall, acceptFriendBtnIV, rejectFriendBtnIV;
    }
}
