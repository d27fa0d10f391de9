/*
 * A host activity that puts UFragment screens into one content container, and gotoFragment is the
 * entry point. gotoFragment creates a new fragment of the given class through FragmentCache,
 * attaches the arguments and passes it to showFragment. showFragment uses FragmentCache's shared
 * counter to choose between a first plain add and a back-stacked replace.
 */
package com.jalteno.auction.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.fragment.UFragment;
import com.jalteno.auction.utils.LogUtil;

public class UFragmentActivity extends TActivity {

	/**
	 * Despite its name, this keeps no fragment instances: each getFragment call builds a new one
	 * by reflection. It also holds a counter that showFragment reads to decide whether a fragment
	 * is already shown.
	 */
	public class FragmentCache {
		private int mFragmentCount = 0;

		public UFragment getFragment(Class<?> clazz) {
			UFragment f = null;
			try {
				// This needs an accessible no-argument constructor. On failure the error is
				// printed and null is returned, which gotoFragment turns into a RuntimeException.
				// A class that is not a UFragment throws ClassCastException instead.
				f = (UFragment) clazz.newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				e.printStackTrace();
			}
			return f;
		}

		public void incFragmentCount() {
			++mFragmentCount;
		}

		public void decFragmentCount() {
			--mFragmentCount;
		}

		public int getFragmentCount() {
			return mFragmentCount;
		}
	}

	private FragmentManager mFM;
	public FragmentCache mFragmentCache = new FragmentCache();

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);

		setContentView(R.layout.ufragmentyactivity_base);

		mFM = getSupportFragmentManager();
		LogUtil.d("UFO", "UFO");
	}

	public void gotoFragment(Class clazz, Bundle arg, boolean addBackStack) {
		UFragment f = mFragmentCache.getFragment(clazz);
		if (f == null) {
			throw new RuntimeException("fragment not found!");
		}

		f.setArguments(arg);
		this.showFragment(f, addBackStack);
	}

	@Override
	protected void onStart() {
		super.onStart();

		toggleNotification(false);
	}

	@Override
	protected void onStop() {
		toggleNotification(true);

		super.onStop();
	}

	private void toggleNotification(boolean state) {

	}

	/**
	 * With a count of zero or less, the fragment is added with no back stack entry. Otherwise,
	 * addBackStack false first pops the top entry, so the new fragment takes its place. In both
	 * cases the replace is then pushed under the class name.
	 */
	private void showFragment(UFragment f, boolean addBackStack) {
		if (mFragmentCache.getFragmentCount() <= 0) {
			FragmentTransaction t = mFM.beginTransaction();
			t.add(R.id.fragment_content, f);
			t.commit();
		} else {
			if (addBackStack == false) {
				mFM.popBackStack();
			}

			FragmentTransaction t = mFM.beginTransaction();

			t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			t.replace(R.id.fragment_content, f, f.getClass().getName());
			t.addToBackStack(f.getClass().getName());
			t.commit();
		}
	}
}
