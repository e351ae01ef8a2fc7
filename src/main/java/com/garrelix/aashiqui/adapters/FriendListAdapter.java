/*
 * Shows a tappable list of friends, each with a tag icon, for choosing friends to tag. Selection
 * state lives in mGridModelList, which holds one UploadPhotoGalleryModel per friend at the same
 * index as mFriendList. The constructor and addFeed keep the two lists the same length, and
 * getView reads both by position. A tap flips that friend's flag and reports the first name, or
 * null, with the position to IUpdatePhotoFragmentListener.setTagFriendName. It then passes the
 * FriendModel to tabUser and redraws.
 */
package com.garrelix.aashiqui.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.interfaces.IUpdatePhotoFragmentListener;
import com.garrelix.aashiqui.models.FriendModel;
import com.garrelix.aashiqui.models.UploadPhotoGalleryModel;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends AppBaseAdapter {

    private final IUpdatePhotoFragmentListener friendClickListener;
    private final List<FriendModel> mFriendList;
    /**
     * Both icons are decoded once here and shared by every row rather than decoded on each bind.
     */
    private final Bitmap mTagFriendsBitmap;
    private final Bitmap mUnTagFriendsBitmap;
    /**
     * Not final because initializationFriendTag assigns it. Its entries must stay index-aligned
     * with mFriendList, or getView and the click handler read another friend's flag or run out of
     * range.
     */
    private ArrayList<UploadPhotoGalleryModel> mGridModelList;

    public FriendListAdapter(@NonNull Activity mActivity, @NonNull List<FriendModel> friendList, IUpdatePhotoFragmentListener mTabViewListener) {
        mContext = mActivity;
        friendClickListener = mTabViewListener;
        mFriendList = friendList;
        initializationFriendTag(friendList);
        mTagFriendsBitmap = BitmapFactory.decodeResource(mActivity.getResources(),
                R.drawable.tag);
        mUnTagFriendsBitmap = BitmapFactory.decodeResource(mActivity.getResources(),
                R.drawable.un_tag);
        init();
    }

    @Override
    public boolean isEmpty() {
        return mFriendList.isEmpty();
    }

    /**
     * Builds one unselected model per friend, so a list of 3 friends gives flags at 0, 1 and 2,
     * all false.
     */
    private void initializationFriendTag(@NonNull List<FriendModel> friendList) {
        mGridModelList = new ArrayList<>();
        for (int i = 0; i < friendList.size(); i++) {
            mGridModelList.add(new UploadPhotoGalleryModel());
        }
    }

    @Override
    public int getCount() {
        return mFriendList.size();
    }

    /**
     * Returns the position itself, boxed as an Integer, not the FriendModel. getTagFriendId maps a
     * position back to a userId.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View mView, ViewGroup parent) {
        ViewHolder mHolder;
        if (mView == null) {
            mView = inflater.inflate(R.layout.item_tag_friend_adapter, null);
            mHolder = new ViewHolder();
            mHolder.mFriendName = (TextView) mView
                    .findViewById(R.id.item_friend_adapter_friend_name_tv);
            mHolder.mTagFriend = (ImageView) mView
                    .findViewById(R.id.item_tag_friend_adapter_xml_update_status_friend_iv);
            mHolder.mTagFriendProfilePic = (ImageView) mView.findViewById(R.id.item_friend_adapter_profile_pic_iv);
            mView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) mView.getTag();
        }

        // The tag icon's view id is the row position, so a recycled row takes the id of the friend
        // it now shows.
        mHolder.mTagFriend.setId(position);
        mHolder.mFriendName.setText(mFriendList.get(position).firstName);

        mImageLoader.displayImage(mFriendList.get(position).profilePic, mHolder.mTagFriendProfilePic, mOptions);

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                // Example: tapping row 2 while its flag is false sets it true and sends the first
                // name with 2. A second tap sets it false and sends null with 2, which tells the
                // listener to drop the name for that position.
                if (mGridModelList.get(position).isSelected()) {
                    mGridModelList.get(position).setIsSelected(false);
                    friendClickListener.setTagFriendName(null, position);
                } else {
                    mGridModelList.get(position).setIsSelected(true);
                    friendClickListener.setTagFriendName(mFriendList.get(position).firstName, position);
                }
                friendClickListener.tabUser(mFriendList.get(position));
                // Redraws so the icon check at the end of getView swaps this row's bitmap.
                notifyDataSetChanged();
            }
        });

        // Selected rows show the un_tag bitmap and unselected rows the tag bitmap. This runs on
        // every bind, so a recycled row never keeps the icon of the friend it showed before.
        if (mGridModelList.get(position).isSelected()) {
            mHolder.mTagFriend.setImageBitmap(mUnTagFriendsBitmap);
        } else {
            mHolder.mTagFriend.setImageBitmap(mTagFriendsBitmap);
        }
        return mView;
    }

    /**
     * Resets only the flags and icons. setTagFriendName is not called, so any names the listener
     * collected stay until the caller clears them.
     */
    public void unTagFriendFromAdapter() {
        for (int i = 0; i < mGridModelList.size(); i++) {
            mGridModelList.get(i).setIsSelected(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds only friends whose userId is not already present, compared case-insensitively, each
     * with an unselected model in mGridModelList. A repeat inside newFriendList is also skipped,
     * because the first copy is already in mFriendList when the later one is checked. userId must
     * be non-null on existing entries.
     */
    public void addFeed(@NonNull List<FriendModel> newFriendList) {
        for (FriendModel newFriend : newFriendList) {
            boolean alreadyListed = false;
            for (FriendModel listed : mFriendList) {
                if (listed.userId.equalsIgnoreCase(newFriend.userId)) {
                    alreadyListed = true;
                    break;
                }
            }
            if (!alreadyListed) {
                mFriendList.add(newFriend);
                mGridModelList.add(new UploadPhotoGalleryModel());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * mPosition is unboxed, so a null Integer throws, and an index outside mFriendList throws
     * IndexOutOfBoundsException.
     */
    public String getTagFriendId(Integer mPosition) {
        return mFriendList.get(mPosition).userId;
    }

    private class ViewHolder {
        TextView mFriendName;
        ImageView mTagFriend;
        ImageView mTagFriendProfilePic;
    }
}
