package com.garrelix.aashiqui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import com.garrelix.aashiqui.HomeActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.utils.quickblox.call.DataHolder;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;
import com.quickblox.videochat.webrtc.callbacks.QBRTCSessionConnectionCallbacks;
import com.quickblox.videochat.webrtc.exception.QBRTCException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * The screen of a call in progress: an outgoing call it starts, or an incoming one it accepts. It
 * shows the other person's name and, once connected, the call duration kept by HomeActivity's
 * timer. Hanging up, the other side hanging up, declining or not answering, and the connection
 * closing all end the screen. Not a BaseFragment: HomeActivity's back press hangs the call up
 * through hangCall instead of popping the screen.
 */
public class ConversationFragment extends Fragment implements View.OnClickListener,
        QBRTCSessionConnectionCallbacks, HomeActivity.QBRTCSessionUserCallback {

    private static final String TAG = ConversationFragment.class.getSimpleName();
    private static final String ARG_OPPONENT_NAME = "opponent_name";
    private static final String ARG_CONFERENCE_TYPE = "conference_type";
    private static final String ARG_USER_INFO = "user_info";
    private static final String ARG_START_REASON = "start_reason";
    private static final String ARG_SESSION_ID = "session_id";

    private HomeActivity mHomeActivity;
    private String mOpponentName;
    private QBRTCTypes.QBConferenceType mConferenceType;
    @Nullable
    private Map<String, String> mUserInfo;
    private HomeActivity.StartConversetionReason mStartReason;
    private String mSessionId;

    private TextView mStatusTv;
    private Chronometer mTimerChronometer;
    private Button mHangUpBtn;

    /**
     * Set once the session was started or accepted; the fragment stays in HomeActivity's stack,
     * so a second onCreate (after a tab switch) must not start it again.
     */
    private boolean mIsCallStarted;
    private boolean mIsConnected;
    private boolean mIsClosed;
    private boolean mIsActionButtonsEnabled = true;
    @NonNull
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Builds the call screen for the session HomeActivity has just made current.
     *
     * @param opponents      the other people of the call; their names become known to DataHolder
     * @param opponentName   the name shown on the screen
     * @param conferenceType audio or video
     * @param userInfo       extra data sent with start or accept; may be null
     * @param startReason    OUTCOME_CALL_MADE starts the session, INCOME_CALL_FOR_ACCEPTION
     *                       accepts it
     * @param sessionId      the id of the current session the screen belongs to
     * @return the fragment to push
     */
    @NonNull
    public static ConversationFragment newInstance(@NonNull List<QBUser> opponents, String opponentName,
                                                   QBRTCTypes.QBConferenceType conferenceType,
                                                   @Nullable Map<String, String> userInfo,
                                                   HomeActivity.StartConversetionReason startReason,
                                                   String sessionId) {
        DataHolder.addUsers(opponents);

        ConversationFragment fragment = new ConversationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_OPPONENT_NAME, opponentName);
        args.putSerializable(ARG_CONFERENCE_TYPE, conferenceType);
        if (userInfo != null) {
            args.putSerializable(ARG_USER_INFO, new HashMap<>(userInfo));
        }
        args.putSerializable(ARG_START_REASON, startReason);
        args.putString(ARG_SESSION_ID, sessionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHomeActivity = (HomeActivity) getActivity();
        Bundle args = getArguments();
        mOpponentName = args.getString(ARG_OPPONENT_NAME);
        mConferenceType = (QBRTCTypes.QBConferenceType) args.getSerializable(ARG_CONFERENCE_TYPE);
        mUserInfo = (Map<String, String>) args.getSerializable(ARG_USER_INFO);
        mStartReason = (HomeActivity.StartConversetionReason) args.getSerializable(ARG_START_REASON);
        mSessionId = args.getString(ARG_SESSION_ID);

        QBRTCSession session = getOwnSession();
        if (session == null) {
            // The session closed before this screen came up.
            closeScreen();
            return;
        }
        mHomeActivity.addTCClientConnectionCallback(this);
        mHomeActivity.addRTCSessionUserCallback(this);
        if (!mIsCallStarted) {
            mIsCallStarted = true;
            if (mStartReason == HomeActivity.StartConversetionReason.OUTCOME_CALL_MADE) {
                session.startCall(mUserInfo);
            } else {
                session.acceptCall(mUserInfo);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);
        ((TextView) view.findViewById(R.id.fragment_conversation_opponent_name_tv)).setText(mOpponentName);
        ((TextView) view.findViewById(R.id.fragment_conversation_call_type_tv)).setText(
                mConferenceType == QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO
                        ? "Video call" : "Audio call");
        mStatusTv = (TextView) view.findViewById(R.id.fragment_conversation_status_tv);
        mTimerChronometer = (Chronometer) view.findViewById(R.id.fragment_conversation_timer_chronometer);
        mHangUpBtn = (Button) view.findViewById(R.id.fragment_conversation_hang_up_btn);
        mHangUpBtn.setOnClickListener(this);
        mHangUpBtn.setEnabled(mIsActionButtonsEnabled);
        showCallState();
        // HomeActivity's call timer shows on this view; a timer already running continues on it.
        mHomeActivity.setTimerView(mTimerChronometer);
        return view;
    }

    @Override
    public void onDestroyView() {
        mHomeActivity.setTimerView(null);
        mStatusTv = null;
        mTimerChronometer = null;
        mHangUpBtn = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mHomeActivity.removeRTCClientConnectionCallback(this);
        mHomeActivity.removeRTCSessionUserCallback(this);
        super.onDestroy();
    }

    @Override
    public void onClick(@NonNull View v) {
        if (v.getId() == R.id.fragment_conversation_hang_up_btn) {
            hangCall();
        }
    }

    /**
     * Enables or disables the screen's buttons; HomeActivity disables them once the session
     * starts closing.
     *
     * @param enabled false to ignore further taps
     */
    public void actionButtonsEnabled(boolean enabled) {
        mIsActionButtonsEnabled = enabled;
        if (mHangUpBtn != null) {
            mHangUpBtn.setEnabled(enabled);
        }
    }

    /**
     * Ends the call from this side (hang-up button or back): HomeActivity stops the ringtone and
     * hangs the session up, and the screen closes.
     */
    public void hangCall() {
        actionButtonsEnabled(false);
        mHomeActivity.hangUpCurrentSession();
        closeScreen();
    }

    /**
     * @return the current session of HomeActivity when it is the one this screen was made for
     */
    @Nullable
    private QBRTCSession getOwnSession() {
        QBRTCSession session = mHomeActivity.getCurrentSession();
        if (session == null || !session.getSessionID().equals(mSessionId)) {
            return null;
        }
        return session;
    }

    /**
     * Status line before the call connects, the timer after.
     */
    private void showCallState() {
        if (mStatusTv == null) {
            return;
        }
        if (mIsConnected) {
            mStatusTv.setVisibility(View.GONE);
            mTimerChronometer.setVisibility(View.VISIBLE);
        } else {
            mStatusTv.setText(mStartReason == HomeActivity.StartConversetionReason.OUTCOME_CALL_MADE
                    ? "Calling..." : "Connecting...");
            mStatusTv.setVisibility(View.VISIBLE);
            mTimerChronometer.setVisibility(View.GONE);
        }
    }

    /**
     * Pops this screen once, on the main thread, when it is still the top of the shown tab. Posted
     * so that no fragment transaction starts inside a lifecycle call or a session callback.
     */
    private void closeScreen() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIsClosed) {
                    return;
                }
                mIsClosed = true;
                Stack<Fragment> stack = mHomeActivity.getFragmentsStackInstance()
                        .get(mHomeActivity.getCurrentTabName());
                if (stack != null && !stack.isEmpty() && stack.lastElement() == ConversationFragment.this) {
                    mHomeActivity.removeConversationCallFragment();
                }
            }
        });
    }

    /**
     * Runs on the main thread whichever thread a session callback arrives on.
     */
    private void runOnMainThread(@NonNull Runnable runnable) {
        mMainHandler.post(runnable);
    }

    //HomeActivity.QBRTCSessionUserCallback

    @Override
    public void onReceiveHangUpFromUser(QBRTCSession session, Integer userId) {
        closeScreen();
    }

    @Override
    public void onUserNotAnswer(QBRTCSession session, Integer userId) {
        closeScreen();
    }

    @Override
    public void onCallRejectByUser(QBRTCSession session, Integer userId, Map<String, String> userInfo) {
        closeScreen();
    }

    @Override
    public void onCallAcceptByUser(QBRTCSession session, Integer userId, Map<String, String> userInfo) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mStatusTv != null && !mIsConnected) {
                    mStatusTv.setText("Connecting...");
                }
            }
        });
    }

    //QBRTCSessionConnectionCallbacks

    @Override
    public void onStartConnectToUser(QBRTCSession session, Integer userId) {
    }

    @Override
    public void onConnectedToUser(QBRTCSession session, Integer userId) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mIsConnected = true;
                showCallState();
            }
        });
    }

    @Override
    public void onConnectionClosedForUser(QBRTCSession session, Integer userId) {
        closeScreen();
    }

    @Override
    public void onDisconnectedFromUser(QBRTCSession session, Integer userId) {
    }

    @Override
    public void onDisconnectedTimeoutFromUser(QBRTCSession session, Integer userId) {
    }

    @Override
    public void onConnectionFailedWithUser(QBRTCSession session, Integer userId) {
    }

    @Override
    public void onError(QBRTCSession session, QBRTCException e) {
        Log.e(TAG, "call error", e);
    }
}
