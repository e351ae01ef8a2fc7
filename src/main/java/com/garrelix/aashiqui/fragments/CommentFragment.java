/*
 * Shows the comments of one post, loads them page by page through AppController and posts new
 * ones. prepareView reads the post id from the fragment's bundle and requests the first page.
 * Responses arrive through updateCommentList, which reads the shared page counter to choose
 * between the "no comments" label, replacing the rows and appending them. Sending a comment resets
 * that counter to 1 and adds loadMoreHeader, which the next updateCommentList call removes. Both
 * back paths show the tab bar and request page 1 of the feed.
 */
package com.garrelix.aashiqui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrelix.aashiqui.HomeActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.adapters.CommentAdapter;
import com.garrelix.aashiqui.controllers.AppController;
import com.garrelix.aashiqui.interfaces.IWebServicesUrl;
import com.garrelix.aashiqui.models.CommentModel;

import java.util.Collections;
import java.util.List;

public class CommentFragment extends BaseFragment implements View.OnClickListener, IWebServicesUrl {

    private ListView lvComments;
    private CommentAdapter commentAdapter;
    private TextView emptyListTv;
    private EditText commentBox;
    @Nullable
    private String postId;
    /**
     * Last page number requested; it is 0 before any request, and the pre-increment in each
     * getComments call makes the first request ask for page 1. updateCommentList reads it to
     * choose empty label, append or replace.
     */
    private int page = 0;

    /**
     * Shows no comments  label when comments list is empty
     */
    public void showNoCommentsLabel() {
        emptyListTv.setVisibility(View.VISIBLE);
        emptyListTv.setText(mActivity.getResources().getString(R.string.no_comment_on_this_post));
        lvComments.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mFragmentView = inflater.inflate(R.layout.fragment_comments, container, false);
        homeActivity = (HomeActivity) mActivity;
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareView();
        // An adapter kept on this fragment instance from an earlier view is attached to the newly
        // found ListView, so old rows show before the request made in prepareView answers.
        if (commentAdapter != null) {
            lvComments.setAdapter(commentAdapter);
        }

    }

    /**
     * Prepares views
     * * Sets up top Pull to refresh feature
     * * Sets up listener on views
     * * Initializes and sets up Infinite Load More
     * * Makes CommentList API call
     */

    private void prepareView() {
        // The post id comes from the bundle under a key held in a string resource, so the bundle
        // must be set before this runs; the id is passed unchanged to every getComments and
        // postComment call.
        postId = bundle.getString(mActivity.getResources().getString(R.string.post_id));
        lvComments = (ListView) mFragmentView.findViewById(R.id.lv_comments_feed);
        setTopRefreshViewComment(lvComments);
        mSwipeRefreshLayoutTop.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Online, a pull asks for the next page (for example 1 becomes 2), so
                // updateCommentList appends it and stops the spinner; offline, the spinner is
                // stopped here because no response will come.
                if (homeActivity.isInternetWorking()) {
                    AppController.getInstance(mActivity).getComments(
                            homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(), postId, ++page);
                } else if (null != mSwipeRefreshLayoutTop) {
                    mSwipeRefreshLayoutTop.setRefreshing(false);
                }
            }
        });
        prepareToolBar(mActivity.getResources().getString(R.string.comments), mFragmentView, homeActivity, true);
        mToolbar.findViewById(R.id.toolbar_back_iv).setOnClickListener(this);
        emptyListTv = (TextView) mFragmentView.findViewById(R.id.fragment_comment_no_result_found_tv);
        commentBox = (EditText) mFragmentView.findViewById(R.id.fragment_comment_message_box_et);
        mFragmentView.findViewById(R.id.fragment_comment_conversation_send_tv).setOnClickListener(this);
        progressBarListener.showProgressDialog();
        // With page starting at 0 this asks for page 1.
        AppController.getInstance(mActivity).getComments(
                homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(), postId, ++page);
        initializeUpdateLoadMore();
    }

    @Override
    public boolean onBackPressed() {
        homeActivity.showTabBar();
        // Requests page 1 of the feed so it is reloaded on return; the toolbar back case makes the
        // same call.
        AppController.getInstance(mActivity).getFeed(1, "feeds/getFeeds",
                homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken());
        return super.onBackPressed();
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.fragment_comment_conversation_send_tv:
                // Blank or whitespace-only text sends nothing; the posted text is trimmed.
                if (!commentBox.getText().toString().trim().isEmpty()) {
                    // Setting page to 1 makes the next updateCommentList call replace the rows
                    // rather than append, and treat an empty result as "no comments".
                    page = 1;
                    // This footer stays until updateCommentList removes it after a non-empty or
                    // later-page response.
                    lvComments.addFooterView(loadMoreHeader);
                    moveListAtLast(lvComments, 0);
                    AppController.getInstance(mActivity).postComment(homeActivity.getLoggedInUserId(),
                            homeActivity.getUserAuthToken(), postId,
                            commentBox.getText().toString().trim());
                    commentBox.setText("");
                }
                break;
            case R.id.toolbar_back_iv:
                homeActivity.hideKeyBoard(mActivity);
                homeActivity.showTabBar();
                fragmentPushPopListener.popFragmentInFragment();
                AppController.getInstance(mActivity).getFeed(1, "feeds/getFeeds",
                        homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken());
                break;
            default:
                break;
        }
    }

    /**
     * Updates comments list
     *
     * @param comments : List of @CommentModel
     */
    public void updateCommentList(@NonNull List<CommentModel> comments) {
        // Only an empty first page shows the label; it also hides the swipe layout, so
        // pull-to-refresh is out of reach until a non-empty update shows it again.
        if (comments.isEmpty() && page == 1) {
            emptyListTv.setVisibility(View.VISIBLE);
            mSwipeRefreshLayoutTop.setVisibility(View.GONE);
            emptyListTv.setText(mActivity.getResources().getString(R.string.no_comment_on_this_post));
            lvComments.setVisibility(View.INVISIBLE);
        } else {
            mSwipeRefreshLayoutTop.setVisibility(View.VISIBLE);
            if (commentAdapter == null) {
                // The list is reversed in place only when the adapter is first built, for example
                // [c3, c2, c1] becomes [c1, c2, c3]; lists passed later keep their order.
                Collections.reverse(comments);
                commentAdapter = new CommentAdapter(mActivity, comments);
                lvComments.setAdapter(commentAdapter);
            } else {
                // Later pages are appended only when they hold rows; a page-1 response replaces
                // the whole list.
                if (page > 1) {
                    if (!comments.isEmpty()) {
                        commentAdapter.updateMoreList(comments);
                    }
                } else {
                    commentAdapter.updateList(comments);
                }
            }
            emptyListTv.setVisibility(View.GONE);
            lvComments.setVisibility(View.VISIBLE);
            if (null != mSwipeRefreshLayoutTop) {
                mSwipeRefreshLayoutTop.setRefreshing(false);
            }
            // Removing the footer here pairs with the one added when a comment is sent; it runs on
            // every response except an empty first page.
            lvComments.removeFooterView(loadMoreHeader);
            moveListAtLast(commentAdapter, lvComments);
        }
    }
}
