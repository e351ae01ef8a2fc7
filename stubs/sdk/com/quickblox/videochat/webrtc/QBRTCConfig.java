// Stand-in for the QuickBlox SDK's QBRTCConfig: call settings for this JVM. The answer time
// interval drives the unanswered-call timers of QBRTCSession; the others are only kept (there is
// no media connection to time out or redial).
package com.quickblox.videochat.webrtc;

public class QBRTCConfig {

    private static int maxOpponentsCount = 10;
    private static int disconnectTime = 10;
    private static long answerTimeInterval = 60;
    private static long dialingTimeInterval = 5;

    private QBRTCConfig() {
    }

    public static synchronized void setMaxOpponentsCount(int count) {
        maxOpponentsCount = count;
    }

    public static synchronized int getMaxOpponentsCount() {
        return maxOpponentsCount;
    }

    /**
     * @param seconds how long a broken connection may last
     */
    public static synchronized void setDisconnectTime(int seconds) {
        disconnectTime = seconds;
    }

    public static synchronized int getDisconnectTime() {
        return disconnectTime;
    }

    /**
     * @param seconds how long a call waits for an answer
     */
    public static synchronized void setAnswerTimeInterval(long seconds) {
        answerTimeInterval = seconds;
    }

    public static synchronized long getAnswerTimeInterval() {
        return answerTimeInterval;
    }

    /**
     * @param seconds the pause between call signals while dialing
     */
    public static synchronized void setDialingTimeInterval(long seconds) {
        dialingTimeInterval = seconds;
    }

    public static synchronized long getDialingTimeInterval() {
        return dialingTimeInterval;
    }
}
