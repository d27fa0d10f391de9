/*
 * Integer codes for the state of a single good, with 3 meaning revoked.
 */
package com.jalteno.auction.constants;

public interface GoodState {

    int StatePause = -1;
    int StateInProgress = 0;
    int StateNotStart = 1;
    int StateFinish = 2; //流拍和成交
    int StateRevoke = 3;
}
