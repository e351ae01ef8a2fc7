/*
 * Wraps QuickBlox sign-up, sessions, user lookup, chat dialogs and messages, profile pictures,
 * push notifications and logout behind one helper whose methods each end in a caller-supplied
 * QBEntityCallback. Most flows chain asynchronous calls: they make sure a session exists (an
 * application session, or a user session built from a login and the shared
 * AppUtil.QUICKBLOX_USER_PASSWORD), then make the real request in that session's success handler.
 * Errors from any step in a chain go straight to the caller's onError, and later steps are
 * skipped. Dialog loading fills a shared id-to-user map that callers read afterwards through
 * getDialogsUsers. Logout leaves the chat service before it signs the REST user out.
 */
package com.garrelix.aashiqui.utils.quickblox.core;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import com.crashlytics.android.Crashlytics;
import com.garrelix.aashiqui.BaseActivity;
import com.garrelix.aashiqui.HomeActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.fragments.MessageConversationFragment;
import com.garrelix.aashiqui.interfaces.IAppConstants;
import com.garrelix.aashiqui.utils.AppUtil;
import com.garrelix.aashiqui.utils.Log;
import com.google.android.gcm.GCMRegistrar;
import com.quickblox.auth.QBAuth;
import com.quickblox.auth.model.QBSession;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBGroupChatManager;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.content.QBContent;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBProgressCallback;
import com.quickblox.core.exception.BaseServiceException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.core.server.BaseService;
import com.quickblox.messages.QBMessages;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.messages.model.QBNotificationType;
import com.quickblox.messages.model.QBSubscription;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Singleton-style holder that also exposes static session helpers; the only instance state is the
 * dialog user map.
 */
public class QuickBloxHelper implements IAppConstants {

    private static final String TAG = QuickBloxHelper.class.getSimpleName();
    /**
     * Static and overwritten by every getUser call, so it holds the user most recently rebuilt
     * from preferences.
     */
    public static QBUser currentQuickBloxUser;
    /**
     * Filled by setDialogsUsers after dialogs load and cleared on each reload; getDialogsUsers
     * hands out this same map, not a copy.
     */
    @NonNull
    private final Map<Integer, QBUser> dialogsUsers;
    private static QuickBloxHelper instance;

    /**
     * The constructor is public, so an instance built directly keeps its own dialog user map,
     * separate from the one held by getInstance.
     */
    public QuickBloxHelper() {
        dialogsUsers = new HashMap<>();
    }

    /**
     * Lazily creates the shared instance; being synchronized, concurrent first calls still end up
     * with a single instance.
     */
    public synchronized static QuickBloxHelper getInstance() {
        if (instance == null) {
            instance = new QuickBloxHelper();
        }
        return instance;
    }

