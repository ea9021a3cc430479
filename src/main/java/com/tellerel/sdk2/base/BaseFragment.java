/*
 * Empty subclass of the AndroidX Fragment that adds nothing of its own.
 */
package com.tellerel.sdk2.base;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
