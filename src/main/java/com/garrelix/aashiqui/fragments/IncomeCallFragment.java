package com.garrelix.aashiqui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garrelix.aashiqui.HomeActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.utils.quickblox.call.RingtonePlayer;
import com.quickblox.videochat.webrtc.QBRTCTypes;

import java.util.Stack;

/**
 * The ringing screen of an incoming call: the caller's name, the kind of call, accept and
 * decline. HomeActivity pushes it with the arguments "opponents" (the ids called),
 * "opponentName" (the caller's full name) and "conference_type" (QBConferenceType.getValue()).
 * It rings while shown. Not a BaseFragment: HomeActivity ignores back while it is on top, and
 * closes it itself when the session closes before an answer.
 */
public class IncomeCallFragment extends Fragment implements View.OnClickListener {

    private HomeActivity mHomeActivity;
    private String mOpponentName;
    private int mConferenceType;
    private RingtonePlayer mRingtonePlayer;
    private Button mAcceptBtn;
    private Button mDeclineBtn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHomeActivity = (HomeActivity) getActivity();
        Bundle args = getArguments();
        mOpponentName = args.getString("opponentName");
        mConferenceType = args.getInt("conference_type");
        mRingtonePlayer = new RingtonePlayer(mHomeActivity, R.raw.beep);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_income_call, container, false);
        ((TextView) view.findViewById(R.id.fragment_income_call_caller_name_tv)).setText(mOpponentName);
        ((TextView) view.findViewById(R.id.fragment_income_call_type_tv)).setText(
                mConferenceType == QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO.getValue()
                        ? "Incoming video call" : "Incoming audio call");
        mAcceptBtn = (Button) view.findViewById(R.id.fragment_income_call_accept_btn);
        mDeclineBtn = (Button) view.findViewById(R.id.fragment_income_call_decline_btn);
        mAcceptBtn.setOnClickListener(this);
        mDeclineBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mRingtonePlayer.play(true);
    }

    @Override
    public void onStop() {
        mRingtonePlayer.stop();
        super.onStop();
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.fragment_income_call_accept_btn:
                accept();
                break;
            case R.id.fragment_income_call_decline_btn:
                decline();
                break;
            default:
                break;
        }
    }

    /**
     * HomeActivity replaces this screen with the conversation, which accepts the session.
     */
    private void accept() {
        enableButtons(false);
        mRingtonePlayer.stop();
        mHomeActivity.addConversationFragmentReceiveCall(mOpponentName);
    }

    /**
     * Closes this screen, then rejects the session. The pop is carried out before the rejection,
     * because closing the session makes HomeActivity pop a ringing screen it still finds shown,
     * which would pop the screen below as well.
     */
    private void decline() {
        enableButtons(false);
        mRingtonePlayer.stop();
        Stack<Fragment> stack = mHomeActivity.getFragmentsStackInstance()
                .get(mHomeActivity.getCurrentTabName());
        if (stack != null && !stack.isEmpty() && stack.lastElement() == this) {
            mHomeActivity.removeIncomeCallFragment();
            mHomeActivity.getSupportFragmentManager().executePendingTransactions();
        }
        mHomeActivity.rejectCurrentSession();
    }

    private void enableButtons(boolean enabled) {
        mAcceptBtn.setEnabled(enabled);
        mDeclineBtn.setEnabled(enabled);
    }
}
