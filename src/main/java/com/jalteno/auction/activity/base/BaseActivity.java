/*
 * Hosts fragments in an activity whose layout holds a toolbar and a content container. A caller
 * passes a fragment class to gotoFragment, which has the inner FragmentCache build it by
 * reflection, attaches the arguments, and hands it to showFragment. showFragment adds the fragment
 * as the first one or replaces the current one on the back stack, depending on the cache's
 * counter. This class only reads that counter, which moves only through incFragmentCount and
 * decFragmentCount. onCreate must run before any navigation because it obtains the fragment
 * manager.
 */
package com.jalteno.auction.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.jalteno.auction.R;
import com.jalteno.auction.fragment.BaseFragment;
import com.jalteno.auction.utils.LogUtil;

public abstract class BaseActivity extends TActivity {
    public class FragmentCache {

        private int mFragmentCount = 0;

        /**
         * Each call creates a new instance through the class's no-argument constructor, so nothing
         * is reused between calls. An instantiation or access failure prints the stack trace and
         * returns null. A class that is not a BaseFragment throws ClassCastException, because that
         * exception is not caught.
         */
        public BaseFragment getFragment(Class<?> clazz) {
            BaseFragment fragment = null;

            try {
                fragment = (BaseFragment) clazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            return fragment;
        }

        public void incFragmentCount() {
            mFragmentCount++;
        }

        public void decFragmentCount() {
            mFragmentCount--;
        }

        public int getFragmentCount() {
            return mFragmentCount;
        }
    }

    private FragmentManager mFM;

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public FragmentCache mFragmentCache = new FragmentCache();
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // USE TOOLBAR
        setContentView(R.layout.activity_base);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        mFM = getSupportFragmentManager();
    }

    public BaseFragment gotoFragment(Class fragmentClazz, Bundle args, boolean addBackStack) {
        BaseFragment fragment = mFragmentCache.getFragment(fragmentClazz);

        // Null here means reflective construction failed, for example because there is no
        // accessible no-argument constructor, and it is turned into an unchecked error.
        if(fragment == null) {
            throw new RuntimeException("fragment not found!");
        }

        fragment.setArguments(args);

        showFragment(fragment, addBackStack);

        return fragment;
    }

    protected void showFragment(BaseFragment fragment, boolean addBackStack) {
        // While the counter is 0 the fragment is added directly and not put on the back stack;
        // once it is above 0, every fragment goes through replace and the back stack.
        if (mFragmentCache.getFragmentCount() > 0) {
            // When addBackStack is false, the top back-stack entry is popped before the new
            // transaction, so the new fragment takes the place of the current one instead of
            // stacking on it, yet it is still pushed itself.
            if (!addBackStack) {
                LogUtil.i("jade", "fragments task: "+ mFM.getFragments().toString());
                mFM.popBackStack();
            }

            FragmentTransaction transaction = mFM
                    .beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // The class name is used as both the tag and the back-stack name, so two fragments of
            // the same class share a tag.
            transaction.replace(R.id.fragment_content, fragment, fragment.getClass().getName());
            // 设置可回退
            transaction.addToBackStack(fragment.getClass().getName());
            transaction.commit();

        } else {
            FragmentTransaction transaction = mFM.beginTransaction();
            transaction.add(
                    R.id.fragment_content,
                    fragment);
            transaction.commit();
        }
    }
}
