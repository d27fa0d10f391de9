// Stand-in for the SwipeMenuListView library's SwipeMenuCreator, which is not served: fills the
// menu of a new row of a SwipeMenuListView.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
