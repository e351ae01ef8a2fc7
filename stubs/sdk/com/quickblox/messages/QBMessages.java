// Stand-in for the QuickBlox SDK's QBMessages: push subscriptions of the session's user's devices
// and push events. An event's push reaches each subscribed device of its users through the GCM
// stand-in (GCMRegistrar.deliverMessage) with extras: the keys of the event's JSON message (else
// "message" = its text) and "from" = the sending user's id. Needs a session; answers on the main
// looper.
package com.quickblox.messages;

import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBStore;
import com.quickblox.messages.model.QBDevice;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.messages.model.QBNotificationType;
import com.quickblox.messages.model.QBSubscription;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every request here reads and changes the in-process QBStore and never contacts a server, unlike
 * the SDK, whose calls go to the QuickBlox REST API; createEvent also answers the caller's own
 * event object rather than one built from a server reply.
 */
public class QBMessages {

    private QBMessages() {
    }

    /**
     * Subscribes the device of the session's user to pushes under the registration id (a device
     * already subscribed for that user gets the new id) and answers that subscription.
     */
    public static void subscribeToPushNotificationsTask(String registrationId, String deviceId,
                                                        QBEnvironment environment,
                                                        QBEntityCallback<ArrayList<QBSubscription>> callback) {
        QBStore store = QBStore.get();
        ArrayList<QBSubscription> answer = new ArrayList<>();
        synchronized (store) {
            if (QBStore.failed(callback, store.userSessionError())) {
                return;
            }
            QBStore.Subscription found = null;
            for (QBStore.Subscription subscription : store.subscriptions) {
                if (subscription.userId == store.sessionUserId
                        && (deviceId == null ? subscription.deviceId == null : deviceId.equals(subscription.deviceId))) {
                    found = subscription;
                }
            }
            if (found == null) {
                found = new QBStore.Subscription(store.nextId(), store.sessionUserId, deviceId);
                store.subscriptions.add(found);
            }
            found.registrationId = registrationId;
            found.environment = environment;
            answer.add(toModel(found));
        }
        QBStore.answer(callback, answer);
    }

    /**
     * Answers the subscriptions of the session's user.
     */
    public static void getSubscriptions(QBEntityCallback<ArrayList<QBSubscription>> callback) {
        QBStore store = QBStore.get();
        ArrayList<QBSubscription> answer = new ArrayList<>();
        synchronized (store) {
            if (QBStore.failed(callback, store.userSessionError())) {
                return;
            }
            for (QBStore.Subscription subscription : store.subscriptions) {
                if (subscription.userId == store.sessionUserId) {
                    answer.add(toModel(subscription));
                }
            }
        }
        QBStore.answer(callback, answer);
    }

    /**
     * Deletes a subscription of the session's user.
     */
    public static void deleteSubscription(int subscriptionId, QBEntityCallback<Void> callback) {
        QBStore store = QBStore.get();
        synchronized (store) {
            if (QBStore.failed(callback, store.userSessionError())) {
                return;
            }
            for (Iterator<QBStore.Subscription> it = store.subscriptions.iterator(); it.hasNext(); ) {
                QBStore.Subscription subscription = it.next();
                if (subscription.id == subscriptionId && subscription.userId == store.sessionUserId) {
                    it.remove();
                    QBStore.answer(callback);
                    return;
                }
            }
        }
        QBStore.fail(callback, "Subscription not found");
    }

    /**
     * Sends the event: a push to every subscription (same environment) of its users, then
     * answers the event.
     */
    public static void createEvent(final QBEvent event, QBEntityCallback<QBEvent> callback) {
        QBStore store = QBStore.get();
        final Map<String, String> extras = new LinkedHashMap<>();
        final ArrayList<String> registrationIds = new ArrayList<>();
        synchronized (store) {
            String error = store.sessionError();
            if (error == null && (event.getUserIds() == null || event.getUserIds().isEmpty())) {
                error = "No recipients";
            }
            if (error == null && event.getMessage() == null) {
                error = "Message can't be blank";
            }
            if (error != null) {
                QBStore.fail(callback, error);
                return;
            }
            try {
                JSONObject json = new JSONObject(event.getMessage());
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    extras.put(key, json.optString(key));
                }
            } catch (JSONException e) {
                extras.put("message", event.getMessage());
            }
            if (store.sessionUserId != null) {
                extras.put("from", String.valueOf(store.sessionUserId));
            }
            if (event.getNotificationType() == QBNotificationType.PUSH) {
                for (QBStore.Subscription subscription : store.subscriptions) {
                    if (event.getUserIds().contains(subscription.userId)
                            && subscription.environment == event.getEnvironment()
                            && subscription.registrationId != null) {
                        registrationIds.add(subscription.registrationId);
                    }
                }
            }
        }
        QBStore.post(new Runnable() {
            @Override
            public void run() {
                for (String registrationId : registrationIds) {
                    Bundle bundle = new Bundle();
                    for (Map.Entry<String, String> extra : extras.entrySet()) {
                        bundle.putString(extra.getKey(), extra.getValue());
                    }
                    GCMRegistrar.deliverMessage(registrationId, bundle);
                }
            }
        });
        QBStore.answer(callback, event);
    }

    private static QBSubscription toModel(QBStore.Subscription stored) {
        QBSubscription subscription = new QBSubscription();
        subscription.setId(stored.id);
        QBDevice device = new QBDevice();
        device.setId(stored.deviceId);
        subscription.setDevice(device);
        return subscription;
    }
}
