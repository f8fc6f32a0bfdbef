package com.android.client;

/**
 * Stand-in for the app SDK's user-center callback (the SDK is not served).
 */
public interface UserCenterListener {
    void onReceiveLoginResult(boolean success);

    void onReceiveInviteResult(boolean success);

    void onReceiveChallengeResult(int won);

    void onReceiveLikeResult(boolean success);

    void onReceiveFriends(String friendDetails);
}
