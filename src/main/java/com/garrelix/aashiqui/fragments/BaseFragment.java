/*
 * Shared base for the app's fragments. onCreate caches the host activity as a BaseActivity, along
 * with its push/pop and progress-dialog listeners and the fragment arguments. Subclasses then call
 * helpers for pull-to-refresh gating, toolbar setup, load-more footer and header views, a
 * report-post popup, a delete-post popup and a character counter. This class never assigns
 * mFragmentView, layoutInflater or homeActivity, so a subclass must set them before calling any
 * helper that reads them. Both popups share the popupWindow field, and their listeners dismiss
 * whatever window that field holds when they run.
 */
package com.garrelix.aashiqui.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrelix.aashiqui.BaseActivity;
import com.garrelix.aashiqui.HomeActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.adapters.AppBaseAdapter;
import com.garrelix.aashiqui.controllers.AppController;
import com.garrelix.aashiqui.interfaces.IAppConstants;
import com.garrelix.aashiqui.interfaces.IProgressBarListener;
import com.garrelix.aashiqui.interfaces.IPushPopFragmentListener;
import com.garrelix.aashiqui.utils.AppUtil;
import com.garrelix.aashiqui.widgets.VisualizerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements IAppConstants so that subclasses can use its constants without qualification.
 */
public class BaseFragment extends Fragment implements IAppConstants {

    // this bundle is used to get the information when required.
    Bundle bundle;
    /**
     * This is the host activity cast in onCreate. Every report handler calls showProgressDialog on
     * it just before sending the report request.
     */
    IProgressBarListener progressBarListener;

    Visualizer mVisualizer;
    VisualizerView mVisualizerView;
    boolean isMediaPrepared;
    /**
     * resetLoadMoreView clears this flag. Nothing in this class sets it to true, so subclasses do
     * that when they start a paged load.
     */
    boolean isLoadingMore;
    /**
     * A null value means the "other" reason box has not been revealed in the current report popup.
     * showPopWindow resets it to null each time, so the first tap on "other" reveals the box and a
     * later tap submits it.
     */
    @Nullable
    private EditText otherReasonEt;

    IPushPopFragmentListener fragmentPushPopListener;
    /**
     * This must be set before a report or delete popup button is tapped, because those handlers
     * call it without a null check. onBackPressed does check it for null.
     */
    HomeActivity homeActivity;
    /**
     * Holds whichever popup was shown last. The button listeners read this field when they run
     * rather than a captured copy.
     */
    PopupWindow popupWindow;

    BaseActivity mActivity;
    FrameLayout flTopLayout;
    TextView titleTv;

    SwipeRefreshLayout mSwipeRefreshLayoutTop;
    /**
     * The root view that the refresh-layout lookups and setEditTextWatcher search by id. It must
     * be assigned before those methods are called.
     */
    View mFragmentView;
    ImageView ivStaticView;
    LayoutInflater layoutInflater;
    View loadMoreFooter;
    View loadMoreHeader;
    /**
     * Static, so one value is shared by every fragment instance and survives fragment recreation
     * while the process lives.
     */
    static String currentTab;

    static String selectedFeedId;
    Resources resources;

    Toolbar mToolbar;

    /**
     * Writes the shared static, so the new value is seen by all fragments at once.
     */
    public static void setCurrentTab(String tabId) {
        currentTab = tabId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These casts throw ClassCastException unless the host activity extends BaseActivity and
        // implements both listener interfaces.
        mActivity = (BaseActivity) getActivity();
        resources =mActivity.getResources();
        fragmentPushPopListener = (IPushPopFragmentListener) mActivity;
        progressBarListener = (IProgressBarListener) mActivity;
        // This is null when the fragment was created without arguments.
        bundle = getArguments();
    }

    /**
     * Hides the keyboard; returns false so the back press is not consumed.
     */
    public boolean onBackPressed() {
        if (homeActivity != null)
            homeActivity.hideKeyBoard(mActivity);
        return false;
    }

