/*
 * Hosts a five-tab screen in which every tab keeps its own stack of fragments, and also acts as
 * the hub for QuickBlox WebRTC calls and for REST responses. onCreate reads the stored user id and
 * token, sets up calling (preferences, RTC client, chat login followed by call configuration,
 * ringtone), registers a chat connection listener, builds the per-tab stacks and then creates the
 * tabs. An incoming session becomes the current session only when no call is active; it shows an
 * IncomeCallFragment, and a timer task rejects or hangs up when the remote side takes no action.
 * Server responses reach onServerSuccessResponse, which dispatches on the API path to handlers
 * that parse the JSON with Gson and update the current tab's top fragment only when it has the
 * expected type.
 */
package com.garrelix.aashiqui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.garrelix.aashiqui.controllers.AppController;
import com.garrelix.aashiqui.fragments.BaseFragment;
import com.garrelix.aashiqui.fragments.BookmarkFragment;
import com.garrelix.aashiqui.fragments.ChangeUserNameFragment;
import com.garrelix.aashiqui.fragments.CommentFragment;
import com.garrelix.aashiqui.fragments.ConversationFragment;
import com.garrelix.aashiqui.fragments.FeedViewsFragment;
import com.garrelix.aashiqui.fragments.FriendRequestFragment;
import com.garrelix.aashiqui.fragments.HomeFragment;
import com.garrelix.aashiqui.fragments.IncomeCallFragment;
import com.garrelix.aashiqui.fragments.MessageConversationFragment;
import com.garrelix.aashiqui.fragments.MessageFragment;
import com.garrelix.aashiqui.fragments.NewChatFragment;
import com.garrelix.aashiqui.fragments.NotificationFragment;
import com.garrelix.aashiqui.fragments.NotificationsFragment;
import com.garrelix.aashiqui.fragments.PairedFriendFragment;
import com.garrelix.aashiqui.fragments.SearchFragment;
import com.garrelix.aashiqui.fragments.SettingFragment;
import com.garrelix.aashiqui.fragments.UpdatePhotoTabFragment;
import com.garrelix.aashiqui.fragments.UpdateProfileFragment;
import com.garrelix.aashiqui.fragments.UpdateStatusFragment;
import com.garrelix.aashiqui.fragments.UserProfileFragment;
import com.garrelix.aashiqui.interfaces.IAppConstants;
import com.garrelix.aashiqui.interfaces.IJsonAppTag;
import com.garrelix.aashiqui.interfaces.IMessageNotificationListener;
import com.garrelix.aashiqui.interfaces.IProgressBarListener;
import com.garrelix.aashiqui.interfaces.IPushPopFragmentListener;
import com.garrelix.aashiqui.interfaces.ITabBarListener;
import com.garrelix.aashiqui.interfaces.IWebServicesUrl;
import com.garrelix.aashiqui.models.AppDatabase;
import com.garrelix.aashiqui.models.FeedResponseModel;
import com.garrelix.aashiqui.models.FeedUpdateResponseModel;
import com.garrelix.aashiqui.models.FeedViewsListModel;
import com.garrelix.aashiqui.models.FriendsResponseModel;
import com.garrelix.aashiqui.models.MessageResponseModel;
import com.garrelix.aashiqui.models.ResetBadgeModel;
import com.garrelix.aashiqui.models.ResponseModel;
import com.garrelix.aashiqui.models.SendRequestResponseModel;
import com.garrelix.aashiqui.models.SettingNotificationResponseModel;
import com.garrelix.aashiqui.models.UserProfileMoreModel;
import com.garrelix.aashiqui.utils.AppUtil;
import com.garrelix.aashiqui.utils.SharedPreferenceUtil;
import com.garrelix.aashiqui.utils.quickblox.DialogUtil;
import com.garrelix.aashiqui.utils.quickblox.call.DataHolder;
import com.garrelix.aashiqui.utils.quickblox.call.RingtonePlayer;
import com.garrelix.aashiqui.utils.quickblox.call.SettingsUtil;
import com.garrelix.aashiqui.utils.quickblox.core.ChatService;
import com.garrelix.aashiqui.utils.quickblox.core.QuickBloxHelper;
import com.garrelix.aashiqui.webservices.WebResponse;
import com.garrelix.aashiqui.widgets.CustomToast;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBSignaling;
import com.quickblox.chat.QBWebRTCSignaling;
import com.quickblox.chat.listeners.QBVideoChatSignalingManagerListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.exception.BaseServiceException;
import com.quickblox.core.server.BaseService;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCConfig;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;
import com.quickblox.videochat.webrtc.QBSignalingSpec;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientVideoTracksCallbacks;
import com.quickblox.videochat.webrtc.callbacks.QBRTCSessionConnectionCallbacks;
import com.quickblox.videochat.webrtc.callbacks.QBRTCSignalingCallback;
import com.quickblox.videochat.webrtc.exception.QBRTCException;
import com.quickblox.videochat.webrtc.exception.QBRTCSignalException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.webrtc.VideoCapturerAndroid;

/**
 * Implements the tab, push/pop, progress bar, web response and QuickBlox RTC callback interfaces
 * itself, so fragments, AppController responses and the RTC client all call back into this one
 * activity. Most call callbacks compare the given session with currentSession and ignore any other
 * session.
 */
