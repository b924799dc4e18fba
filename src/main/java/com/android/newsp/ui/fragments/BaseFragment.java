package com.android.newsp.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * Base of the fragments that HomeActivity swaps in as its content.
 */
public class BaseFragment extends Fragment {
}
