package com.welretor.fragment;

import android.support.v4.app.Fragment;

/**
 * Common base for the app's fragments; Q() only delegates to super.
 */
public class BaseFragment extends Fragment {

    @Override
    public void Q() {
        super.Q();

    }
}
