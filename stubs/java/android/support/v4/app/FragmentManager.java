// Replacement of support-v4 r7's FragmentManager (the newest served support-v4), written from the
// r7 class's signatures, with the getFragments() that the app calls and r7 lacks.
package android.support.v4.app;

import android.os.Bundle;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public abstract class FragmentManager {
	public static final int POP_BACK_STACK_INCLUSIVE = 1 << 0;

	public interface BackStackEntry {
		int getId();

		String getName();

		int getBreadCrumbTitleRes();

		int getBreadCrumbShortTitleRes();

		CharSequence getBreadCrumbTitle();

		CharSequence getBreadCrumbShortTitle();
	}

	public interface OnBackStackChangedListener {
		void onBackStackChanged();
	}

	public abstract FragmentTransaction beginTransaction();

	public abstract boolean executePendingTransactions();

	public abstract Fragment findFragmentById(int id);

	public abstract Fragment findFragmentByTag(String tag);

	public abstract void popBackStack();

	public abstract boolean popBackStackImmediate();

	public abstract void popBackStack(String name, int flags);

	public abstract boolean popBackStackImmediate(String name, int flags);

	public abstract void popBackStack(int id, int flags);

	public abstract boolean popBackStackImmediate(int id, int flags);

	public abstract int getBackStackEntryCount();

	public abstract BackStackEntry getBackStackEntryAt(int index);

	public abstract void addOnBackStackChangedListener(OnBackStackChangedListener listener);

	public abstract void removeOnBackStackChangedListener(OnBackStackChangedListener listener);

	public abstract void putFragment(Bundle bundle, String key, Fragment fragment);

	public abstract Fragment getFragment(Bundle bundle, String key);

	public abstract Fragment.SavedState saveFragmentInstanceState(Fragment f);

	public abstract void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);

	/** A copy of the fragments this manager holds (null slots included, as removed ones leave). */
	public List<Fragment> getFragments() {
		List<Fragment> active = ((FragmentManagerImpl) this).mActive;
		return active == null ? new ArrayList<Fragment>() : new ArrayList<Fragment>(active);
	}
}
