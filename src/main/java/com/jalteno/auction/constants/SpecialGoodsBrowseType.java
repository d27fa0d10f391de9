/*
 * Two integer codes, 1 and 2, for how special goods are browsed.
 */
package com.jalteno.auction.constants;

public interface SpecialGoodsBrowseType {
    int NORMAL = 1;
    int PRESS = 2;

}
