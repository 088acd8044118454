/*
 * Stand-in for the Umeng push SDK's alias tracker types (com.umeng.message.UTrack), which no
 * registry serves. Only the result callback is used.
 */
package com.umeng.message;

public class UTrack {

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
