/*
 * Shows the signed-in user's QuickBlox chat dialogs in a list and opens a conversation when one is
 * tapped. onCreateView builds an empty list and adapter. onActivityCreated clears the adapter and
 * asks QuickBloxHelper for the dialogs, waiting one second first if the chat service is not
 * initialized or its check throws. The callback replaces chats and calls updateChatList, which
 * shows either the no-message text or the adapter's rows and then closes the progress dialog.
 * Tapping a row pushes MessageConversationFragment with a bundle built from that dialog, and the
 * toolbar add-chat icon pushes NewChatFragment.
 */
package com.garrelix.aashiqui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.garrelix.aashiqui.HomeActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.adapters.MessageChatListAdapter;
import com.garrelix.aashiqui.interfaces.IWebServicesUrl;
import com.garrelix.aashiqui.utils.quickblox.core.QuickBloxHelper;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallback;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class MessageFragment extends BaseFragment implements MessageChatListAdapter.UserTapListener, IWebServicesUrl, View.OnClickListener {

    /**
     * Wait in milliseconds before the one delayed fetch attempt.
     */
    private static final int DELAY = 1000;
    private List<QBDialog> chats;
    private ListView mMessageListView;
    private MessageChatListAdapter messageChatListAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_message_n_notifications_n_bookmark, container, false);
        homeActivity = (HomeActivity) mActivity;
        chats = new ArrayList<>();
        mMessageListView = (ListView) mFragmentView.findViewById(R.id.lv_comments_feed);
        // The adapter starts with the same list instance as chats, until a successful fetch
        // reassigns chats.
        messageChatListAdapter = new MessageChatListAdapter(homeActivity, chats, this);
        mMessageListView.setAdapter(messageChatListAdapter);

        return mFragmentView;
    }

    @Override
    public void onClick(View v) {
        fragmentPushPopListener.pushFragmentInFragment(currentTab, new NewChatFragment());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareToolBar(mActivity.getResources().getString(R.string.messages), mFragmentView, homeActivity, false, true);
        mToolbar.findViewById(R.id.toolbar_iv_addchat).setOnClickListener(this);
        // With no connection nothing is fetched and no progress dialog appears, so the list stays
        // empty without the no-message text.
        if (homeActivity.isInternetWorking()) {
            progressBarListener.showProgressDialog();
            messageChatListAdapter.clearList();
            try {
                if (QBChatService.isInitialized()) {
                    retrieveChatListsFromQuickBlox();
                } else {
                    // The fetch is retried only once, after DELAY, whether or not the service is
                    // initialized by then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            retrieveChatListsFromQuickBlox();
                        }
                    }, DELAY);
                }
            } catch (Exception exc) {
                // A failing initialization check is reported to Crashlytics and falls back to the
                // same one-second delayed fetch.
                Crashlytics.logException(exc);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retrieveChatListsFromQuickBlox();
                    }
                }, DELAY);
            }

        }
    }

    public void retrieveChatListsFromQuickBlox() {
        // Both callback outcomes end in updateChatList, which dismisses the progress dialog shown
        // in onActivityCreated.
        QuickBloxHelper.getInstance().checkUserSessionAndGetDialogs(QuickBloxHelper.getInstance().getUser(homeActivity), new QBEntityCallback() {
            @Override
            public void onSuccess(Object result, Bundle params) {
                ArrayList<QBDialog> dialogs = (ArrayList) result;
                Log.i("QuickBlox", "Dialogs " + result.toString());
                chats = dialogs;
                updateChatList();
            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(List errors) {
                // On error the current list is emptied, so updateChatList shows the no-message
                // text.
                chats.clear();
                updateChatList();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void updateChatList() {
        // An empty list hides the ListView and shows the no-result text, while a non-empty list
        // only updates the adapter and changes no visibility.
        if (chats.size() == 0) {
            TextView noMessageFoundTV = (TextView) mFragmentView.findViewById(R.id.fragment_message_n_notifications_n_bookmark_no_result_tv);
            noMessageFoundTV.findViewById(R.id.fragment_message_n_notifications_n_bookmark_no_result_tv).setVisibility(View.VISIBLE);
            noMessageFoundTV.setText(mActivity.getResources().getString(R.string.no_message_found));
            mMessageListView.setVisibility(View.GONE);
        } else {
            messageChatListAdapter.updateList(chats);
        }

        progressBarListener.progressBarDismiss();
    }

    @Override
    public void user(@NonNull QBDialog qbDialog) {
        homeActivity.hideTabBar();
        MessageConversationFragment messageConversationFragment = new MessageConversationFragment();
        messageConversationFragment.setArguments(getDataBundle(qbDialog));
        fragmentPushPopListener.pushFragmentInFragment(currentTab, messageConversationFragment);
    }

    @NonNull
    private Bundle getDataBundle(@NonNull QBDialog qbDialog) {
        Bundle bundle = new Bundle();
        ArrayList<Integer> alstOccupantIds = qbDialog.getOccupants();//retrieving user id from dialog object
        // The stored id defaults to an empty string, and Integer.parseInt throws
        // NumberFormatException on any non-numeric value before the bundle is filled.
        String myQuickBloxId = homeActivity.sharePreferenceManager.getString("quickBloxId", "");
        // The first occupant whose id differs from the user's own becomes user_id. For example,
        // occupants [12, 7] with own id 12 give 7. If every occupant matches, no user_id is put.
        for (Integer id : alstOccupantIds) {
            if (!(id == Integer.parseInt(myQuickBloxId))) {
                bundle.putString(mActivity.getResources().getString(R.string.user_id), String.valueOf(id));
                break;
            }
        }
        bundle.putString(mActivity.getResources().getString(R.string.user_name), qbDialog.getName());//sender name
        bundle.putString(mActivity.getResources().getString(R.string.qb_dialog_id), qbDialog.getDialogId());//dialog id
        bundle.putSerializable(mActivity.getResources().getString(R.string.qb_dialog), qbDialog);//QBDialog object

        return bundle;
    }


}
