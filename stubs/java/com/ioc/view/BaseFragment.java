// Replacement of the com.ioc.view base fragment, written from its callers: a support-v4 Fragment whose views come from a BaseLayoutInflater that binds @Bind fields with ButterKnife.
package com.ioc.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * Base of the app's fragments. Subclasses build their view in
 * {@link #onCreateView(BaseLayoutInflater, ViewGroup, Bundle)}; the inflater given there binds
 * the fragment's @Bind fields and click handlers to each view it inflates. The activity may pass
 * key presses on through {@link #onKeyDown}.
 */
public class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onCreateView(new BaseLayoutInflater(inflater), container, savedInstanceState);
	}

	/** Builds the fragment's view; none by default. */
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	/** A key press passed on by the activity; true when handled. Not handled by default. */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/** Inflates layouts and binds the fragment's fields to the result before returning it. */
	public class BaseLayoutInflater {

		private final LayoutInflater inflater;

		public BaseLayoutInflater(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		public View inflate(int resource, ViewGroup root) {
			return bind(inflater.inflate(resource, root));
		}

		public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
			return bind(inflater.inflate(resource, root, attachToRoot));
		}

		private View bind(View view) {
			ButterKnife.bind(BaseFragment.this, view);
			return view;
		}
	}
}
