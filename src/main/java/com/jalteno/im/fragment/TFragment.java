package com.jalteno.im.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the lot detail pages.
 */
public abstract class TFragment extends Fragment {
}
