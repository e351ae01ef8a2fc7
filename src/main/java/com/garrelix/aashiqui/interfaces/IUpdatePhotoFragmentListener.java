/*
 * Callbacks for a friend-tagging screen: a friend search result, a tapped friend, a file path, an
 * empty list, and a friend name paired with an int position.
 */
package com.garrelix.aashiqui.interfaces;

import com.garrelix.aashiqui.models.FriendModel;
import com.garrelix.aashiqui.models.FriendsResponseModel;

public interface IUpdatePhotoFragmentListener {
    void setFriendList(FriendsResponseModel mSearchFriendsResponse);

    void tabUser(FriendModel userModel);

    void tapFilePath(String mPath);

    void listEmpty();

    void setTagFriendName(String friendName, int mPos);
}
