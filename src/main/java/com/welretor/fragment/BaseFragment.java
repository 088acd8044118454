package com.welretor.fragment;

import android.support.v4.app.Fragment;

/**
 * Common base for the app's fragments; onDestroy() only delegates to super.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
