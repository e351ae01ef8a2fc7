/*
 * Lets the user pick a chat-history retention option from a spinner and save it, or clear the
 * whole history after confirming in a popup. onActivityCreated fills the spinner from the
 * chat_history string array and wires the save, clear and back buttons to onClick. onItemSelected
 * records the chosen position in selectedHistory. Save passes that position to updateHistory,
 * which turns it into a day count for AppController.updateChatHistorySetting. Clear opens
 * showClearHistoryPopupWindow, whose yes button calls AppController.clearHistory. Both paths show
 * the progress dialog, and neither dismisses it here.
 */
package com.garrelix.aashiqui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.garrelix.aashiqui.HomeActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.adapters.UserAdapter;
import com.garrelix.aashiqui.controllers.AppController;
import com.garrelix.aashiqui.models.FriendModel;
import com.garrelix.aashiqui.utils.AppUtil;

/**
 * Lets the user clear the chat history or choose how long it is kept.
 */
public class ChatHistoryFragment extends BaseFragment implements UserAdapter.UserTapListener, View.OnClickListener, AdapterView
        .OnItemSelectedListener {

    /**
     * Holds the spinner position and stays 0 until onItemSelected reports a position.
     * updateHistory maps it to a day count by position, so that mapping must follow the order of
     * the chat_history array entries.
     */
    private int selectedHistory;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigning layout for Chat history to view
        mFragmentView = inflater.inflate(R.layout.fragment_chat_history, container, false);
        // Update the Global layout inflater object
        layoutInflater = inflater;
        // initializing home activity handler
        homeActivity = (HomeActivity) mActivity;

        return mFragmentView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //  Updating the toolbar with the chat history title
        prepareToolBar(mActivity.getResources().getString(R.string.chat_history), mFragmentView, homeActivity, true);

        // All three buttons share onClick, which switches on the view id.
        mToolbar.findViewById(R.id.toolbar_back_iv).setOnClickListener(this);
        mFragmentView.findViewById(R.id.fragment_chat_history_save_btn).setOnClickListener(this);
        mFragmentView.findViewById(R.id.fragment_chat_history_clear_btn).setOnClickListener(this);

        Spinner history = (Spinner) mFragmentView.findViewById(R.id.fragment_clear_history_sp);
        history.setOnItemSelectedListener(this);
        // Closed items use the item_chat_history_spinner layout, while the open dropdown uses the
        // platform's simple_spinner_dropdown_item layout.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(mActivity, R.layout.item_chat_history_spinner, mActivity.getResources().getStringArray(R.array.chat_history));
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        history.setAdapter(dataAdapter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void user(FriendModel user) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void user(String userId) {

    }

    /**
     * Shows a popup asking whether the chat history should be cleared
     */
    private void showClearHistoryPopupWindow(View parent) {
        //inflate the custom popup layout
        final View popupView = layoutInflater.inflate(R.layout.pop_window_clear_history, null);
        // create the popupWindow
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        // this will locate the popup window position
        popupWindow.setContentView(popupView);
        // The popup is placed with Gravity.TOP, an x offset of 10 and a y offset taken from the
        // centerY of the rectangle that AppUtil.locateView returns for parent.
        popupWindow.showAtLocation(parent, Gravity.TOP, 10, AppUtil.locateView(parent).centerY());

        popupView.findViewById(R.id.pop_window_clear_history_no_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No only closes the popup, and nothing is sent.
                popupWindow.dismiss();
            }
        });
        popupView.findViewById(R.id.pop_window_clear_history_yes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes shows progress, closes the popup and then requests the clear with the
                // logged-in user id and token.
                progressBarListener.showProgressDialog();
                popupWindow.dismiss();
                //  Clears the chat history on the server.
                AppController.getInstance(mActivity).clearHistory(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken());
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.fragment_chat_history_save_btn:
                updateHistory();
                break;
            case R.id.fragment_chat_history_clear_btn:
                // The popup is positioned against the chat_history_rl layout rather than the
                // clicked button.
                showClearHistoryPopupWindow(mFragmentView.findViewById(R.id.chat_history_rl));
                break;

            case R.id.toolbar_back_iv:
                fragmentPushPopListener.popFragmentInFragment();
                break;
        }
    }

    private void updateHistory() {
        // Progress is shown before the switch, so a position outside 0 to 5 shows the dialog
        // without sending any request.
        progressBarListener.showProgressDialog();
        // Each position sends a fixed day count: 0 sends 0, 1 sends 7, 2 sends 15, 3 sends 30, 4
        // sends 365 and 5 sends 99000. For example, choosing the third spinner entry stores
        // position 2 and sends 15.
        switch (selectedHistory) {
            case 0:
                final short NO_HISTORY = 0;
                AppController.getInstance(mActivity).updateChatHistorySetting(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(), NO_HISTORY);
                break;
            case 1:
                final short DAYS_7_HISTORY = 7;
                AppController.getInstance(mActivity).updateChatHistorySetting(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(), DAYS_7_HISTORY);
                break;
            case 2:
                final short DAYS_15_HISTORY = 15;
                AppController.getInstance(mActivity).updateChatHistorySetting(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(), DAYS_15_HISTORY);
                break;
            case 3:
                final short DAYS_30_HISTORY = 30;
                AppController.getInstance(mActivity).updateChatHistorySetting(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(), DAYS_30_HISTORY);
                break;
            case 4:
                final short DAYS_365_HISTORY = 365;
                AppController.getInstance(mActivity).updateChatHistorySetting(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(), DAYS_365_HISTORY);
                break;
            case 5:
            // This constant is an int rather than a short because 99000 is larger than 32767, the
            // maximum value a short can hold.
            final int FOREVER = 99000;
            AppController.getInstance(mActivity).updateChatHistorySetting(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken(), FOREVER);
            break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the position is kept and the item's label text is never read, so updateHistory
        // depends purely on the entry's index.
        selectedHistory = position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