public class HomeActivity extends BaseLogginedUserActivity implements
        TabHost.OnTabChangeListener, IAppConstants, IPushPopFragmentListener,
        WebResponse.ServerResponse, ITabBarListener, IWebServicesUrl,
        IProgressBarListener, IJsonAppTag, IMessageNotificationListener ,
        UserProfileFragment.UserProfileListener, QBRTCClientSessionCallbacks,
        QBRTCSessionConnectionCallbacks, QBRTCSignalingCallback {



    /**
     * Tab tags serve both as TabHost tab ids and as keys of mFragmentStacks, so onTabChanged can
     * look up a stack directly with the id it receives.
     */
    @NonNull
    private static final String HOME_TAB = "home";

    @NonNull
    private static final String SEARCH_TAB = "search";

    @NonNull
    private static final String MESSAGE_TAB = "message";

    @NonNull
    private static final String FRIENDS_TAB = "friend";

    @NonNull
    private static final String SETTING_TAB = "setting";

    /**
     * One stack per tab tag. The last element is the fragment shown for that tab. pushFragments
     * fills it and popFragments shrinks it. Many handlers call lastElement on the current tab's
     * stack, so they rely on the stack already holding its root fragment, which onTabChanged
     * pushes on the first visit.
     */
    private HashMap<String, Stack<Fragment>> mFragmentStacks;
    /**
     * Set only in onTabChanged. It selects the stack that push, pop and all response handlers work
     * on.
     */
    private String mCurrentTab;
    private TabHost mTabHost;
    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Badge view on the friends tab indicator. It is looked up again through tab widget child 3
     * each time it is used, because FRIENDS_TAB is the fourth tab that initializeTabs creates.
     */
    private TextView tvUnreadFriendsCount;
    /**
     * Static, so the count outlives this activity instance. It is set from feed responses, shown
     * by message(), and reset to 0 by resetFriendsBadgeApiCode.
     */
    public static int unreadFriendsCount;
    /**
     * Default SharedPreferences, assigned in initializeQuickBloxCalling and handed to SettingsUtil
     * whenever a call is set up.
     */
    private SharedPreferences sharedPref;
    public static final String START_CONVERSATION_REASON = "start_conversation_reason";
    public static final String CALLER_NAME = "caller_name";
    public static final String SESSION_ID = "sessionID";
    public static final String WIFI_DISABLED = "wifi_disabled";
    /**
     * Result code set in onConnectionClosedForUser before finishing, when the hang-up reason is
     * WIFI_DISABLED.
     */
    public static final int CALL_ACTIVITY_CLOSE_WIFI_DISABLED = 1001;
    /**
     * The single active call. Non-null means busy: onReceiveNewSession rejects every other session
     * until releaseCurrentSession clears this field.
     */
    private QBRTCSession currentSession ;
    /**
     * Single listener slot. Adding replaces any earlier listener, and removing clears the slot
     * whatever argument is passed.
     */
    private QBRTCSessionUserCallback sessionUserCallback;
    private RingtonePlayer ringtonePlayer;
    /**
     * Handler and task are created in initIncomingCallTask when an incoming session is accepted.
     * They stay null until the first incoming call, so the timer methods depend on that having
     * run.
     */
    private Handler showIncomingCallWindowTaskHandler;
    private Runnable showIncomingCallWindowTask;

    /**
     * Compared with WIFI_DISABLED when a peer connection closes, to decide whether the activity
     * finishes with CALL_ACTIVITY_CLOSE_WIFI_DISABLED.
     */
    private String hangUpReason;
    /**
     * Set true when an incoming session becomes current. It gates the no-action timer in
     * onUserNoActions, onConnectedToUser and onSessionClosed.
     */
    private boolean isInCommingCall;
    /**
     * True between onResume and onPause. pushIncomingCallFragment shows the ringing screen only
     * while the activity is in front.
     */
    private boolean isInFront;
    private QBRTCClient rtcClient;
    /**
     * Kept so that onDestroy can remove the same listener it registered in
     * initQBCallConfiguration.
     */
    private QBVideoChatSignalingManagerListener signalingManagerListener;
    /**
     * Cleared once a peer connects and set back to true when the session closes.
     */
    private boolean closeByWifiStateAllow = true;
    /**
     * Last Wi-Fi state seen, so processCurrentWifiState toasts only on a change rather than on
     * every broadcast.
     */
    private boolean wifiEnabled = true;
    private BroadcastReceiver wifiStateReceiver;
    /**
     * Local store where feed and search responses are cached as raw JSON strings.
     */
    private AppDatabase appDatabase;
    /**
     * Read once in onCreate from the inherited preference manager. These values are passed to
     * every AppController request, and they are null when the keys are absent.
     */
    @Nullable
    private  String userID;
    @Nullable
    private  String userAuthToken;

    /**
     * Caller fetched in pushIncomingCallFragment. addConversationFragmentReceiveCall later uses it
     * as the only opponent when the call is accepted.
     */
    private QBUser currentOpponentCallUser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters. Calling is initialised first, then the stacks are built, and the
        // tabs come last, because adding the first tab selects it and fires onTabChanged, which
        // reads mFragmentStacks.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The same keys, "userId" and "AUTHTOKEN", are set to null again by the logout handler, so
        // after logout these reads return null.
        appDatabase = new AppDatabase(this);
        userID = sharePreferenceManager.getString("userId", null);
        userAuthToken = sharePreferenceManager.getString(
                "AUTHTOKEN", null);

        // Loads the call preferences, starts the RTC client and chat login, prepares the Wi-Fi
        // receiver and creates the ringtone player.
        initializeQuickBloxCalling();

        // register connection listener
        ChatService.getInstance().addConnectionListener(chatConnectionListener);
        // Must run before initializeTabs, because the first tab's selection pushes its root
        // fragment into these stacks.
        prepareFragmentStack();
        initializeTabs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read by pushIncomingCallFragment to decide whether the incoming-call screen can be
        // pushed.
        isInFront = true;

    }

    @Override
    protected void onPause() {
        super.onPause();


        isInFront = false;
    }

    /**
     * Called when the user accepts an incoming call. It needs both a current session and
     * currentOpponentCallUser, which pushIncomingCallFragment stored. The caller becomes the
     * single opponent, call settings are applied to the call preferences, and a
     * ConversationFragment marked INCOME_CALL_FOR_ACCEPTION takes over the current tab. With no
     * current session nothing happens.
     */
    public void addConversationFragmentReceiveCall(String callerName) {
        QBRTCSession session = getCurrentSession();
        if (getCurrentSession() != null) {

            ArrayList<QBUser> opponents = new ArrayList<>();
            opponents.add(currentOpponentCallUser);
            SettingsUtil.setSettingsStrategy(opponents, getDefaultSharedPrefs(), this);

            ConversationFragment fragment = ConversationFragment.newInstance(opponents, callerName,
                    session.getConferenceType(), session.getUserInfo(),StartConversetionReason.INCOME_CALL_FOR_ACCEPTION,getCurrentSession().getSessionID());
            // The ringing screen is popped first, so the conversation replaces it instead of
            // stacking above it; otherwise pressing back during the call would return to the
            // ringing screen.
            if (mFragmentStacks.get(mCurrentTab).lastElement() instanceof IncomeCallFragment){
                popFragmentInFragment();
            }

            pushFragmentInFragment(mCurrentTab,fragment);
        }
    }

    /**
     * Forwards to the current session; with no session the listener is silently dropped. The same
     * holds for the two methods below.
     */
    public void addVideoTrackCallbacksListener(QBRTCClientVideoTracksCallbacks videoTracksCallbacks) {
        if (currentSession != null) {
            currentSession.addVideoTrackCallbacksListener(videoTracksCallbacks);
        }
    }

    public void addTCClientConnectionCallback(QBRTCSessionConnectionCallbacks clientConnectionCallbacks) {
        if (currentSession != null) {
            currentSession.addSessionCallbacksListener(clientConnectionCallbacks);
        }
    }

    public void removeRTCClientConnectionCallback(QBRTCSessionConnectionCallbacks clientConnectionCallbacks) {
        if (currentSession != null) {
            currentSession.removeSessionnCallbacksListener(clientConnectionCallbacks);
        }
    }

    /**
     * Only one user callback is kept, so a second registration replaces the first.
     */
    public void addRTCSessionUserCallback(QBRTCSessionUserCallback sessionUserCallback) {
        this.sessionUserCallback = sessionUserCallback;
    }

    public void removeRTCSessionUserCallback(QBRTCSessionUserCallback sessionUserCallback) {
        this.sessionUserCallback = null;
    }

        @Override
    public void onReceiveHangUpFromUser( QBRTCSession session, final Integer userID) {
        // Ignores hang-ups from any session other than the current one. For the current session it
        // forwards the event to the registered call screen and then toasts the participant's name,
        // looked up from DataHolder by user id.
        if (session.equals(getCurrentSession())) {
            if (sessionUserCallback != null) {
                sessionUserCallback.onReceiveHangUpFromUser(session, userID);
            }
            final String participantName = DataHolder.getUserNameByID(userID);
            // The toast is posted with runOnUiThread, so it runs on the UI thread whatever thread
            // delivers the RTC callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("User " + participantName + " "  + getString(R.string.hungUp) + " conversation");
                }
            });
        }
    }

    /**
     * Returns null until initializeQuickBloxCalling has run.
     */
    public SharedPreferences getDefaultSharedPrefs(){
        return sharedPref;
    }

    @Override
    public void onSuccessSendingPacket( QBSignalingSpec.QBSignalCMD qbSignalCMD,  Integer integer) {

    }

    @Override
    public void onErrorSendingPacket( QBSignalingSpec.QBSignalCMD qbSignalCMD, Integer userId,  QBRTCSignalException e) {
        // Every signaling send failure produces the same generic toast; the command, user id and
        // exception are not shown.
        showToast(R.string.dlg_signal_error);
    }

    /**
     * Builds the chat user from the stored "userName" and the password constant in AppUtil, and
     * takes the id from "quickBloxId", defaulting to "-1" when the key is missing. A stored value
     * that is not numeric makes parseInt throw. The result also replaces
     * QuickBloxHelper.currentQuickBloxUser, and a new SharedPreferenceUtil is created on each
     * call.
     */
    public QBUser getQuickBloxUser() {
        SharedPreferenceUtil sharePreferenceManager = null;
        if (null == sharePreferenceManager) {
            sharePreferenceManager = new SharedPreferenceUtil(
                    this, null);
        }

        QuickBloxHelper.currentQuickBloxUser = new QBUser(sharePreferenceManager.getString("userName", ""), AppUtil.QUICKBLOX_USER_PASSWORD);
        QuickBloxHelper.currentQuickBloxUser.setId(Integer.parseInt(sharePreferenceManager.getString("quickBloxId", "-1")));
        return QuickBloxHelper.currentQuickBloxUser;
    }

    /**
     * Only the no-argument onSuccess continues to initQBCallConfiguration. An error is just
     * logged, which leaves calling unconfigured for this activity instance.
     */
    private QBEntityCallback getLoginCallback(){
        return new QBEntityCallback() {
            @Override
            public void onSuccess(Object o, Bundle bundle) {

            }

            @Override
            public void onSuccess() {
                initQBCallConfiguration();
            }

            @Override
            public void onError(List list) {
                Log.i(TAG, "Error " + list.toString());
            }
        };
    }


    /**
     * Requires rtcClient, which initQBRTCClient assigns before either path reaches here. Only
     * signalings created by the remote side are added to the client. Camera errors are toasted on
     * the UI thread. Session callbacks are registered before prepareToProcessCalls, so this
     * activity is already listening when the client begins handling calls.
     */
    private void initQBCallConfiguration(){

        QBChatService.getInstance().getVideoChatWebRTCSignalingManager().addSignalingManagerListener(signalingManagerListener = new QBVideoChatSignalingManagerListener() {
            @Override
            public void signalingCreated(QBSignaling qbSignaling, boolean createdLocally) {
                if (!createdLocally) {
                    rtcClient.addSignaling((QBWebRTCSignaling) qbSignaling);
                }
            }
        });

        rtcClient.setCameraErrorHendler(new VideoCapturerAndroid.CameraErrorHandler() {
            @Override
            public void onCameraError(final String s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(HomeActivity.this, s, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });


        // Limits each call to six opponents and sets the disconnect time and answer interval used
        // by the RTC client.
        QBRTCConfig.setMaxOpponentsCount(6);
        QBRTCConfig.setDisconnectTime(30);
        QBRTCConfig.setAnswerTimeInterval(30l);

        rtcClient.addSessionCallbacksListener(this);

        rtcClient.prepareToProcessCalls();
    }

    /**
     * When chat is not logged in yet, the login runs asynchronously and configuration waits for
     * its success callback. Otherwise configuration happens at once. Calls may therefore not be
     * ready immediately after onCreate.
     */
    private void initQBRTCClient() {
        rtcClient = QBRTCClient.getInstance(this);

        if(!QBChatService.getInstance().isLoggedIn()){
            QBChatService.getInstance().login(getQuickBloxUser(),getLoginCallback());
        }else {
            initQBCallConfiguration();
        }
    }

    @Override
    public void onReceiveNewSession(final QBRTCSession session) {

        // All session bookkeeping happens on the UI thread. If a call is already current, the new
        // session is rejected and the current call is left untouched. Otherwise the session is
        // stored, the ringing screen is requested, and the no-action timer task is prepared.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Session " + session.getSessionID() + " are income");
                if (getCurrentSession() == null) {
                    Log.d(TAG, "Start new session");
                    initCurrentSession(session);
                    // addIncomeCallFragment finishes asynchronously, so the fragment is pushed
                    // later, after isInCommingCall and the timer task are already set.
                    addIncomeCallFragment(session);
                    isInCommingCall = true;
                    initIncomingCallTask();
                } else {
                    Log.d(TAG, "Stop new session. Device now is busy");
                    session.rejectCall(null);
                }
            }
        });
    }

    /**
     * Maps users to their ids in the same order. An empty list gives an empty list.
     */
    public List<Integer> getOpponentsIds(List<QBUser> opponents) {
        List<Integer> ids = new ArrayList<>();
        for(QBUser user:opponents){
            ids.add(user.getId());
        }
        return ids;
    }

    /**
     * Fetching the caller's profile needs a REST session token. If getToken throws, the token
     * stays null and the method takes the same path as having none: it creates a user session
     * first, and only the two-argument onSuccess goes on to push the ringing screen. Errors are
     * only logged, so no ringing screen appears.
     */
    private void addIncomeCallFragment( QBRTCSession session) {
        int opponentId = session.getCallerID();

        String token = null;
        try {
            token = BaseService.getBaseService().getToken();
        } catch (BaseServiceException e) {
            Crashlytics.logException(e);
        }

        if (token == null){
            QuickBloxHelper.createUserSession(QuickBloxHelper.getInstance().getUser(this), new QBEntityCallback() {
                @Override
                public void onSuccess(Object o, Bundle bundle) {
                    pushIncomingCallFragment(opponentId, session);
                }

                @Override
                public void onSuccess() {

                    Log.d(TAG, "OnSuccess");
                }

                @Override
                public void onError(List list) {
                    Log.d(TAG, list.toString());
                }
            });

        }else {
            pushIncomingCallFragment(opponentId, session);
        }


    }

    /**
     * Resolves the caller's user record asynchronously and stores it as currentOpponentCallUser
     * even when no screen is shown. The IncomeCallFragment receives the opponent id list, the
     * caller's full name and the conference type as an int, and it is pushed only when the session
     * is non-null and the activity is in front.
     */
    private void pushIncomingCallFragment( int opponentId, final QBRTCSession session) {
        QBUsers.getUser(opponentId, new QBEntityCallbackImpl<QBUser>() {
            @Override
            public void onSuccess(QBUser user, Bundle args) {
                currentOpponentCallUser = user;
                Log.d(TAG, "QBRTCSession in addIncomeCallFragment is " + String.valueOf(session));
                if (session != null && isInFront) {
                    Fragment fragment = new IncomeCallFragment();
                    Bundle bundle = new Bundle();
                    bundle.putIntegerArrayList("opponents",
                            new ArrayList<>(session.getOpponents()));
                    bundle.putString("opponentName",
                            user.getFullName());
                    bundle.putInt("conference_type",
                            session.getConferenceType().getValue());

                    fragment.setArguments(bundle);
                    pushFragmentInFragment(mCurrentTab, fragment);

                } else {
                    Log.d(TAG,"SKIP addIncomeCallFragment method");
                }
            }

            @Override
            public void onError(List<String> errors) {
                Log.d(TAG, errors.toString());
            }
        });
    }

    /**
     * Starts an outgoing call. A new session is created from the opponents' ids and made current,
     * and the conversation screen is titled with the first opponent's full name, so the list must
     * not be empty. The ringtone player starts after the fragment is pushed; the accept, reject
     * and no-answer callbacks or hangUpCurrentSession stop it.
     */
    public void addConversationFragmentStartCall(List<QBUser> opponents , QBRTCTypes.QBConferenceType qbConferenceType,Map<String, String> userInfo) {
        QBRTCSession newSessionWithOpponents = rtcClient.createNewSessionWithOpponents(getOpponentsIds(opponents), qbConferenceType);

        SettingsUtil.setSettingsStrategy(opponents, getDefaultSharedPrefs(), this);
        Log.d("Crash", "addConversationFragmentStartCall. Set session " + newSessionWithOpponents);
        initCurrentSession(newSessionWithOpponents);

        ConversationFragment fragment = ConversationFragment.newInstance(opponents,opponents.get(0).getFullName(),
                qbConferenceType, userInfo,StartConversetionReason.OUTCOME_CALL_MADE,getCurrentSession().getSessionID());

        progressBarDismiss();
        pushFragmentInFragment(mCurrentTab,fragment);
        ringtonePlayer.play(true);
    }

    /**
     * Rejects with an empty user-info map. With no current session it does nothing.
     */
    public void rejectCurrentSession() {
        if (getCurrentSession() != null) {
            getCurrentSession().rejectCall(new HashMap<String, String>());
        }
    }

    public void hangUpCurrentSession() {
        // The ringtone stops even when there is no session to hang up.
        ringtonePlayer.stop();
        if (getCurrentSession() != null) {
            getCurrentSession().hangUp(new HashMap<String, String>());
        }
    }

    /**
     * Schedules the task at the current uptime plus the delay, so a delay of 0 runs it on the next
     * pass of the handler's looper. initIncomingCallTask must have run first.
     */
    private void startIncomeCallTimer(long timeDuration) {
        showIncomingCallWindowTaskHandler.postAtTime(showIncomingCallWindowTask, SystemClock.uptimeMillis() + timeDuration);
    }

    private void stopIncomeCallTimer() {
        Log.d(TAG, "stopIncomeCallTimer");
        // Removes any pending run of the no-action task. It has no effect when the task is not
        // queued.
        showIncomingCallWindowTaskHandler.removeCallbacks(showIncomingCallWindowTask);
    }

    private void disableConversationFragmentButtons() {
        if (getTopMostFragment() != null && (getTopMostFragment() instanceof ConversationFragment)){
            ((ConversationFragment)getTopMostFragment()).actionButtonsEnabled(false);
        }
    }


    /**
     * The handler is bound to the looper of the calling thread, which is the UI thread when
     * reached from onReceiveNewSession. When the task runs, a ringing screen on top means the call
     * was never accepted, so the call is rejected. A conversation on top gets its buttons disabled
     * and the call is hung up. Any other fragment fails the cast and produces a notification
     * instead. Example: the top is HomeFragment, the cast throws ClassCastException, and the "
     * calling" notification is posted.
     */
    private void initIncomingCallTask() {
        showIncomingCallWindowTaskHandler = new Handler(Looper.myLooper());
        showIncomingCallWindowTask = new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getTopMostFragment();
                try {
                    if(fragment instanceof IncomeCallFragment){
                        rejectCurrentSession();
                        return ;
                    }
                    ConversationFragment conversationFragment = ((ConversationFragment) fragment);
                    // A null fragment passes the cast, so this check avoids calling into a missing
                    // conversation screen.
                    if (conversationFragment !=null){
                        disableConversationFragmentButtons();
                        ringtonePlayer.stop();
                        hangUpCurrentSession();
                    }
                }catch (ClassCastException e){
                    createNotification(HomeActivity.this," calling");
                }

            }
        };
    }

    /**
     * Uses notification id 1 every time, so a new notification replaces the previous one instead
     * of adding another. Tapping it opens SplashActivity, it cancels itself when tapped, and it
     * plays the default notification sound.
     */
    private void createNotification(@NonNull Context context, String pushMessage) {
        int mNotificationId = 1;

        NotificationCompat.Builder mNotificationBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setContentText(pushMessage)
                        .setAutoCancel(true);
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                new Intent(this, SplashActivity.class), 0);
        mNotificationBuilder.setLargeIcon(BitmapFactory.decodeResource(
                this.getResources(), R.drawable.app_icon));

        mNotificationBuilder.setContentIntent(intent);
        mNotificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(mNotificationId, mNotificationBuilder.build());
    }

    /**
     * Every listener added here must be removed in releaseCurrentSession. The session must not be
     * null.
     */
    public void initCurrentSession(QBRTCSession sesion) {
        currentSession = sesion;
        currentSession.addSessionCallbacksListener(this);
        currentSession.addSignalingCallback(this);
    }

    /**
     * Requires a current session. Once this returns, getCurrentSession is null and the next
     * incoming session will be accepted.
     */
    public void releaseCurrentSession() {
        currentSession.removeSessionnCallbacksListener(this);
        currentSession.removeSignalingCallback(this);
        currentSession = null;
    }

    //QBRTCClientSessionCallbacks

    @Override
    public void onUserNotAnswer( QBRTCSession session,  Integer userID) {
        // Only the current session is handled. The event is forwarded to the call screen, and the
        // ringtone is stopped on the UI thread because the callee did not pick up.
        if (session.equals(getCurrentSession())) {
            if (sessionUserCallback != null) {
                sessionUserCallback.onUserNotAnswer(session, userID);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ringtonePlayer.stop();
                }
            });
        }
    }

    @Override
    public void onUserNoActions( QBRTCSession qbrtcSession,  Integer integer) {
        // For incoming calls the no-action task runs almost at once, rejecting or hanging up
        // according to the top fragment. For outgoing calls nothing happens.
        if (isInCommingCall) {
            startIncomeCallTimer(0);
        }
    }

    @Override
    public void onStartConnectToUser( QBRTCSession session,  Integer userID) {

    }

    @Override
    public void onCallAcceptByUser( QBRTCSession session,  final Integer userId,  final Map<String, String> userInfo) {
        // An accepted outgoing call stops the ringtone after the call screen has been notified.
        if (session.equals(getCurrentSession())) {
            if (sessionUserCallback != null) {
                sessionUserCallback.onCallAcceptByUser(session, userId, userInfo);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ringtonePlayer.stop();
                }
            });
        }
    }

    @Override
    public void onCallRejectByUser( QBRTCSession session,  final Integer userID,  final Map<String, String> userInfo) {
        // The same flow as acceptance: notify the call screen, then stop the ringtone.
        if (session.equals(getCurrentSession())) {
            if (sessionUserCallback != null) {
                sessionUserCallback.onCallRejectByUser(session, userID, userInfo);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ringtonePlayer.stop();
                }
            });
        }
    }

    //QBRTCSessionConnectionCallbacks

    @Override
    public void onConnectionClosedForUser( QBRTCSession session,  final Integer userID) {
        // Only the WIFI_DISABLED reason finishes the activity, with
        // CALL_ACTIVITY_CLOSE_WIFI_DISABLED as the result code. A null or any other reason leaves
        // the activity open. The null check comes first so equals is never called on null.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hangUpReason != null && hangUpReason.equals(WIFI_DISABLED)){
                    Intent returnIntent = new Intent();
                    setResult(CALL_ACTIVITY_CLOSE_WIFI_DISABLED,returnIntent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onConnectedToUser( QBRTCSession session,  final Integer userID) {
        // Once a peer connects, the no-action timer is cancelled so it cannot hang up a live call,
        // and the call duration timer started here is stopped again in onSessionClosed.
        forbiddenCloseByWifiState();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isInCommingCall) {
                    stopIncomeCallTimer();
                }
                startTimer();
                Log.d(TAG, "onConnectedToUser() is started");
            }
        });
    }

    private void forbiddenCloseByWifiState(){
        closeByWifiStateAllow = false;
    }

    @Override
    public void onDisconnectedFromUser( QBRTCSession session,  Integer userID) {
    }

    @Override
    public void onDisconnectedTimeoutFromUser( QBRTCSession session,  Integer userID) {

    }

    @Override
    public void onConnectionFailedWithUser( QBRTCSession session,  Integer userID) {
    }

    @Override
    public void onError( QBRTCSession qbrtcSession,  QBRTCException e) {

    }

    /**
     * Null means no call is in progress. Most callbacks compare their session against this value.
     */
    public QBRTCSession getCurrentSession() {
        return currentSession;
    }

    /**
     * Reads the fragment actually attached to the shared tab container, not the top of the stack
     * as getTopMostFragment does.
     */
    private Fragment getCurrentFragment(){
        return  getSupportFragmentManager().findFragmentById(R.id.activity_home_tab_content);
    }

    public void removeIncomeCallFragment() {
        // Pops whatever fragment is on top without checking its type, so callers confirm that the
        // ringing screen is showing first.
        Fragment fragment = getTopMostFragment();
        if(fragment != null) {

            popFragmentInFragment();
        }
    }

    public  void removeConversationCallFragment(){
        // Same behaviour as removeIncomeCallFragment: the top fragment is popped whatever its
        // type.
        Fragment fragment = getTopMostFragment();
        if(fragment != null) {
            popFragmentInFragment();
        }
    }


    @Override
    public void onSessionClosed(final QBRTCSession session) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the current session is handled. An incoming call that closes before being
                // answered has its timer stopped and its ringing screen removed. Then the session
                // is released so new calls are accepted, the call timer stops, and the Wi-Fi flag
                // is restored.
                if (session.equals(getCurrentSession())) {
                    Fragment currentFragment = getCurrentFragment();
                    if (isInCommingCall) {
                        stopIncomeCallTimer();

                        if(currentFragment instanceof IncomeCallFragment) {
                            removeIncomeCallFragment();
                        }
                    }
                    releaseCurrentSession();
                    stopTimer();
                    closeByWifiStateAllow = true;

                }
            }
        });
    }

    @Override
    public void onSessionStartClose(final QBRTCSession session) {
        // This activity stops listening to session callbacks right away, on the calling thread.
        // The conversation buttons are disabled on the UI thread so the user cannot act on a call
        // that is closing.
        session.removeSessionnCallbacksListener(this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getTopMostFragment() instanceof ConversationFragment) {
                    if (session.equals(getCurrentSession())) {
                        ((ConversationFragment) getTopMostFragment()).actionButtonsEnabled(false);
                    }
                }
            }
        });
    }

    //wifi manager

    private void initWiFiManagerListener() {
        // Each broadcast the receiver gets leads to a fresh Wi-Fi check. The receiver only toasts
        // changes; it does not end calls.
        wifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "WIFI was changed");
                processCurrentWifiState(context);
            }
        };
    }

    private void processCurrentWifiState(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);
        // Toasts only on a transition. Example: wifiEnabled is true and Wi-Fi is switched off, so
        // the flag becomes false and "Wifi disabled" is shown; a repeated broadcast with the same
        // state shows nothing.
        if (wifiEnabled != wifi.isWifiEnabled()) {
            wifiEnabled = wifi.isWifiEnabled();
            showToast("Wifi " + (wifiEnabled ? "enabled" : "disabled"));
        }
    }

    /**
     * Callable from any thread because the toast is posted with runOnUiThread. The overload below
     * does the same for a ready-made string.
     */
    private void showToast(final int message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showToast(HomeActivity.this, message);
            }
        });
    }

    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showToast(HomeActivity.this, message);
            }
        });
    }

    private void initializeQuickBloxCalling() {


        // With readAgain false, defaults from the preferences XML are written only when they have
        // not been applied before, so values the user has already chosen are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Must follow the preference setup, because calls started later read sharedPref through
        // getDefaultSharedPrefs.
        initQBRTCClient();

        initWiFiManagerListener();

        ringtonePlayer = new RingtonePlayer(this, R.raw.beep);
    }

    /**
     * Returns null until the first tab has been selected.
     */
    public String getCurrentTabName() {
        return mCurrentTab;
    }
    @Override
    protected void onDestroy() {
        // Unregisters the chat connection listener from onCreate, the signaling listener from
        // initQBCallConfiguration, and this activity as a session callback on the RTC client.
        super.onDestroy();
        ChatService.getInstance().removeConnectionListener(chatConnectionListener);
        QBChatService.getInstance().getVideoChatWebRTCSignalingManager().removeSignalingManagerListener(signalingManagerListener);
        rtcClient.removeSessionsCallbacksListener(this);
    }

    /**
     * Only logs connection events. Reconnect countdowns are logged at multiples of five seconds:
     * 10 is logged, 7 is not.
     */
    private final ConnectionListener chatConnectionListener = new ConnectionListener() {
        @Override
        public void connected(XMPPConnection connection) {
            Log.i("QuickBlox", "connected");
        }

        @Override
        public void authenticated(XMPPConnection connection) {
            Log.i("QuickBlox", "authenticated");
        }

        @Override
        public void connectionClosed() {
            Log.i("QuickBlox", "connectionClosed");
        }

        @Override
        public void connectionClosedOnError(@NonNull Exception e) {
            Log.i("QuickBlox", "connectionClosedOnError: " + e.getLocalizedMessage());
        }

        @Override
        public void reconnectingIn(int seconds) {
            if (seconds % 5 == 0) {
                Log.i("QuickBlox", "reconnectingIn: " + seconds);
            }
        }

        @Override
        public void reconnectionSuccessful() {
            Log.i("QuickBlox", "reconnectionSuccessful");
        }

        @Override
        public void reconnectionFailed(@NonNull Exception error) {
            Log.i("QuickBlox", "reconnectionFailed: " + error.getLocalizedMessage());
        }
    };

    /**
     * Returns the live map, so changes made through it change tab navigation directly.
     */
    public Map<String, Stack<Fragment>> getFragmentsStackInstance() {
        return mFragmentStacks;
    }

    public TabHost getTabHost() {
        return mTabHost;
    }

    public AppDatabase getAppDatabase() {
        return appDatabase;
    }

    /**
     * @return the userID
     */
    @Nullable
    public String getLoggedInUserId() {
        return userID;
    }

    /**
     * @return the userAuthToken
     */
    @Nullable
    public String getUserAuthToken() {
        return userAuthToken;
    }

    /**
     * Every tab tag needs an entry here. onTabChanged and the handlers call get on the map and use
     * the result without a null check.
     */
    private void prepareFragmentStack() {

        mFragmentStacks = new HashMap<String, Stack<Fragment>>();
        mFragmentStacks.put(HOME_TAB, new Stack<Fragment>());
        mFragmentStacks.put(SEARCH_TAB, new Stack<Fragment>());
        mFragmentStacks.put(MESSAGE_TAB, new Stack<Fragment>());
        mFragmentStacks.put(FRIENDS_TAB, new Stack<Fragment>());
        mFragmentStacks.put(SETTING_TAB, new Stack<Fragment>());
    }

    @Override
    public void onBackPressed() {
        // The tab bar is shown again before anything else, because a fragment may have hidden it.
        mTabHost.getTabWidget().setVisibility(View.VISIBLE);

        // A BaseFragment on top may consume back itself. If it does not, the root of the stack
        // finishes the activity and any deeper fragment is popped. A ConversationFragment hangs up
        // the call instead, and an IncomeCallFragment ignores back while ringing. Since the
        // BaseFragment test comes first, the conversation branch runs only for a top that is not a
        // BaseFragment.
        if (mFragmentStacks.get(mCurrentTab).lastElement() instanceof BaseFragment) {
            if (!((BaseFragment) mFragmentStacks.get(mCurrentTab).lastElement())
                    .onBackPressed()) {
                if (mFragmentStacks.get(mCurrentTab).size() == 1) {
                    showExitConfirmDialog();
                } else {
                    popFragments();
                }
            }
        } else if (mFragmentStacks.get(mCurrentTab).lastElement() instanceof ConversationFragment) {
            ((ConversationFragment)mFragmentStacks.get(mCurrentTab).lastElement()).hangCall();

        }else if (mFragmentStacks.get(mCurrentTab).lastElement() instanceof IncomeCallFragment) {
        }
    }



    private void showExitConfirmDialog() {
        // Finishes the activity at once; no dialog is shown.
        finish();
    }




    /**
     * Returns the fragment just below the top, which needs at least two entries. Example: a stack
     * of [HomeFragment, CommentFragment] gives HomeFragment.
     */
    private Fragment getTopFragment() {
        return mFragmentStacks.get(mCurrentTab).elementAt(
                mFragmentStacks.get(mCurrentTab).size() - 2);
    }

    /**
     * Same as lastElement on the current tab's stack; the stack must not be empty.
     */
    private Fragment getTopMostFragment() {
        return mFragmentStacks.get(mCurrentTab).elementAt(
                mFragmentStacks.get(mCurrentTab).size() - 1);
    }

    private void popFragments() {

		/*
         * Select the second last fragment in current tab's stack..which will be
		 * shown after the fragment transaction given by the user
		 */
        Fragment fragment = getTopFragment();

		/*
		 * Pop current fragment from stack.. Remove the last fragment in current
		 * tab's stack..which is currently visible
		 */

        if (mFragmentStacks.get(mCurrentTab).size() != 1) {
            // The root is never popped, so every stack keeps at least one fragment once created.
            mFragmentStacks.get(mCurrentTab).pop();
        }

        /*
         * We have the target fragment in hand.. Just show the target fragment.
		 */

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

        // Slides left to right, the reverse of the push animation in pushFragments.
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        // A SearchFragment shown again by popping gets isAlreadyCalled true, while onTabChanged
        // passes false.
        if (fragment instanceof SearchFragment) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isAlreadyCalled", true);
            fragment.setArguments(bundle);
        }

        ft.replace(R.id.activity_home_tab_content, fragment);
        ft.commit();
    }

    private void initializeTabs() {
        // Setup must run before tabs are added. The listener is set before any tab exists, so
        // adding the first tab reaches onTabChanged, which pushes HomeFragment as the first root.
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setOnTabChangedListener(this);
        mTabHost.setup();

        mTabHost.setCurrentTab(-3);

        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Creation order fixes the tab indexes, home 0 to setting 4. The friends badge code
        // depends on the friends tab being child 3.
        createTab(inflater, HOME_TAB, R.drawable.home_tab, mTabHost);
        createTab(inflater, SEARCH_TAB, R.drawable.search_tab, mTabHost);
        createTab(inflater, MESSAGE_TAB, R.drawable.messages_tab, mTabHost);
        createTab(inflater, FRIENDS_TAB, R.drawable.friends_tab, mTabHost);
        createTab(inflater, SETTING_TAB, R.drawable.setting_tab, mTabHost);
    }

    /**
     * Forwards activity results to the visible fragment of the current tab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only that one fragment receives the result; fragments lower in the stack or in other
        // tabs do not. The current tab must already hold a fragment.
        mFragmentStacks.get(mCurrentTab).lastElement()
                .onActivityResult(requestCode, resultCode, data);
    }

    public void showMessage(QBChatMessage message) {
        // Messages that arrive while any other screen is on top of the current tab are not shown.
        if (mFragmentStacks.get(mCurrentTab).lastElement() instanceof MessageConversationFragment) {
            ((MessageConversationFragment) mFragmentStacks.get(mCurrentTab).lastElement()).addMessageInList(message);
        }
    }

    /**
     * Reads the message tab's stack whatever tab is current and casts its top, so it may only be
     * called while a MessageConversationFragment is on top there.
     */
    public void sendOpponentTypingStatus(boolean isTyping) {
        ((MessageConversationFragment) mFragmentStacks.get(MESSAGE_TAB).lastElement()).setOpponentTypingStatus(isTyping);
    }

    @Override
    public void onFinishSessionRecreation(boolean success) {
        // The top is checked before posting and read again inside the runnable. Chat lists are
        // reloaded only when the session was recreated successfully.
        if (mFragmentStacks.get(mCurrentTab).lastElement() instanceof MessageFragment) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (success) {
                        ((MessageFragment) mFragmentStacks.get(mCurrentTab).lastElement()).retrieveChatListsFromQuickBlox();

                    }
                }
            });
        }
    }

    @Override
    public void onTabChanged(@NonNull String tabId) {
        // The static tab on BaseFragment is kept in step with mCurrentTab.
        mCurrentTab = tabId;

        BaseFragment.setCurrentTab(tabId);

        // The first visit to a tab creates its root fragment and pushes it. Later visits show the
        // existing top again without pushing and without animation.
        if (mFragmentStacks.get(tabId).isEmpty()) {
            if (tabId.equals(HOME_TAB)) {
                pushFragments(tabId, new HomeFragment(), true, false);
            } else if (tabId.equals(SEARCH_TAB)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isAlreadyCalled", false);
                SearchFragment searchFragment = new SearchFragment();
                searchFragment.setArguments(bundle);
                pushFragments(tabId, searchFragment, true, false);
            } else if (tabId.equals(MESSAGE_TAB)) {
                pushFragments(tabId, new MessageFragment(), true, false);
            } else if (tabId.equals(FRIENDS_TAB)) {
                pushFragments(tabId, new PairedFriendFragment(), true, false);
            } else if (tabId.equals(SETTING_TAB)) {
                pushFragments(tabId, new SettingFragment(), true, false);

            }
        } else {
            // A SearchFragment shown by switching tabs always gets isAlreadyCalled false, the
            // opposite of the value popFragments passes.
            if (mFragmentStacks.get(tabId).lastElement() instanceof SearchFragment) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isAlreadyCalled", false);
                mFragmentStacks.get(tabId).lastElement().setArguments(bundle);
            }
            pushFragments(tabId, mFragmentStacks.get(tabId).lastElement(),
                    false, false);

        }
    }




    /**
     * shouldAdd false shows a fragment that is already stacked without pushing it twice. The
     * replace always targets the one shared container, whatever the tag. Example:
     * pushFragmentInFragment passes true and true, while onTabChanged re-shows with false and
     * false.
     */
    private void pushFragments(String tag, Fragment fragment,
                               boolean shouldAdd, boolean isAnimate) {
        if (shouldAdd)
            mFragmentStacks.get(tag).push(fragment);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        if (isAnimate)
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);

        ft.replace(R.id.activity_home_tab_content, fragment);
        ft.commit();
    }

    private void createTab(@NonNull LayoutInflater inflater, String tab,
                           int resourceId, @NonNull TabHost mTabHost) {
        // All five tabs return the same container view as their content, so the fragment
        // transactions alone decide what appears.
        View homeActivityTabView = inflater.inflate(R.layout.item_tab, null);
        ((ImageView) homeActivityTabView.findViewById(R.id.item_tab_icon_iv))
                .setImageDrawable(ContextCompat
                        .getDrawable(this, resourceId));
        final TabHost.TabSpec mTabSpec = mTabHost.newTabSpec(tab);
        mTabSpec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent( String tag) {
                return findViewById(R.id.activity_home_tab_content);
            }
        });
        mTabSpec.setIndicator(homeActivityTabView);
        mTabHost.addTab(mTabSpec);
    }

    @Override
    public void pushFragmentInFragment(String tag, Fragment fragment) {
        // The fragment goes onto the stack for the given tag but is always shown in the shared
        // container, so callers normally pass the current tab.
        pushFragments(tag, fragment, true, true);
    }

    @Override
    public void popFragmentInFragment() {
        // Acts only on the current tab's stack.
        popFragments();
    }

    @Override
    public void onServerSuccessResponse(@NonNull String serverResponse,
                                        @NonNull String currentApiResult) {
        // Dispatches on the API path that produced the response. Most paths must match exactly,
        // ignoring case, but the two search checks use case-sensitive contains, so paths that only
        // include "friends/search" or "search_all" also reach searchApiCode. Paths that match no
        // branch are ignored.
        if (currentApiResult.equalsIgnoreCase("notifications/getNotificationCount")) {
            notificationsCountApiCode(serverResponse);
        } else if (currentApiResult.equalsIgnoreCase("messages/deleteMessage")) {
            deleteMessageApiCode(serverResponse);
        } else if (currentApiResult.equalsIgnoreCase("feeds/getBookmarkList")) {
            bookmarkFeedApiCode(serverResponse);
        } else if (currentApiResult.equalsIgnoreCase("notifications/getNotificationList")) {
            notificationsListApiCode(serverResponse);
        } else if (currentApiResult.equalsIgnoreCase("feeds/saveBookmark")) {
            saveBookmarkApiCode(serverResponse);
        } else if (currentApiResult.equalsIgnoreCase("users/updateProfile")
                || currentApiResult.equalsIgnoreCase("users/changeUsername")
                || currentApiResult.equalsIgnoreCase("users/changePassword")) {
            updateProfileInfoApiCode(serverResponse);
        } else if (currentApiResult.equalsIgnoreCase("feeds/getComments")
                || currentApiResult.equalsIgnoreCase("feeds/postComment")) {
            getAndPostCommentApiCode(serverResponse);
        } else if (currentApiResult.equalsIgnoreCase("getFeedViewedList")) {
            feedViewsApiCode(serverResponse);
        } else if (currentApiResult.equalsIgnoreCase("feeds/reportFeed")) {
            reportedFeedApiCode(serverResponse);
        } else if (currentApiResult.equalsIgnoreCase("users/updateProfilePic")
                || currentApiResult.equalsIgnoreCase("users/updateCoverPhoto")
                || currentApiResult.equalsIgnoreCase("messages/updateChatHistorySetting")
                || currentApiResult.equalsIgnoreCase("messages/clearHistory")) {
            // Four endpoints share this branch, which only toasts the server's status text and
            // dismisses the progress bar.
            try {
                FriendsResponseModel response = (new Gson())
                        .fromJson(serverResponse,
                                FriendsResponseModel.class);
                CustomToast.show(this, response.status);
            } catch (Exception e) {
                Crashlytics.logException(e);
                CustomToast.show(this, getResources().getString(R.string.server_issue_try_again));
            }
            progressBarDismiss();
        } else if (currentApiResult.equalsIgnoreCase("friends/removeFriend")) {
            try {
                FriendsResponseModel response = (new Gson())
                        .fromJson(serverResponse,
                                FriendsResponseModel.class);
                // After a friend is removed, page 1 of the friend list is requested again so the
                // list can be refreshed.
                CustomToast.show(this, response.status);
                AppController.getInstance(this).getFriendList(
                        getLoggedInUserId(), getUserAuthToken(), 1);
                progressBarDismiss();
            } catch (Exception e) {
                progressBarDismiss();
                Crashlytics.logException(e);
                CustomToast.show(this, getResources().getString(R.string.server_issue_try_again));
            }
        } else if (currentApiResult.equalsIgnoreCase("friends/updateFriendRequest")) {
            try {
                FriendsResponseModel response = (new Gson())
                        .fromJson(serverResponse,
                                FriendsResponseModel.class);
                // Page 1 of the paired request list is requested again so the screen reflects the
                // accepted or declined request.
                CustomToast.show(this, response.status);
                AppController.getInstance(this).getPairedRequestFriendList(
                        getLoggedInUserId(), getUserAuthToken(), 1);
                progressBarDismiss();
            } catch (Exception e) {
                progressBarDismiss();
                Crashlytics.logException(e);
                CustomToast.show(this, getResources().getString(R.string.server_issue_try_again));
            }
        } else if (currentApiResult.equalsIgnoreCase("friends/getFriendRequestList")) {
            try {
                FriendsResponseModel friendsRequestList = (new Gson())
                        .fromJson(serverResponse,
                                FriendsResponseModel.class);
                Fragment fragment = mFragmentStacks.get(mCurrentTab)
                        .lastElement();
                // The list is applied only when the request screen is still on top. Otherwise the
                // response is dropped.
                if (fragment instanceof FriendRequestFragment) {
                    ((FriendRequestFragment) fragment)
                            .updateFriendRequestList(friendsRequestList);
                }
                progressBarDismiss();
            } catch (Exception e) {
                progressBarDismiss();
                Crashlytics.logException(e);
                CustomToast.show(this, getResources().getString(R.string.server_issue_try_again));
            }
        } else if (currentApiResult.equalsIgnoreCase("friends/getUserFriends")) {
            friendsListApiCode(serverResponse);
        } else if (currentApiResult.equalsIgnoreCase("users/logout")) {
            try {
                SendRequestResponseModel response = (new Gson())
                        .fromJson(serverResponse,
                                SendRequestResponseModel.class);
                // Only a success code logs out. Stored id and token are cleared, and a chat
                // session is created so that push subscriptions can be removed and the chat
                // session logged out. GCM is unregistered, then the login screen opens and this
                // activity finishes. The chat cleanup finishes asynchronously, after the finish
                // call.
                if(Integer.parseInt(response.errorCode) == STATUS_CODE){

                    sharePreferenceManager.setString("userId", null);
                    sharePreferenceManager.setString(
                            "AUTHTOKEN", null);
                    QuickBloxHelper.getInstance().createQuickBloxUserSession(
                            QuickBloxHelper.getInstance().getUser(this).getLogin(),
                            new QBEntityCallback() {
                                @Override
                                public void onSuccess(Object o, Bundle bundle) {

                                }

                                @Override
                                public void onSuccess() {

                                    QuickBloxHelper.getInstance()
                                            .removePushSubscriptions(
                                                    getApplicationContext());
                                    QuickBloxHelper.getInstance()
                                            .logoutQuickBloxSession(getApplicationContext());

                                }

                                @Override
                                public void onError(List list) {
                                    com.garrelix.aashiqui.utils.Log.i("QuickBlox",
                                            "Auth error" + list);

                                }
                            });
                    // unregister device for GCM service
                    GCMRegistrar.unregister(getApplicationContext());
                    startActivity(new Intent(
                            HomeActivity.this,
                            LoginActivity.class));
                    finish();
                }
                // The status toast appears whether or not the logout succeeded. A non-numeric
                // error code lands in the catch block.
                CustomToast.show(this, response.status);
                progressBarDismiss();
            } catch (Exception e) {
                progressBarDismiss();
                Crashlytics.logException(e);
                CustomToast.show(this, getResources().getString(R.string.server_issue_try_again));
            }
        } else if (currentApiResult.equalsIgnoreCase("users/likeProfile")) {
            likeProfileApiCode(serverResponse);
        } else if (currentApiResult.equalsIgnoreCase("friends/sendFriendRequest")) {
            sendFriendRequestApiCode(serverResponse);
        } else if (currentApiResult.equalsIgnoreCase("users/profileDataSection")) {
            userProfileMoreApiCode(serverResponse);
        } else if (currentApiResult.equalsIgnoreCase("users/getProfile")) {
            userProfileApiCode(serverResponse);
        } else if (currentApiResult.contains("friends/search")) {
            searchApiCode(serverResponse, currentApiResult);
        } else if (currentApiResult.contains("search_all")) {
            searchApiCode(serverResponse, currentApiResult);
        } else if (currentApiResult.equalsIgnoreCase("notifications/updateNotificationSettings")) {
            try {
                final SettingNotificationResponseModel responsemodel = (new Gson())
                        .fromJson(serverResponse,
                                SettingNotificationResponseModel.class);
                // On success the settings are fetched again and the settings screen is popped. On
                // failure the screen stays open.
                if (Integer.parseInt(responsemodel.errorCode) == STATUS_CODE) {
                    CustomToast.show(
                            getApplicationContext(),
                            getResources()
                                    .getString(
                                            R.string.notification_Settings_saved_successfully));
                    AppController.getInstance(this)
                            .getNotificationSetting(userID,
                                    userAuthToken);
                    popFragmentInFragment();
                }
                progressBarDismiss();
            } catch (Exception e) {
                progressBarDismiss();
                Crashlytics.logException(e);
                CustomToast.show(this, getResources().getString(R.string.server_issue_try_again));
            }
        } else if (currentApiResult.equalsIgnoreCase("notifications/getNotificationSettings")) {
            try {
                SettingNotificationResponseModel responsemodel = (new Gson())
                        .fromJson(serverResponse,
                                SettingNotificationResponseModel.class);
                // Each of the five notification flags is stored under a key taken from a string
                // resource. A NotificationFragment on top then refreshes from the stored values.
                if (Integer.parseInt(responsemodel.errorCode) == STATUS_CODE) {
                    sharePreferenceManager.setString(
                            getResources()
                                    .getString(
                                            R.string.notify_when_someone_comments_on_my_status_photo),
                            responsemodel.settingsNotification.commentPhotoNotificationEnabled);
                    sharePreferenceManager.setString(
                            getResources()
                                    .getString(
                                            R.string.notify_when_someone_sends_pair_request),
                            responsemodel.settingsNotification.friendRequestNotificationEnabled);
                    sharePreferenceManager
                            .setString(
                                    getResources()
                                            .getString(
                                                    R.string.notify_me_when_my_friends_updates_status_photo),
                                    responsemodel.settingsNotification.friendStatusUpdateNotificationEnabled);
                    sharePreferenceManager
                            .setString(
                                    getResources()
                                            .getString(
                                                    R.string.notify_when_someone_view_my_post_or_status),
                                    responsemodel.settingsNotification.viewPhotoNotificationEnabled);
                    sharePreferenceManager
                            .setString(
                                    getResources()
                                            .getString(
                                                    R.string.notify_when_someone_sends_me_messages),
                                    responsemodel.settingsNotification.messageNotificationEnabled);
                    Fragment fragment = mFragmentStacks.get(mCurrentTab)
                            .lastElement();
                    if (fragment instanceof NotificationFragment) {
                        ((NotificationFragment) fragment).updateView();
                    }
                }
                progressBarDismiss();
            } catch (Exception e) {
                progressBarDismiss();
                Crashlytics.logException(e);
                CustomToast.show(this, getResources().getString(R.string.server_issue_try_again));
            }
        } else if (currentApiResult.equalsIgnoreCase("feeds/saveFeed")) {
            updateStatusApiCode(serverResponse);
        } else if (currentApiResult.equalsIgnoreCase("feeds/deleteFeed")) {
            deletePostApiCode(serverResponse);
        } else if (currentApiResult.equalsIgnoreCase("feeds/getFeeds")) {
            userFeedsApiCode(serverResponse);
        } else if (currentApiResult.equalsIgnoreCase("newPost")) {
            newPostApiCode(serverResponse);
        } else if (currentApiResult.equalsIgnoreCase("resetFRNotificationCount")) {
            resetFriendsBadgeApiCode(serverResponse);
        }
    }

    /**
     * Handles a response only when HomeFragment is on top. A successful, non-empty feed is cached
     * in appDatabase, the friends badge is updated from the same response, and the feed is passed
     * on together with its error code.
     */
    private void userFeedsApiCode(@NonNull String serverResponse) {
        try {
            FeedResponseModel responseModel = (new Gson()).fromJson(
                    serverResponse, FeedResponseModel.class);
            Fragment fragment = mFragmentStacks.get(mCurrentTab)
                    .lastElement();
            if (fragment instanceof HomeFragment) {
                if (Integer.parseInt(responseModel.errorCode) == STATUS_CODE
                        && responseModel.feeds.size() != 0) {
                    appDatabase.insertJsonInDatabase(serverResponse, 1,
                            "feeds/getFeeds");
                }
                setUnreadFriendRequestsNotificationCount(responseModel);
                ((HomeFragment) fragment).updateFeed(responseModel,
                        "feeds/getFeeds", responseModel.errorCode);
                progressBarDismiss();
            }
        } catch (Exception e) {
            progressBarDismiss();
            Crashlytics.logException(e);
            CustomToast.show(this, getResources().getString(R.string.server_issue_try_again));
        }
    }

    /**
     * Feed fetched after a new post is passed to HomeFragment with the "newPost" tag and is not
     * cached.
     */
    private void newPostApiCode(@NonNull String serverResponse) {
        try {
            FeedResponseModel responseModel = (new Gson()).fromJson(
                    serverResponse, FeedResponseModel.class);
            Fragment fragment = mFragmentStacks.get(mCurrentTab)
                    .lastElement();
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).updateFeed(responseModel, "newPost",
                        responseModel.errorCode);
            }
        } catch (Exception e) {
            progressBarDismiss();
            Crashlytics.logException(e);
            CustomToast.show(this, getResources().getString(R.string.server_issue_try_again));
        }
    }

    private void resetFriendsBadgeApiCode(@NonNull String serverResponse) {
        // Runs outside any try block, so a malformed response or a non-numeric error code
        // propagates to the caller. On success the count is zeroed and the friends tab badge is
        // hidden.
        ResetBadgeModel responseModel = (new Gson()).fromJson(serverResponse, ResetBadgeModel.class);
        if (Integer.parseInt(responseModel.errorCode) == STATUS_CODE) {
            HomeActivity.unreadFriendsCount = 0;
            tvUnreadFriendsCount = (TextView) mTabHost.getTabWidget().getChildAt(3).findViewById(R.id.item_tab_icon_tv_count);
            tvUnreadFriendsCount.setVisibility(View.GONE);
        }
    }

    /*REST API Handler Method - DELETE POST*/
    private void deletePostApiCode(@NonNull String serverResponse) {
        // The status toast always appears. Then whichever post screen is on top, profile or home,
        // removes the post.
        try {
            FeedResponseModel responseModel = (new Gson()).fromJson(serverResponse, FeedResponseModel.class);
            CustomToast.show(this, responseModel.status);
            Fragment fragment = mFragmentStacks.get(mCurrentTab).lastElement();
            if (fragment instanceof UserProfileFragment) {
                ((UserProfileFragment) fragment).deletePost();
            } else if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).deleteFeed();
            }
        } catch (Exception e) {
            progressBarDismiss();
            Crashlytics.logException(e);
            CustomToast.show(this, getResources().getString(R.string.server_issue_try_again));
        }
    }

    /*REST API Handler Method - Update status*/
    private void updateStatusApiCode(@NonNull String serverResponse) {
        try {
            FeedUpdateResponseModel responseModel = (new Gson()).fromJson(serverResponse, FeedUpdateResponseModel.class);
            // Tagged friends are notified only when the response carries a non-blank action.
            if (responseModel.action != null && !responseModel.action.trim().isEmpty()) {
                AppController.getInstance(this).notifyToTagFriend(responseModel, getUserAuthToken());
            }
            if (Integer.parseInt(responseModel.errorCode) == STATUS_CODE) {
                CustomToast.show(this, getResources().getString(R.string.status_updated_successfully));

            }

            // The status screen is popped and the tab bar restored whatever the error code. Page 1
            // of the feed is then requested with the "newPost" tag, the same tag the dispatcher
            // routes to newPostApiCode.
            popFragmentInFragment();
            showTabBar();
            AppController.getInstance(this).getFeed(1, "newPost",
                    getLoggedInUserId(), getUserAuthToken());
        } catch (Exception e) {
            progressBarDismiss();
            Crashlytics.logException(e);
            CustomToast.show(this, getResources().getString(R.string.server_issue_try_again));
        }
    }

    /*REST API Handler Method - Search*/
    private void searchApiCode(@NonNull String serverResponse, String currentApiResult) {
        // Results go to SearchFragment only on success. Non-empty results are cached under a
        // different type and key depending on whether the fragment's friends tab is active.
        try {
            FriendsResponseModel responseModel = (new Gson()).fromJson(serverResponse, FriendsResponseModel.class);
            if (Integer.parseInt(responseModel.errorCode) == STATUS_CODE) {
                Fragment fragment = mFragmentStacks.get(mCurrentTab).lastElement();
                if (fragment instanceof SearchFragment) {
                    ((SearchFragment) fragment).updateList(responseModel.users, currentApiResult);
                    // insert into DB
                    if (responseModel.users.size() != 0) {
                        if (((SearchFragment) fragment).isFriendsTab) {
                            appDatabase.insertJsonInDatabase(serverResponse, 4, "search_friend");
                        } else {
                            appDatabase.insertJsonInDatabase(serverResponse, 2, "search_all");
                        }
                    }
                }
            }
            progressBarDismiss();
        } catch (Exception e) {
            progressBarDismiss();
            Crashlytics.logException(e);
            CustomToast.show(this, getResources().getString(R.string.server_issue_try_again));
        }
    }

    /*REST API Handler Method - User Profile*/
    private void userProfileApiCode(@NonNull String serverResponse) {
        // The parsed response is kept in the responseModel field. A new UserProfileFragment
        // receives it later through viewsCompleted, which reads responseModel and
        // userProfileFragment. If UpdateProfileFragment is on top, the data goes to it directly;
        // every other top pushes a new profile screen.
        try {
            responseModel = (new Gson()).fromJson(
                    serverResponse, ResponseModel.class);
            if (Integer.parseInt(responseModel.errorCode) == STATUS_CODE) {
                Fragment fragment = mFragmentStacks.get(mCurrentTab)
                        .lastElement();
                if (fragment instanceof UpdateProfileFragment) {
                    ((UpdateProfileFragment) fragment)
                            .userInfo(responseModel);
                } else if (fragment instanceof UserProfileFragment) {
                    userProfileFragment = new UserProfileFragment();
                    pushFragmentInFragment(mCurrentTab,
                            userProfileFragment);
                } else {
                    userProfileFragment = new UserProfileFragment();
                    pushFragmentInFragment(mCurrentTab,
                            userProfileFragment);
                }
            }
            progressBarDismiss();
        } catch (Exception e) {
            progressBarDismiss();
            Crashlytics.logException(e);
            CustomToast.show(this, getResources().getString(R.string.server_issue_try_again));
        }
    }

    /**
     * Shared by the profile, report and notification-list handlers. Each one overwrites it, so
     * viewsCompleted uses whatever response was stored last.
     */
    private ResponseModel responseModel;

    /*REST API Handler Method - Get user profile more detail*/
    private UserProfileFragment userProfileFragment;

    /**
     * Uses the profile screen on top if there is one, otherwise the last remembered profile
     * fragment. Success passes the extra detail, failure hides its loader, and with no profile
     * fragment known the response is dropped.
     */
    private void userProfileMoreApiCode(@NonNull String serverResponse) {
        try {
            UserProfileMoreModel responseModel = (new Gson()).fromJson(
                    serverResponse, UserProfileMoreModel.class);
            Fragment fragment = mFragmentStacks.get(mCurrentTab)
                    .lastElement();
            if (fragment instanceof UserProfileFragment) {
                userProfileFragment = (UserProfileFragment) fragment;
            }
            if (Integer.parseInt(responseModel.errorCode) == STATUS_CODE && userProfileFragment != null) {
                userProfileFragment.userMoreProfileDetail(responseModel);
            } else if (userProfileFragment != null) {
                userProfileFragment.hideLoaderView();
            }
            progressBarDismiss();
        } catch (Exception e) {
            progressBarDismiss();
            Crashlytics.logException(e);
            CustomToast.show(this, getResources().getString(R.string.server_issue_try_again));
        }
    }

    /*REST API Handler like profile method*/
    private void likeProfileApiCode(@NonNull String serverResponse) {
        // The profile's like button updates only when a profile screen is on top and the server
        // reports success. Every other case toasts the server status.
        try {
            SendRequestResponseModel responseModel = (new Gson()).fromJson(
                    serverResponse, SendRequestResponseModel.class);
            Fragment fragment = mFragmentStacks.get(mCurrentTab)
                    .lastElement();
            if (fragment instanceof UserProfileFragment) {
                if (Integer.parseInt(responseModel.errorCode) == STATUS_CODE) {
                    userProfileFragment = (UserProfileFragment) fragment;
                    userProfileFragment.updateUserProfileLikeBtnUI();
                    CustomToast.show(this, "You liked the profile");
                    progressBarDismiss();
                } else {
                    CustomToast.show(this, responseModel.status);
                    progressBarDismiss();
                }
            } else {
                CustomToast.show(this, responseModel.status);
                progressBarDismiss();
            }
        } catch (Exception e) {
            progressBarDismiss();
            Crashlytics.logException(e);
            CustomToast.show(this, getResources().getString(R.string.server_issue_try_again));
        }
    }

    /*REST API Handler send friend request method*/
    private void sendFriendRequestApiCode(@NonNull String serverResponse) {
        // The request button updates only for a successful response with a profile screen on top.
        // The status toast is always shown.
        try {
            SendRequestResponseModel responseModel = (new Gson()).fromJson(
                    serverResponse, SendRequestResponseModel.class);
            Fragment fragment = mFragmentStacks.get(mCurrentTab)
                    .lastElement();
            if (fragment instanceof UserProfileFragment) {
                if (Integer.parseInt(responseModel.errorCode) == STATUS_CODE) {
                    userProfileFragment = (UserProfileFragment) fragment;
                    userProfileFragment.updateFriendRequestBtnUI();
                }
            }
            CustomToast.show(this, responseModel.status);
            progressBarDismiss();
        } catch (Exception e) {
            progressBarDismiss();
            Crashlytics.logException(e);
            CustomToast.show(this, getResources().getString(R.string.server_issue_try_again));
        }
    }

    /**
     * The friend list is shared by four screens. Whichever of them is on top receives a successful
     * response, and any other top ignores it.
     */
    private void friendsListApiCode(@NonNull String serverResponse) {
        try {
            FriendsResponseModel responseModel = (new Gson()).fromJson(
                    serverResponse, FriendsResponseModel.class);
            if (Integer.parseInt(responseModel.errorCode) == STATUS_CODE) {
                Fragment fragment = mFragmentStacks.get(mCurrentTab)
                        .lastElement();
                if (fragment instanceof PairedFriendFragment) {
                    ((PairedFriendFragment) fragment)
                            .updateList(responseModel);
                } else if (fragment instanceof UpdatePhotoTabFragment) {
                    ((UpdatePhotoTabFragment) fragment)
                            .setFriendList(responseModel);
                } else if (fragment instanceof UpdateStatusFragment) {
                    ((UpdateStatusFragment) fragment)
                            .setFriendList(responseModel);
                } else if (fragment instanceof NewChatFragment) {
                    ((NewChatFragment) fragment)
                            .updateList(responseModel);
                }
            }
            progressBarDismiss();
        } catch (Exception e) {
            progressBarDismiss();
            Crashlytics.logException(e);
            CustomToast.show(this, getResources().getString(R.string.server_issue_try_again));
        }
    }

    /*REST API Handler Method - Reported Feed*/
    private void reportedFeedApiCode(@NonNull String serverResponse) {
        // A successful report marks the post on a HomeFragment on top as inappropriate. The status
        // toast is always shown.
        try {
            responseModel = (new Gson()).fromJson(
                    serverResponse, ResponseModel.class);
            if (Integer.parseInt(responseModel.errorCode) == STATUS_CODE) {
                Fragment fragment = mFragmentStacks.get(mCurrentTab)
                        .lastElement();
                if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).postInAppropriated();
                }
            }
            CustomToast.show(this, responseModel.status);
            progressBarDismiss();
        } catch (Exception e) {
            Crashlytics.logException(e);
            progressBarDismiss();
            CustomToast.show(this, getResources().getString(R.string.server_issue_try_again));
        }

    }

    /*REST API Handler Method - Send Message*/
    private void sendMessageApiCode() {
        // Only reads the current tab's top fragment. An empty stack lands in the catch block and
        // shows the server-issue toast.
        try {
            mFragmentStacks.get(mCurrentTab)
                    .lastElement();
        } catch (Exception e) {
            Crashlytics.logException(e);
            CustomToast.show(this, getResources().getString(R.string.server_issue_try_again));
        }
    }

    /*REST API Handler Method - Feed Views*/
    private void feedViewsApiCode(@NonNull String serverResponse) {
        // When the viewers screen is on top the views are appended. Otherwise a new, empty
        // FeedViewsFragment is pushed and this response is not passed to it.
        try {
            FeedViewsListModel responseModel = (new Gson()).fromJson(
                    serverResponse, FeedViewsListModel.class);
            Fragment fragment = mFragmentStacks.get(mCurrentTab)
                    .lastElement();
            if (fragment instanceof FeedViewsFragment) {
                ((FeedViewsFragment) fragment).addFeedViews(responseModel);
            } else {
                pushFragmentInFragment(mCurrentTab,
                        new FeedViewsFragment());
            }
            progressBarDismiss();
        } catch (Exception e) {
            progressBarDismiss();
            Crashlytics.logException(e);
            CustomToast.show(this, getResources().getString(R.string.server_issue_try_again));
        }

    }

    /*REST API Handler Method - Comments (Get Comment list & Post Comment)*/
    private void getAndPostCommentApiCode(@NonNull String serverResponse) {
        // A CommentFragment on top receives the comments on success, or shows its no-comments
        // label on failure. Any other top ignores the response.
        try {
            MessageResponseModel responseModel = (new Gson()).fromJson(
                    serverResponse, MessageResponseModel.class);
            Fragment fragment = mFragmentStacks.get(mCurrentTab)
                    .lastElement();
            if (Integer.parseInt(responseModel.errorCode) == STATUS_CODE) {
                if (fragment instanceof CommentFragment) {
                    ((CommentFragment) fragment).updateCommentList(responseModel.comments);
                }
            } else {
                if (fragment instanceof CommentFragment) {
                    ((CommentFragment) fragment).showNoCommentsLabel();
                }
            }
            progressBarDismiss();
        } catch (Exception e) {
            progressBarDismiss();
            Crashlytics.logException(e);
            CustomToast.show(this, getResources().getString(R.string.server_issue_try_again));
        }
    }

    /*REST API Handler Method - Update User Profile*/
    private void updateProfileInfoApiCode(@NonNull String serverResponse) {
        try {
            MessageResponseModel responseModel = (new Gson()).fromJson(
                    serverResponse, MessageResponseModel.class);
            Fragment fragment = mFragmentStacks.get(mCurrentTab)
                    .lastElement();
            // A successful username change is also applied to the chat account and the stored
            // preferences. Every successful response pops the edit screen, whatever fragment is on
            // top.
            if (Integer.parseInt(responseModel.errorCode) == STATUS_CODE) {
                if (fragment instanceof ChangeUserNameFragment) {
                    ((ChangeUserNameFragment) fragment)
                            .updateUserNameQB();
                    ((ChangeUserNameFragment) fragment)
                            .updateUserNameInSharedPrefs();
                }
                popFragmentInFragment();
            }
            CustomToast.show(this, responseModel.status);
            progressBarDismiss();
        } catch (Exception e) {
            progressBarDismiss();
            Crashlytics.logException(e);
            CustomToast.show(this, getResources().getString(R.string.server_issue_try_again));
        }

    }

    /*REST API Handler Method - Save Bookmark*/
    private void saveBookmarkApiCode(@NonNull String serverResponse) {
        try {
            MessageResponseModel responseModel = (new Gson()).fromJson(
                    serverResponse, MessageResponseModel.class);

            // With the bookmark list on top, the fragment just below it is assumed to be a
            // HomeFragment, and its feed is synced with the focused post. Example: one bookmark
            // left means it is deleted locally and the empty message shown instead of refetching
            // page "1". A HomeFragment on top also updates the profile screen in the settings tab.
            if (Integer.parseInt(responseModel.errorCode) == STATUS_CODE) {
                Fragment fragment = mFragmentStacks.get(mCurrentTab).lastElement();
                if (fragment instanceof BookmarkFragment) {
                    ((BookmarkFragment) fragment).dismissProgress();
                    ((HomeFragment) mFragmentStacks.get(mCurrentTab).get(
                            mFragmentStacks.get(mCurrentTab).size() - 2)).getFeedAdapter().
                            syncWithBookmarksScreen(((BookmarkFragment) fragment).getBookmarksAdapter()
                                    .getCurrentFocusedPostId());
                    if (((BookmarkFragment) fragment).getBookmarksAdapter().getCount() == 1) {
                        ((BookmarkFragment) fragment).getBookmarksAdapter().deleteBookmark();
                        ((BookmarkFragment) fragment).showNoBookmarkMessage();
                    } else {
                        AppController.getInstance(this).getFeedBookmarkList(
                                getLoggedInUserId(), getUserAuthToken(), "1");
                    }
                } else if (fragment instanceof UserProfileFragment) {
                    ((UserProfileFragment) fragment).saveBookMark();
                } else if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).saveBookMark();
                    saveBookmarkOnProfileScreen(fragment);
                }
            }
            progressBarDismiss();
        } catch (Exception e) {
            progressBarDismiss();
            Crashlytics.logException(e);
            CustomToast.show(this, getResources().getString(R.string.server_issue_try_again));
        }

    }

    /**
     * Mirrors a bookmark made from the home feed onto a profile screen that sits on top of the
     * settings tab, using the post id the home feed just acted on.
     */
    private void saveBookmarkOnProfileScreen(Fragment fragment) {
        if (mFragmentStacks.get(SETTING_TAB).size() > 0) {
            if (mFragmentStacks.get(SETTING_TAB)
                    .lastElement() instanceof UserProfileFragment) {
                ((UserProfileFragment) mFragmentStacks.get(
                        SETTING_TAB).lastElement()).saveBookMark(
                        ((HomeFragment) fragment)
                                .getCurrentBookmarkActionPostId());
            }
        }
    }

    /*REST API Handler Method - Notifications list*/
    private void notificationsListApiCode(@NonNull String serverResponse) {
        // The list is applied only when the notifications screen is on top.
        try {
            responseModel = (new Gson()).fromJson(
                    serverResponse, ResponseModel.class);
            Fragment fragment = mFragmentStacks.get(mCurrentTab)
                    .lastElement();
            if (fragment instanceof NotificationsFragment) {
                ((NotificationsFragment) fragment).updateNotificationList(responseModel.notificationModel);
            }
            progressBarDismiss();
        } catch (Exception e) {
            progressBarDismiss();
            Crashlytics.logException(e);
            CustomToast.show(this, getResources().getString(R.string.server_issue_try_again));
        }
    }

    /*REST API Handler Method - Bookmark Feed*/
    private void bookmarkFeedApiCode(@NonNull String serverResponse) {
        // A null parse result shows a fixed server-issue text instead of updating the list.
        try {
            FeedResponseModel responseModel = (new Gson()).fromJson(
                    serverResponse, FeedResponseModel.class);

            Fragment fragment = mFragmentStacks.get(mCurrentTab)
                    .lastElement();
            if (fragment instanceof BookmarkFragment) {
                if (responseModel != null) {
                    ((BookmarkFragment) fragment).updateBookmarkList(
                            responseModel.bookmarkList);
                } else {
                    CustomToast.show(this, "Server issue, try again");
                }
            }
            progressBarDismiss();
        } catch (Exception e) {
            progressBarDismiss();
            Crashlytics.logException(e);
            CustomToast.show(this, getResources().getString(R.string.server_issue_try_again));
        }
    }

    /*REST API Handler Method - Delete Message*/
    private void deleteMessageApiCode(@NonNull String serverResponse) {
        // The conversation refreshes only for a successful delete while it is on top. The status
        // toast is always shown.
        try {
            FeedResponseModel responseModel = (new Gson()).fromJson(
                    serverResponse, FeedResponseModel.class);
            Fragment fragment = mFragmentStacks.get(mCurrentTab)
                    .lastElement();
            if (fragment instanceof MessageConversationFragment) {
                if (Integer.parseInt(responseModel.errorCode) == STATUS_CODE) {
                    ((MessageConversationFragment) fragment)
                            .updateMessageList();
                }
            }
            CustomToast.show(this, responseModel.status);
            progressBarDismiss();
        } catch (Exception e) {
            progressBarDismiss();
            Crashlytics.logException(e);
            CustomToast.show(this, getResources().getString(R.string.server_issue_try_again));
        }
    }

    /*REST API Handler Method - Get Notifications Count*/
    private void notificationsCountApiCode(@NonNull String serverResponse) {
        // Runs outside any try block. A null or empty count is skipped, and the counter updates
        // only when HomeFragment is on top.
        FeedResponseModel responseModel = (new Gson()).fromJson(
                serverResponse, FeedResponseModel.class);
        Fragment fragment = mFragmentStacks.get(mCurrentTab).lastElement();
        if (fragment instanceof HomeFragment) {
            if (responseModel.count != null && !responseModel.count.equalsIgnoreCase("")) {
                ((HomeFragment) fragment).updateNotificationCounter(Integer.parseInt(responseModel.count));
            }
        }
    }

    /**
     * Any positive count shows the badge. Example: 12 shows the nine_plus string, 3 shows "3", and
     * 0 hides the badge.
     */
    private void setUnreadFriendRequestsNotificationCount(@NonNull FeedResponseModel responseModel) {
        unreadFriendsCount = responseModel.unreadFRNotificationCount;
        tvUnreadFriendsCount = (TextView) mTabHost.getTabWidget().getChildAt(3).findViewById(R.id.item_tab_icon_tv_count);
        if (unreadFriendsCount > 0) {
            tvUnreadFriendsCount.setVisibility(View.VISIBLE);
            tvUnreadFriendsCount.setText(responseModel.unreadFRNotificationCount > 9 ? getResources().getString(R.string.nine_plus) : String.valueOf(unreadFriendsCount));
        } else {
            tvUnreadFriendsCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onServerFailedResponse(String serverResponse) {
        // The failure text from the server is shown to the user as given.
        progressBarDismiss();
        CustomToast.show(this, serverResponse);
    }

    @Override
    public void hideTabBar() {
        mTabHost.getTabWidget().setVisibility(View.GONE);
    }

    @Override
    public void showTabBar() {
        mTabHost.getTabWidget().setVisibility(View.VISIBLE);
    }

    @Override
    public void message() {
        // With a conversation on top and internet available, the list update runs on a new
        // MessageConversationFragment instance with this activity passed in. Otherwise the
        // notification count is requested. The friends badge is then shown again when
        // unreadFriendsCount is positive.
        Fragment fragment = mFragmentStacks.get(mCurrentTab).lastElement();
        if (fragment instanceof MessageConversationFragment && isInternetWorking()) {
            MessageConversationFragment messageConversationFragment = new MessageConversationFragment();
            messageConversationFragment.updateList(this);
        } else {
            AppController.getInstance(this).getNotificationCount(getLoggedInUserId(),
                    getUserAuthToken());
        }
        if (unreadFriendsCount > 0) {
            tvUnreadFriendsCount = (TextView) mTabHost.getTabWidget().getChildAt(3).findViewById(R.id.item_tab_icon_tv_count);
            tvUnreadFriendsCount.setVisibility(View.VISIBLE);
            tvUnreadFriendsCount.setText(unreadFriendsCount > 9 ? getResources().getString(R.string.nine_plus) : String.valueOf(unreadFriendsCount));
        }
    }



    @Override
    public void viewsCompleted() {
        // Called back by a profile screen once its views exist. It uses the userProfileFragment
        // and responseModel fields set by the profile handlers, so both must be assigned before
        // this runs.
        userProfileFragment.updateUserProfileDetail(responseModel);
    }



    /**
     * Per-user call events, delivered only for the current session. A call screen registers
     * through addRTCSessionUserCallback, and each event is forwarded before this activity stops
     * its ringtone or shows a toast.
     */
    public interface QBRTCSessionUserCallback {
        void onReceiveHangUpFromUser(QBRTCSession session, Integer userId);

        void onUserNotAnswer(QBRTCSession session, Integer userId);

        void onCallRejectByUser(QBRTCSession session, Integer userId, Map<String, String> userInfo);

        void onCallAcceptByUser(QBRTCSession session, Integer userId, Map<String, String> userInfo);
    }


    /**
     * Passed to ConversationFragment.newInstance: INCOME_CALL_FOR_ACCEPTION when an incoming call
     * is accepted, OUTCOME_CALL_MADE when this user starts a call.
     */
    public enum StartConversetionReason {
        INCOME_CALL_FOR_ACCEPTION, OUTCOME_CALL_MADE
    }
}
