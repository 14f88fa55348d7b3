/*
 * A placeholder tab that inflates the hall layout and binds nothing to it, so no list items or
 * requests.
 */
package com.belvalor.xiangla.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalor.xiangla.activity.R;

/**
 * 敬请期待
 */
public class MagicCardFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the hall layout rather than a layout of its own.
		return inflater.inflate(R.layout.hall_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

	}
}
