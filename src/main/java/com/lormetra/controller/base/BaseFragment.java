/*
 * Base fragment that keeps its host activity typed as BaseActivity.
 */
package com.lormetra.controller.base;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * 所有 Tab 页的基类：在 onAttach 中保存所属的 BaseActivity，onCreateView 之前即可使用。
 */
public class BaseFragment extends Fragment {

    protected BaseActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a BaseActivity fails this cast; before attach the field stays null.
        activity = (BaseActivity) context;
    }
}
