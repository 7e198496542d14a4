package com.tencent.qcloud.tim.uikit.base;

import androidx.fragment.app.Fragment;

/**
 * Common parent of the chat kit's fragments.
 */
public class BaseFragment extends Fragment {
}
