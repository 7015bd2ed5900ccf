package cn.com.belterix.clover.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.belterix.clover.widget.AndroidTreeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node of the tree shown by AndroidTreeView: a value (a ContactGroup, a User, ...), its children,
 * its selected and expanded state, and the holder that builds its row.
 */
public class TreeNode {

	private final Object mValue;
	private final List<TreeNode> children = new ArrayList<TreeNode>();
	private TreeNode mParent;
	private BaseNodeViewHolder<?> mViewHolder;
	private boolean mSelected;
	private boolean mExpanded;

	/** The invisible top node; its children are the first level rows. */
	public static TreeNode root() {
		TreeNode root = new TreeNode(null);
		root.mExpanded = true;
		return root;
	}

	public TreeNode(Object value) {
		this.mValue = value;
	}

	public TreeNode addChild(TreeNode child) {
		child.mParent = this;
		children.add(child);
		return this;
	}

	public List<TreeNode> getChildren() {
		return Collections.unmodifiableList(children);
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	public TreeNode getParent() {
		return mParent;
	}

	public Object getValue() {
		return mValue;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selected) {
		this.mSelected = selected;
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	public TreeNode setExpanded(boolean expanded) {
		this.mExpanded = expanded;
		return this;
	}

	public TreeNode setViewHolder(BaseNodeViewHolder<?> viewHolder) {
		this.mViewHolder = viewHolder;
		if (viewHolder != null) {
			viewHolder.mNode = this;
		}
		return this;
	}

	public BaseNodeViewHolder<?> getViewHolder() {
		return mViewHolder;
	}

	/** Told when a row is tapped, with the node and its value. */
	public interface TreeNodeClickListener {
		void onClick(TreeNode node, Object value);
	}

	/**
	 * Builds and keeps the row of one node. getView() gives the row (made by createNodeView) with,
	 * below it, the container of the children's rows. toggle(boolean) sets the row's selection:
	 * a holder whose row has a check box ticks it there (and keeps the node's and value's marks in
	 * step); updateTitle(boolean) refreshes a row's title, e.g. a group's "checked/total".
	 */
	public static abstract class BaseNodeViewHolder<E> {
		protected final Context context;
		protected TreeNode mNode;
		protected AndroidTreeView tView;
		protected int containerStyle;
		private View mView;
		private View mNodeView;
		private ViewGroup mNodeItems;

		public BaseNodeViewHolder(Context context) {
			this.context = context;
		}

		/** Makes the row of the node; called once, on the first getView(). */
		public abstract View createNodeView(TreeNode node, E value);

		@SuppressWarnings("unchecked")
		public View getView() {
			if (mView != null) {
				return mView;
			}
			LinearLayout wrapper = new LinearLayout(context);
			wrapper.setOrientation(LinearLayout.VERTICAL);
			mNodeView = createNodeView(mNode, (E) mNode.getValue());
			wrapper.addView(mNodeView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			LinearLayout items = new LinearLayout(context, null, 0, containerStyle);
			items.setOrientation(LinearLayout.VERTICAL);
			items.setVisibility(View.GONE);
			wrapper.addView(items, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mNodeItems = items;
			mView = wrapper;
			return mView;
		}

		/** The row itself, without the children's container (null before getView()). */
		public View getNodeView() {
			return mNodeView;
		}

		/** The container that holds the rows of the children. */
		public ViewGroup getNodeItemsView() {
			getView();
			return mNodeItems;
		}

		public boolean isInitialized() {
			return mView != null;
		}

		public void setTreeView(AndroidTreeView treeView) {
			this.tView = treeView;
		}

		public AndroidTreeView getTreeView() {
			return tView;
		}

		public void setContainerStyle(int style) {
			this.containerStyle = style;
		}

		/** Selects or unselects the row; rows with a check box override this to tick it. */
		public void toggle(boolean active) {
			mNode.setSelected(active);
		}

		/** Called when the row is built and when the tree enters or leaves selection mode. */
		public void toggleSelectionMode(boolean selectionModeEnabled) {
		}

		/** Refreshes the row's title; rows whose title shows counts override this. */
		public void updateTitle(boolean refresh) {
		}
	}
}