    /**
     * This method is used to set up pull to refresh for list view.
     *
     * @param view List View in which pull to refresh is used
     */
    void setTopRefreshView(@NonNull  ListView view) {
        // Looks up the home screen's refresh layout inside mFragmentView, so the subclass layout
        // must contain that id.
        mSwipeRefreshLayoutTop = (SwipeRefreshLayout) mFragmentView.findViewById(R.id.fragment_home_pull_to_refresh_srl);
        mSwipeRefreshLayoutTop.setColorSchemeColors(ContextCompat.getColor(mActivity, R.color.login_bg));

        // A ListView keeps a single scroll listener, so this replaces any listener the subclass
        // set earlier.
        view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is allowed only while item 0 is the first visible row. Otherwise
                // a downward swipe in mid-list would start a refresh instead of scrolling up. The
                // row may still be partly scrolled off the top.
                if (firstVisibleItem == 0)
                    mSwipeRefreshLayoutTop.setEnabled(true);
                else
                    mSwipeRefreshLayoutTop.setEnabled(false);

            }
        });
    }

    protected String convertIntToString(int id) {
        return Integer.toString(id);
    }

    /**
     * Same gating as setTopRefreshView, but it looks up the comment screen's refresh layout id.
     */
    void setTopRefreshViewComment(@NonNull  ListView view) {
        mSwipeRefreshLayoutTop = (SwipeRefreshLayout) mFragmentView.findViewById(R.id.fragment_comment_pull_to_refresh_srl);
        mSwipeRefreshLayoutTop.setColorSchemeColors(ContextCompat.getColor(mActivity, R.color.login_bg));

        view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0)
                    mSwipeRefreshLayoutTop.setEnabled(true);
                else
                    mSwipeRefreshLayoutTop.setEnabled(false);

            }
        });
    }

    /**
     * Same gating as setTopRefreshView, but it looks up the message screen's refresh layout id.
     */
    void setTopRefreshViewConversation(@NonNull  ListView view) {
        mSwipeRefreshLayoutTop = (SwipeRefreshLayout) mFragmentView.findViewById(R.id.fragment_message_pull_to_refresh_srl);
        mSwipeRefreshLayoutTop.setColorSchemeColors(ContextCompat.getColor(mActivity, R.color.login_bg));

        view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0)
                    mSwipeRefreshLayoutTop.setEnabled(true);
                else
                    mSwipeRefreshLayoutTop.setEnabled(false);

            }
        });
    }

    /**
     * Installs the layout's toolbar as the support action bar. The title is shown in the custom
     * toolbar_title TextView, and the toolbar's built-in title is kept blank.
     */
    void prepareToolBar(String title, @NonNull View view, @NonNull AppCompatActivity appCompatActivity, boolean isBackButtonActive) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        appCompatActivity.setSupportActionBar(mToolbar);
        if (isBackButtonActive)
            mToolbar.findViewById(R.id.toolbar_back_iv).setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        // A second clear is posted 10 ms later on the calling thread's looper, so that any title
        // set on the toolbar after this method returns is also blanked.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mToolbar.setTitle("");
            }
        }, 10);

        titleTv = (TextView) view.findViewById(R.id.toolbar_title);
        titleTv.setText(title);
    }

    /**
     * Does the same as the four-argument overload, and can also reveal the add-chat icon.
     */
    void prepareToolBar(String title, @NonNull View view, @NonNull AppCompatActivity appCompatActivity, boolean isBackButtonActive,boolean realtedToChat) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        appCompatActivity.setSupportActionBar(mToolbar);
        if (isBackButtonActive)
            mToolbar.findViewById(R.id.toolbar_back_iv).setVisibility(View.VISIBLE);
        if(realtedToChat)
            mToolbar.findViewById(R.id.toolbar_iv_addchat).setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mToolbar.setTitle("");
            }
        }, 10);

        titleTv = (TextView) view.findViewById(R.id.toolbar_title);
        titleTv.setText(title);
    }

    /**
     * Returns the text after the last dot. For example "song.mp3" gives "mp3" and "a.tar.gz" gives
     * "gz". "README" gives "" because it has no dot, and ".nomedia" gives "" because its only dot
     * is at index 0.
     */
    protected String getFileExtension(File file) {
        String name = file.getName();
        return (name.lastIndexOf(".") != -1 && name.lastIndexOf(".") != 0) ? name.substring(name.lastIndexOf(".") + 1) : "";
    }

    /**
     * Get file input stream and it takes path of source and path of
     * destination file and then it copies the data by using streams.
     *
     * @param fileSrc   source file
     * @param fileDest  destination file
     * @throws IOException
     */
    protected void copyFileUsingStream(File fileSrc, File fileDest) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = new FileInputStream(fileSrc);
            outputStream = new FileOutputStream(fileDest);
            // Copies in 1024-byte chunks. read returns -1 at end of file, which ends the loop.
            // FileOutputStream creates or truncates the destination first.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0)
                outputStream.write(buffer, 0, length);
        } finally {
            if (inputStream != null)
                inputStream.close();
            if (outputStream != null)
                outputStream.close();
        }
    }

    /**
     * This method is used to move newly message list view iterm
     *
     * @param mMessageListView list view conation message
     */
    void moveListAtLast(@NonNull final ListView mMessageListView, final int position) {
        // Posting queues the selection until after the list processes pending layout, so a newly
        // added item can be selected after an adapter update.
        mMessageListView.post(new Runnable() {
            @Override
            public void run() {
                mMessageListView.setSelection(position);
            }
        });
    }

    void moveListAtLast(@NonNull final AppBaseAdapter messageAdapter, @NonNull final ListView mMessageListView) {
        // getActivity is null once the fragment is detached, so this requires an attached
        // fragment. runOnUiThread runs at once on the UI thread and otherwise posts to it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Selects the last row. For example, with 12 items it selects index 11.
                mMessageListView.setSelection(messageAdapter.getCount() - 1);
            }
        });
    }

    /**
     * Create popUp window to show optaion.
     *
     * @param v show popwindow where view
     * @param yPos position of PopWindow show
     */
    void showPopWindow(View v, int yPos, boolean isWall, final String postID) {
        // Inflates the report menu without a parent, and the popup window becomes its container.
        final View popupView = layoutInflater.inflate(R.layout.user_profile_action_menu, null);
        // Resets the "other" state for each new popup. Without this, a box left over from an
        // earlier popup would make the first tap submit at once.
        otherReasonEt=null;
        this.popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setTouchable(true);
        // The popup must be focusable so the "other" EditText can receive keyboard input.
        this.popupWindow.setFocusable(true);
        this.popupWindow.update();
        // Creates a 1x1 ARGB bitmap, which starts transparent, to give the popup a non-null
        // invisible background. Older PopupWindow versions need this before outside touches
        // dismiss the window.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        popupWindow.setContentView(popupView);
        // For a wall post, the popup is pinned to the top-end corner of the anchor's window, using
        // x offset 10 and the given y. Otherwise it is centered with the same offsets.
        if (isWall)
            this.popupWindow.showAtLocation(v, Gravity.TOP | Gravity.END, 10, yPos);
        else
            this.popupWindow.showAtLocation(v, Gravity.CENTER, 10, yPos);

// The "other" option takes two steps. The first tap highlights the label and reveals the text box.
// A second tap, or an editor action in the box, submits the typed reason.
popupView.findViewById(R.id.user_profile_action_menu_other_tv).setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(@NonNull View view) {
        ((TextView)view).setTextColor(ContextCompat.getColor(mActivity,R.color.login_bg));

        if(otherReasonEt==null )
        {
            // The box is looked up only once per popup and then cached in otherReasonEt. A
            // non-null value is what marks the second tap.
            otherReasonEt=(EditText) popupView.findViewById(R.id.user_profile_action_menu_option_other_box_et);
            otherReasonEt.setVisibility(View.VISIBLE);
            otherReasonEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Any editor action submits, including Enter or the keyboard's done key. The
                    // reason text is sent as typed and may be empty.
                    popupWindow.dismiss();
                    progressBarListener.showProgressDialog();
                    AppController.getInstance(mActivity).reportFeed(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(), otherReasonEt.getText().toString(), postID);
                    return true;
                }
            });
        }
        else {
            // This is the second tap. otherReasonEt is already non-null here, so its current text
            // is sent as the reason.
            popupWindow.dismiss();
            progressBarListener.showProgressDialog();
            AppController.getInstance(mActivity).reportFeed(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(), otherReasonEt.getText().toString(), postID);
        }
    }
});

        // The fixed-reason options send their string resource text as the report reason. Each one
        // dismisses the popup and shows the progress dialog first.
        popupView.findViewById(R.id.user_profile_action_menu_feed_option_inappropriate_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();

                progressBarListener.showProgressDialog();
                AppController.getInstance(mActivity).reportFeed(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(), mActivity.getResources().getString(R.string.inappropriate), postID);
            }
        });

        popupView.findViewById(R.id.user_profile_action_menu_feed_option_offensive_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                progressBarListener.showProgressDialog();
                AppController.getInstance(mActivity).reportFeed(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(),mActivity.getResources().getString(R.string.offensive), postID);
            }
        });

        popupView.findViewById(R.id.user_profile_action_menu_feed_option_spam_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                progressBarListener.showProgressDialog();
                AppController.getInstance(mActivity).reportFeed(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(), mActivity.getResources().getString(R.string.spam), postID);
            }
        });

        popupView.findViewById(R.id.user_profile_action_menu_feed_option_nudity_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                progressBarListener.showProgressDialog();

                AppController.getInstance(mActivity).reportFeed(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(), mActivity.getResources().getString(R.string.nudity), postID);


            }
        });
    }

    /**
     * This method is used to inflate the layout of loadMore
     * add add color to progress bar
     */
    void initializeLoadMore() {
        // Inflated with attachToRoot false, so the footer stays detached until a subclass adds it
        // to a list.
        loadMoreFooter = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_more_, null, false);
        loadMoreFooter.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
        ProgressBar progressBar = (ProgressBar) loadMoreFooter.findViewById(R.id.progressBar);
        // SRC_IN tints the spinner's shape with the theme color and keeps its alpha.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mActivity, R.color.login_bg), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Set a text watcher on message text in wall post the tells the user availablle characters left
     */
    void setEditTextWatcher(@NonNull EditText postMessage) {

        // The counter shows characters remaining out of 200. For example, 15 typed characters show
        // 185. Nothing here limits input, so 205 characters show -5.
        final int MESSAGE_LENGTH = 200;
        final TextView messageLengthCounter = (TextView) mFragmentView.findViewById(R.id.fragment_update_photo_n_status_text_counter_tv);

        // The counter is initialised only when the field starts empty. Prefilled text keeps the
        // layout's counter text until the first edit.
        if (postMessage.getText().toString().isEmpty())
            messageLengthCounter.setText(String.valueOf(MESSAGE_LENGTH));

        postMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(@NonNull CharSequence s, int start, int before, int count) {
                // Counts UTF-16 chars, so an emoji made of a surrogate pair uses 2.
                messageLengthCounter.setText(String.valueOf(MESSAGE_LENGTH - s.toString().length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @NonNull
    Bundle getDataBundle(String postId) {
        Bundle mBundle = new Bundle();
        // The key is a string resource, so the reading fragment must look it up through the same
        // resource to find the post id.
        mBundle.putString(mActivity.getResources().getString(R.string.post_id), postId);
        return mBundle;
    }

    /**
     * This method is used to hide loadMore footer from screen
     */
    void resetLoadMoreView(@NonNull ListView message_list) {
        // Clears the paging flag and takes the footer off the list. removeFooterView just returns
        // false if the footer was not attached.
        isLoadingMore = false;
        loadMoreFooter.setVisibility(View.GONE);
        message_list.removeFooterView(loadMoreFooter);
    }

    /**
     * This method iis used to add view of  loadMore
     * and add color to progress bar
     */
    void initializeUpdateLoadMore() {
        // Builds a header styled like the load-more footer, from the upload layout. It is left
        // detached for a subclass to add.
        loadMoreHeader = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.upload_text_, null, false);
        loadMoreHeader.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
        ProgressBar progressBar = (ProgressBar) loadMoreHeader.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mActivity, R.color.login_bg), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Shows a confirmation window for deleting a post; on yes the post is deleted.
     *
     * @param view View required to place the window
     * @param postID  id of the post to delete
     */
    void showDeletePopupWindow(View view, final String postID) {
        // Unlike the report popup, this window is not made focusable, because it has no text
        // input.
        final View popupView = layoutInflater.inflate(R.layout.pop_window_delete_message, null);
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        popupWindow.setContentView(popupView);
        // Anchored to the top of the window, with its y offset at the vertical center of the
        // rectangle AppUtil.locateView returns for the view.
        popupWindow.showAtLocation(view, Gravity.TOP, 10, AppUtil.locateView(view).centerY());

        /* when user click on no button window will be dismiss */
        popupView.findViewById(R.id.pop_window_delete_message_no_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        /* when user click on yes button window will be dismiss and the post deleted */
        popupView.findViewById(R.id.pop_window_delete_message_yes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();

                // The delete request is sent without showing the progress dialog, unlike the
                // report actions.
                AppController.getInstance(mActivity).getDeletePost(homeActivity.getLoggedInUserId(),
                homeActivity.getUserAuthToken(),postID);


            }
        });


    }
}
