// Replacement of base-adapter-helper's multi-type support, written from its callers: chooses a row layout per item.
package com.joanzapata.android;

/**
 * Tells a {@link QuickAdapter} how many row kinds there are, and the layout and kind of each item.
 */
public interface MultiItemTypeSupport<T> {

    int getLayoutId(int position, T t);

    int getViewTypeCount();

    int getItemViewType(int position, T t);
}
