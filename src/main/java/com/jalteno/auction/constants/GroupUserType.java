/*
 * Integer codes for a user's role in a group, from ordinary member at 0 to main admin at 2.
 */
package com.jalteno.auction.constants;

public interface GroupUserType {

    int COMMON_USER = 0;
    int GROUP_ADMIN = 1;
    int MAIN_ADMIN = 2;
}
