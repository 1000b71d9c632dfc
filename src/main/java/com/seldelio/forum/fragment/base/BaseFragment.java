/*
 * Abstract base for the app's fragments. onCreateView uses the subclass's ready-made view from
 * getFragmentView when it has one, and otherwise inflates the layout id from getFragmentViewById.
 */
package com.seldelio.forum.fragment.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * fragment 的基类
 */

public abstract class BaseFragment extends Fragment {
    /**
     * Request-type codes that subclasses return from getHttpRequestType and switch on to pick the
     * HTTP verb.
     */
    public final int HttpByPost = 1;
    public final int HttpByGet = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout gets no parent, so layout params in its root are not applied from a
        // container.
        return getFragmentView() == null ? LayoutInflater.from(getContext()).inflate(getFragmentViewById(), null) : getFragmentView();
    }

    public View getFragmentView() {
        return null;
    }

    public int getFragmentViewById() {
        return 0;
    }

}