    /**
     * Reuses the current REST token when one exists and only opens a new session for the given
     * user when it does not. Callers must accept a null session and null Bundle in onSuccess,
     * because that is what the already-has-token path reports.
     */
    public static void createUserSession(@NonNull final QBUser user, @NonNull final QBEntityCallback callback) {
        String token = null;
        try {
            // A BaseServiceException here is logged and reported to Crashlytics, and token stays
            // null, so the method falls through to creating a fresh session.
            token = BaseService.getBaseService().getToken();
        } catch (BaseServiceException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        if (token == null) {
            QBAuth.createSession(user, new QBEntityCallbackImpl<QBSession>() {
                @Override
                public void onSuccess(@NonNull QBSession session, Bundle args) {
                    callback.onSuccess(session, args);
                }

                @Override
                public void onError(List<String> errors) {
                    super.onError(errors);
                    callback.onError(errors);
                }

            });
        } else {
            // No new session is created here, so the existing token's user stays in effect even if
            // it differs from the user passed in.
            callback.onSuccess(null, null);
        }
    }

    /**
     * Unregisters from GCM first, then asks QuickBlox for this account's push subscriptions and
     * deletes the one whose device id matches this phone's TelephonyManager device id.
     */
    public void removePushSubscriptions(final Context activity) {
        GCMRegistrar.unregister(activity);
        QBMessages.getSubscriptions(new QBEntityCallbackImpl<ArrayList<QBSubscription>>() {
            @Override
            public void onSuccess(final ArrayList<QBSubscription> subscriptions, Bundle args) {
                // The device id is read inside the callback, so the Context passed in must still
                // be usable when the subscription list arrives.
                TelephonyManager telephonyManager = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
                String deviceId = telephonyManager.getDeviceId();
                for (QBSubscription subscription : subscriptions) {
                    if (subscription.getDevice().getId().equals(deviceId)) {
                        QBMessages.deleteSubscription(subscription.getId(), new QBEntityCallbackImpl<Void>() {
                            @Override
                            public void onSuccess() {
                                Log.i("QuickBlox", "Remove subscription success");
                            }

                            @Override
                            public void onError(List<String> errors) {
                                Log.i("QuickBlox", "Remove subscription error");
                            }
                        });
                        // Only the first subscription whose device id matches is deleted; any
                        // later matches in the list are left alone.
                        break;
                    }
                }
            }

            // Nothing is done and nothing is reported when the subscription list cannot be
            // fetched.
            @Override
            public void onError(List<String> errors) {
            }
        });
    }

    /**
     * Fetches users by id, creating a session for the given user first if there is no token. The
     * result list goes to the callback's two-argument onSuccess.
     */
    public void retrieveUsersByIds(final ArrayList<Integer> usersIds, @NonNull final QBUser user, @NonNull final QBEntityCallback callback) {
        // Check if user's session is valid, if not, create new session
        String token = null;
        try {
            token = BaseService.getBaseService().getToken();
        } catch (BaseServiceException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        if (token == null) {
            // Create user session
            QBAuth.createSession(user, new QBEntityCallbackImpl<QBSession>() {
                @Override
                public void onSuccess(@NonNull QBSession session, Bundle args) {
                    // Stores the session's user id on the passed QBUser, so the caller's object is
                    // changed as a side effect.
                    user.setId(session.getUserId());
                    QBPagedRequestBuilder pagedRequestBuilder = new QBPagedRequestBuilder();
                    pagedRequestBuilder.setPage(1);
                    // Only page 1 is requested, so at most 100 users come back on this path. For
                    // example, 130 ids would return only the first 100.
                    pagedRequestBuilder.setPerPage(100);
                    QBUsers.getUsersByIDs(usersIds, pagedRequestBuilder, new QBEntityCallbackImpl<ArrayList<QBUser>>() {
                        @Override
                        public void onSuccess(ArrayList<QBUser> users, Bundle params) {
                            callback.onSuccess(users, params);
                        }

                        @Override
                        public void onError(List<String> errors) {
                            callback.onError(errors);
                        }
                    });
                }

                @Override
                public void onError(List<String> errors) {
                    callback.onError(errors);
                }
            });
        } else {
            // Call QB query as token is valid
            QBPagedRequestBuilder pagedRequestBuilder = new QBPagedRequestBuilder();
            pagedRequestBuilder.setPage(1);
            // On the existing-token path the page holds 50, so the same 130 ids would return only
            // 50 users here.
            pagedRequestBuilder.setPerPage(50);
            QBUsers.getUsersByIDs(usersIds, pagedRequestBuilder, new QBEntityCallbackImpl<ArrayList<QBUser>>() {
                @Override
                public void onSuccess(ArrayList<QBUser> users, Bundle params) {
                    callback.onSuccess(users, params);
                }

                @Override
                public void onError(List<String> errors) {
                    callback.onError(errors);
                }
            });
        }
    }

    /**
     * Makes sure a session exists, then loads dialogs and their occupants via getChatDialogsCode;
     * the caller sees either the dialog list or the first error.
     */
    public void checkUserSessionAndGetDialogs(@NonNull final QBUser user, @NonNull final QBEntityCallback callback) {
        // Check if user's session is valid, if not, create new session
        String token = null;
        try {
            token = BaseService.getBaseService().getToken();
        } catch (BaseServiceException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        if (token == null) {
            // Create user session
            QBAuth.createSession(user, new QBEntityCallbackImpl<QBSession>() {
                @Override
                public void onSuccess(@NonNull QBSession session, Bundle args) {
                    // Records the new session's user id on the caller's QBUser before loading
                    // dialogs.
                    user.setId(session.getUserId());
                    getChatDialogsCode(callback);
                }

                @Override
                public void onError(List<String> errors) {
                    super.onError(errors);
                    callback.onError(errors);
                }
            });
        } else {
            // Call QB query as token is valid
            getChatDialogsCode(callback);

        }
    }

    /**
     * Loads up to 100 dialogs, then fetches every occupant of those dialogs in a single page. The
     * occupants are cached in dialogsUsers before the dialogs are passed on, so the callback can
     * look up names straight away.
     */
    private void getChatDialogsCode(@NonNull final QBEntityCallback callback) {
        //setup the request
        QBRequestGetBuilder customObjectRequestBuilder = new QBRequestGetBuilder();
        customObjectRequestBuilder.setPagesLimit(100);
        // The null first argument is passed straight to getChatDialogs; only the page limit of 100
        // narrows the request.
        QBChatService.getChatDialogs(null, customObjectRequestBuilder, new QBEntityCallbackImpl<ArrayList<QBDialog>>() {
            @Override
            public void onSuccess(@NonNull final ArrayList<QBDialog> dialogs, Bundle args) {
                // get all users IDs who are occupants of all dialogs
                List<Integer> usersIDs = new ArrayList<>();
                // Occupant ids are appended as they are, so a user who is in several dialogs is
                // listed once per dialog. For example, dialogs [5,7] and [5,9] give [5,7,5,9].
                for (QBDialog dialog : dialogs) {
                    usersIDs.addAll(dialog.getOccupants());
                }
                //request to QB to get users by their IDs
                QBPagedRequestBuilder requestBuilder = new QBPagedRequestBuilder();
                requestBuilder.setPage(1);
                // The page size equals the id count including repeats, so in the example above it
                // is 4 and the request can return every distinct user in one page.
                requestBuilder.setPerPage(usersIDs.size());
                QBUsers.getUsersByIDs(usersIDs, requestBuilder, new QBEntityCallbackImpl<ArrayList<QBUser>>() {
                    @Override
                    public void onSuccess(@NonNull ArrayList<QBUser> users, Bundle params) {
                        // setDialogsUsers is called before the callback, so the map is already up
                        // to date when the caller handles the dialogs.
                        setDialogsUsers(users);
                        // Reports the dialogs, not the users, and passes a null Bundle.
                        callback.onSuccess(dialogs, null);
                    }

                    @Override
                    public void onError(List<String> errors) {
                        callback.onError(errors);
                    }
                });
            }

            @Override
            public void onError(List<String> errors) {
                callback.onError(errors);
            }
        });
    }

    @NonNull
    public Integer getOpponentIDForPrivateDialog(@NonNull QBDialog dialog, @NonNull HomeActivity homeActivity) {
        Integer opponentID = -1;
        for (Integer userID : dialog.getOccupants()) {
            // getUser rebuilds the user from preferences, and overwrites currentQuickBloxUser, on
            // every loop pass.
            if (!userID.equals(getInstance().getUser(homeActivity).getId())) {
                opponentID = userID;
                break;
            }
        }
        return opponentID;
    }

    /**
     * Deletes the given chat message ids and reports success through the no-argument onSuccess.
     */
    public void deleteChatMessages(Set<String> messagesIds, @NonNull final QBEntityCallback qbEntityCallback) {
        QBChatService.deleteMessages(messagesIds, new QBEntityCallbackImpl<Void>() {
            @Override
            public void onSuccess() {
                qbEntityCallback.onSuccess();
            }

            @Override
            public void onError(List<String> errors) {
                qbEntityCallback.onError(errors);
            }
        });
    }

    /**
     * Deletes a dialog through the group chat manager taken from the chat service singleton,
     * passing the result straight on to the caller.
     */
    public void deleteDialog(String dialogID, @NonNull final QBEntityCallback qbEntityCallback) {
        QBGroupChatManager groupChatManager = QBChatService.getInstance().getGroupChatManager();
        groupChatManager.deleteDialog(dialogID, new QBEntityCallbackImpl<Void>() {
            @Override
            public void onSuccess() {
                qbEntityCallback.onSuccess();
            }

            @Override
            public void onError(List<String> errors) {
                qbEntityCallback.onError(errors);
            }
        });
    }

    /**
     * @return map users (as {key (user_id) -> value (user)})
     */
    @NonNull
    public Map<Integer, QBUser> getDialogsUsers() {
        return dialogsUsers;
    }

    /**
     * Replaces the whole cache rather than merging into it. Users are keyed by id, so a user
     * returned more than once ends up as a single entry.
     */
    private void setDialogsUsers(@NonNull List<QBUser> setUsers) {

        dialogsUsers.clear();
        for (QBUser user : setUsers) {
            dialogsUsers.put(user.getId(), user);
        }
    }

    /**
     * Returns the chat service's logged-in user, which can differ from the preference-based user
     * that getUser builds.
     */
    public QBUser getCurrentUser() {
        return QBChatService.getInstance().getUser();
    }

    /**
     * Signing up needs an application-level session (no user), so one is opened first and
     * userSignUp runs only after it succeeds.
     */
    public void registerUserToQuickBlox(final String userName, final String fullName, final String email, @NonNull final QBEntityCallback qbEntityCallback) {

        createQuickBloxApplicationSession(new QBEntityCallback() {
            @Override
            public void onSuccess(Object o, Bundle bundle) {

            }

            // createQuickBloxApplicationSession reports success through this no-argument
            // onSuccess, so sign-up starts here and the two-argument variant above is not reached
            // from that path.
            @Override
            public void onSuccess() {
                userSignUp(userName, fullName, email, qbEntityCallback);
            }

            @Override
            public void onError(List list) {
                Crashlytics.log(list.toString());
                qbEntityCallback.onError(list);
            }
        });
    }

    /**
     * Opens a session under the old login, because the account can only be authenticated by its
     * current login. It then updates that user's login to the new name.
     */
    public void updateUserName(final String oldUserName, final String newUserName, final int quickBloxId, @NonNull final QBEntityCallback qbEntityCallback) {
        Log.i("QuickBlox", "Old UserName: " + oldUserName);
        createQuickBloxUserSession(oldUserName, new QBEntityCallback() {
            @Override
            public void onSuccess(@NonNull Object o, Bundle bundle) {
                android.util.Log.i("QuickBlox", o.toString());
            }

            @Override
            public void onSuccess() {
                // Only the id and the new login are set, so the update request carries just these
                // two fields.
                final QBUser user = new QBUser();
                user.setId(quickBloxId);
                user.setLogin(newUserName);
                QBUsers.updateUser(user, new QBEntityCallbackImpl<QBUser>() {
                    @Override
                    public void onSuccess(QBUser user, Bundle args) {
                        qbEntityCallback.onSuccess();
                    }

                    @Override
                    public void onError(List<String> errors) {
                        qbEntityCallback.onError(errors);
                    }
                });
            }

            @Override
            public void onError(@NonNull List list) {
                android.util.Log.i("QuickBlox", list.toString());
                qbEntityCallback.onError(list);
            }
        });
    }


    /**
     * Pages through a dialog's messages ten at a time, newest first, with the page number taken
     * from MessageConversationFragment. For example, page 2 skips 20 messages and returns messages
     * 21 to 30, counting back from the newest.
     */
    public void retrieveChatsFromDialogInstance(QBDialog qbDialog, @NonNull final QBEntityCallback qbEntityCallback) {
        QBRequestGetBuilder customObjectRequestBuilder = new QBRequestGetBuilder();
        customObjectRequestBuilder.setPagesLimit(10);
        customObjectRequestBuilder.setPagesSkip(MessageConversationFragment.getPageNo() * 10);
        customObjectRequestBuilder.sortDesc("date_sent");

        QBChatService.getDialogMessages(qbDialog, customObjectRequestBuilder, new QBEntityCallbackImpl<ArrayList<QBChatMessage>>() {
            @Override
            public void onSuccess(ArrayList<QBChatMessage> messages, Bundle args) {
                qbEntityCallback.onSuccess(messages, args);
            }

            @Override
            public void onError(List<String> errors) {
                qbEntityCallback.onError(errors);
            }
        });
    }

    /**
     * Logs out of the chat service, then signs out of the REST session whether the chat logout
     * succeeded or failed. Each outcome is only logged with a string resource and nothing is
     * returned to the caller.
     */
    public void logoutQuickBloxSession(@NonNull final Context context) {
        logoutFromQBChatService(new QBEntityCallback() {
            @Override
            public void onSuccess(Object o, Bundle bundle) {

            }

            @Override
            public void onSuccess() {
                Log.i("QuickBlox", context.getResources().getString(R.string.logout_chat_session_success));
                // Runs after a successful chat logout, or straight away when chat was not logged
                // in at all (see logoutFromQBChatService).
                QBUsers.signOut(new QBEntityCallbackImpl() {
                    @Override
                    public void onSuccess() {
                        Log.i("QuickBlox", context.getResources().getString(R.string.logout_session_success));
                    }

                    @Override
                    public void onError(List errors) {
                        Log.i("QuickBlox", context.getResources().getString(R.string.logout_session_failure));
                    }
                });
            }

            @Override
            public void onError(List list) {
                Log.i("QuickBlox", context.getResources().getString(R.string.logout_chat_session_failure));
                // Signs out even after the chat logout failed, so the REST session still ends.
                QBUsers.signOut(new QBEntityCallbackImpl() {
                    @Override
                    public void onSuccess() {
                        Log.i("QuickBlox", context.getResources().getString(R.string.logout_session_success));
                    }

                    @Override
                    public void onError(List errors) {
                        Log.i("QuickBlox", context.getResources().getString(R.string.logout_session_failure));
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the current user from shared preferences with the shared password, and also stores
     * it in currentQuickBloxUser.
     */
    public QBUser getUser(@NonNull final BaseActivity activity) {
        currentQuickBloxUser = new QBUser(activity.sharePreferenceManager.getString("userName", ""), AppUtil.QUICKBLOX_USER_PASSWORD);
        // The quickBloxId preference must hold a decimal integer, otherwise Integer.parseInt
        // throws NumberFormatException.
        currentQuickBloxUser.setId(Integer.parseInt(activity.sharePreferenceManager.getString("quickBloxId", "")));
        currentQuickBloxUser.setFullName(activity.sharePreferenceManager.getString("fullName", ""));
        return currentQuickBloxUser;
    }

    /**
     * Creates the account with the shared password and a single "dev" tag. The new QuickBlox id is
     * returned in a Bundle under "ID", and the result object is null.
     */
    private void userSignUp(String userName, final String fullName, String email, @NonNull final QBEntityCallback qbEntityCallback) {
        // Create QBUser
        final QBUser user = new QBUser(userName);
        user.setEmail(email);
        user.setFullName(fullName);
        user.setPassword(AppUtil.QUICKBLOX_USER_PASSWORD);
        StringifyArrayList<String> tags = new StringifyArrayList<String>();
        tags.add("dev");
        user.setTags(tags);


        QBUsers.signUp(user, new QBEntityCallbackImpl<QBUser>() {
            @Override
            public void onSuccess(@NonNull QBUser user, Bundle args) {
                android.util.Log.i(TAG, "User " + user.getLogin() + " created Successfully");
                // The id is read from the user that the server returns, because the local QBUser
                // passed to signUp has no id yet.
                final int userId = user.getId();

                Bundle bundle = new Bundle();
                bundle.putInt("ID", userId);
                qbEntityCallback.onSuccess(null, bundle);

            }

            @Override
            public void onError(List<String> errors) {
                android.util.Log.e(TAG, "Error in creating User " + errors);
                qbEntityCallback.onError(errors);
            }
        });
    }

    /**
     * Opens a session as the given user, then uploads the image and links it to the account
     * through profileUpdateCode; a session failure stops the chain before any upload.
     */
    public void updateProfilePicture(final String userName, final int quickBloxId, final File imageFile, @NonNull final QBEntityCallback qbEntityCallback) {
        createQuickBloxUserSession(userName, new QBEntityCallback() {
            @Override
            public void onSuccess(Object o, Bundle bundle) {

            }

            @Override
            public void onSuccess() {
                profileUpdateCode(imageFile, quickBloxId, qbEntityCallback);
            }

            @Override
            public void onError(List list) {
                Log.i("QuickBlox", "QuickBlox user session error");
                qbEntityCallback.onError(list);
            }
        });
    }

    /**
     * Uploads the image as a public file, then updates the user with the new file id, so the
     * profile picture only changes after the upload succeeds.
     */
    private void profileUpdateCode(final File imageFile, final int quickBloxId, @NonNull final QBEntityCallback qbEntityCallback) {
        Boolean fileIsPublic = true;
        QBContent.uploadFileTask(imageFile, fileIsPublic, null, new QBEntityCallbackImpl<QBFile>() {
            @Override
            public void onSuccess(@NonNull QBFile qbFile, Bundle params) {
                int uploadedFileID = qbFile.getId();
                final QBUser user = new QBUser();
                user.setId(quickBloxId);
                // Sets only the id and file id, so the update request carries just the picture
                // reference.
                user.setFileId(uploadedFileID);
                QBUsers.updateUser(user, new QBEntityCallbackImpl<QBUser>() {
                    @Override
                    public void onSuccess(QBUser user, Bundle args) {
                        qbEntityCallback.onSuccess();
                    }

                    @Override
                    public void onError(List<String> errors) {
                        qbEntityCallback.onError(errors);
                    }
                });
            }

            @Override
            public void onError(List<String> errors) {
                android.util.Log.i("QuickBlox", "Profile pic upload error");
                qbEntityCallback.onError(errors);
            }
        }, new QBProgressCallback() {
            @Override
            public void onProgressUpdate(int i) {
            }
        });
    }

    /**
     * Same upload-then-link sequence as the overload above, but it takes no callback and reports
     * neither success nor failure.
     */
    private void profileUpdateCode(final File imageFile, final int quickBloxId) {
        Boolean fileIsPublic = true;
        QBContent.uploadFileTask(imageFile, fileIsPublic, null, new QBEntityCallbackImpl<QBFile>() {
            @Override
            public void onSuccess(@NonNull QBFile qbFile, Bundle params) {
                int uploadedFileID = qbFile.getId();
                final QBUser user = new QBUser();
                user.setId(quickBloxId);
                user.setFileId(uploadedFileID);
                QBUsers.updateUser(user, new QBEntityCallbackImpl<QBUser>() {
                    @Override
                    public void onSuccess(QBUser user, Bundle args) {

                    }

                    @Override
                    public void onError(List<String> errors) {

                    }
                });
            }

            @Override
            public void onError(List<String> errors) {

            }
        }, new QBProgressCallback() {
            @Override
            public void onProgressUpdate(int i) {
            }
        });
    }

    /**
     * Logs out of the chat service and destroys it only when it is logged in. When it is not,
     * success is reported at once, so callers can go on to the REST sign-out either way.
     */
    private void logoutFromQBChatService(@NonNull final QBEntityCallback qbEntityCallback) {
        if (QBChatService.getInstance().isLoggedIn()) {
            QBChatService.getInstance().logout(new QBEntityCallbackImpl() {
                @Override
                public void onSuccess() {
                    // The service is destroyed only after logout succeeds, and before the caller
                    // is told.
                    QBChatService.getInstance().destroy();
                    qbEntityCallback.onSuccess();
                }

                @Override
                public void onError(List list) {
                    qbEntityCallback.onError(list);
                }
            });
        } else {
            qbEntityCallback.onSuccess();
        }
    }

    /**
     * Signs the given user in on the current session; success comes through the no-argument
     * onSuccess and does not carry the signed-in user.
     */
    public void convertApplicationSessionToUserSession(final QBUser user, @NonNull final QBEntityCallback qbEntityCallback) {
        QBUsers.signIn(user, new QBEntityCallbackImpl<QBUser>() {
            @Override
            public void onSuccess(@NonNull QBUser user, Bundle args) {
                user.getId();
                qbEntityCallback.onSuccess();
            }

            @Override
            public void onError(List<String> errors) {
                qbEntityCallback.onError(errors);
            }
        });
    }

    /**
     * Opens a user session from a login and the shared password; success is reported through the
     * no-argument onSuccess, without the session.
     */
    public void createQuickBloxUserSession(final String userName, @NonNull final QBEntityCallback qbEntityCallback) {
        QBUser qbUser = new QBUser(userName, AppUtil.QUICKBLOX_USER_PASSWORD);
        QBAuth.createSession(qbUser, new QBEntityCallbackImpl<QBSession>() {
            @Override
            public void onSuccess(@NonNull QBSession session, Bundle params) {
                qbEntityCallback.onSuccess();
            }

            @Override
            public void onError(List<String> errors) {
                qbEntityCallback.onError(errors);
            }
        });
    }

    /**
     * Same session creation as the overload above, but it passes the session and params on, for
     * callers that need the session's user id.
     */
    public void createQuickBloxUserSession(final String userName, @NonNull final QBEntityCallbackImpl<QBSession> qbSessionCallback) {
        QBUser qbUser = new QBUser(userName, AppUtil.QUICKBLOX_USER_PASSWORD);
        QBAuth.createSession(qbUser, new QBEntityCallbackImpl<QBSession>() {
            @Override
            public void onSuccess(@NonNull QBSession session, Bundle params) {
                session.getUserId();
                qbSessionCallback.onSuccess(session, params);
            }

            @Override
            public void onError(List<String> errors) {
                qbSessionCallback.onError(errors);
            }
        });
    }


    /**
     * Sends a production PUSH event to a single user. The JSON payload holds the message text, the
     * sender name and the recipient id as a string.
     */
    public void sendPushNotification(final int userId, final String pushMessage, final String myName) {
        StringifyArrayList<Integer> userIds = new StringifyArrayList<Integer>();
        userIds.add(userId);

        QBEvent event = new QBEvent();
        event.setUserIds(userIds);
        event.setEnvironment(QBEnvironment.PRODUCTION);
        event.setNotificationType(QBNotificationType.PUSH);

        JSONObject json = new JSONObject();
        try {
            json.put("message", pushMessage);
            json.put("name", myName);
            // The id is stored as a string, so the receiver gets "42" rather than the number 42.
            json.put("userId", userId + "");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        event.setMessage(json.toString());
        // The send result is only logged, because this method has no callback to report it
        // through.
        QBMessages.createEvent(event, new QBEntityCallbackImpl<QBEvent>() {
            @Override
            public void onSuccess(QBEvent qbEvent, Bundle args) {
                android.util.Log.i("Push", "Sent");
            }

            @Override
            public void onError(List<String> errors) {
                android.util.Log.i("Push", "Failed");
            }
        });
    }

    /**
     * Opens a session that has no user attached, which registerUserToQuickBlox needs before it can
     * sign a new user up; success goes through the no-argument onSuccess.
     */
    private void createQuickBloxApplicationSession(@NonNull final QBEntityCallback qbEntityCallback) {
        android.util.Log.i(TAG, "QuickBloxApplicationSession Method Call");
        QBAuth.createSession(new QBEntityCallbackImpl<QBSession>() {
            @Override
            public void onSuccess(QBSession session, Bundle params) {
                android.util.Log.i(TAG, "Success in creating Session");
                qbEntityCallback.onSuccess();
            }

            @Override
            public void onError(List<String> errors) {
                android.util.Log.e(TAG, "Error in creating Session");
                qbEntityCallback.onError(errors);
            }
        });
    }
}
