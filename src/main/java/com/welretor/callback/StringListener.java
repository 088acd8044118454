/*
 * A single callback that receives a String result.
 */
package com.welretor.callback;

public interface StringListener {
    void onStringResult(String result);
}
