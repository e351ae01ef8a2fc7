/*
 * Reply holding status, errorCode and viewedList; no field has @SerializedName.
 */
package com.garrelix.aashiqui.models;

import java.util.ArrayList;

public class FeedViewsListModel {
    public String status;
    public String errorCode;
    public ArrayList<FeedViewModel> viewedList;
}
