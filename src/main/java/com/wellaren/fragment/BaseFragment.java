package com.wellaren.fragment;

import android.support.v4.app.Fragment;

/** The app's screens' fragment, on the support library's Fragment. */
public class BaseFragment extends Fragment {
}
