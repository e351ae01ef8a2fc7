/*
 * Plain holder for one entry of FeedViewsListModel.viewedList.
 */
package com.garrelix.aashiqui.models;

public class FeedViewModel {
    public String userId;
    public String userName;
    public String profilePic;
    public String statusText;
}
