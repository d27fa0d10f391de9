/*
 * Integer codes for auction states, from paused at -1 up to start-delayed at 3.
 */
package com.jalteno.auction.constants;

public interface AuctionState {

    int StatePause = -1;
    int StateInProgress = 0;
    int StateNotStart = 1;
    int StateFinish = 2;
    int StateStartDelay = 3;
}
