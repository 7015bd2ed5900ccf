package cn.com.belterix.clover.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.belterix.clover.model.TreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a TreeNode tree in a ScrollView: one row per node, a tap on a row with children expands or
 * collapses it (children's rows are built on the first expand), then the click listener is told.
 * In selection mode getSelectedValues gives the values of the selected nodes.
 */
public class AndroidTreeView {

	protected final Context mContext;
	protected final TreeNode mRoot;
	private TreeNode.TreeNodeClickListener nodeClickListener;
	private boolean useDefaultAnimation;
	private boolean selectionModeEnabled;
	private int containerStyle;
	private ScrollView mView;

	public AndroidTreeView(Context context, TreeNode root) {
		this.mContext = context;
		this.mRoot = root;
	}

	public void setDefaultAnimation(boolean defaultAnimation) {
		this.useDefaultAnimation = defaultAnimation;
	}

	public void setDefaultContainerStyle(int style) {
		this.containerStyle = style;
	}

	public void setDefaultNodeClickListener(TreeNode.TreeNodeClickListener listener) {
		this.nodeClickListener = listener;
	}

	public void setSelectionModeEnabled(boolean selectionModeEnabled) {
		if (this.selectionModeEnabled == selectionModeEnabled) {
			return;
		}
		this.selectionModeEnabled = selectionModeEnabled;
		toggleSelectionMode(mRoot, selectionModeEnabled);
	}

	private void toggleSelectionMode(TreeNode parent, boolean enabled) {
		for (TreeNode n : parent.getChildren()) {
			if (n.getViewHolder() != null && n.getViewHolder().isInitialized()) {
				n.getViewHolder().toggleSelectionMode(enabled);
			}
			toggleSelectionMode(n, enabled);
		}
	}

	/** The tree's view (a ScrollView), built on the first call. */
	public View getView() {
		if (mView == null) {
			mView = new ScrollView(mContext);
			LinearLayout content = new LinearLayout(mContext, null, 0, containerStyle);
			content.setOrientation(LinearLayout.VERTICAL);
			mView.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			for (TreeNode n : mRoot.getChildren()) {
				addNode(content, n);
			}
		}
		return mView;
	}

	private void addNode(ViewGroup container, final TreeNode n) {
		TreeNode.BaseNodeViewHolder<?> holder = holderOf(n);
		View nodeView = holder.getView();
		if (nodeView.getParent() != null) {
			((ViewGroup) nodeView.getParent()).removeView(nodeView);
		}
		container.addView(nodeView);
		holder.toggleSelectionMode(selectionModeEnabled);
		holder.getNodeView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNodeClick(n);
			}
		});
		if (n.isExpanded()) {
			expandNode(n);
		}
	}

	private TreeNode.BaseNodeViewHolder<?> holderOf(TreeNode n) {
		TreeNode.BaseNodeViewHolder<?> holder = n.getViewHolder();
		if (holder == null) {
			holder = new SimpleViewHolder(mContext);
			n.setViewHolder(holder);
		}
		if (holder.getTreeView() == null) {
			holder.setContainerStyle(containerStyle);
			holder.setTreeView(this);
		}
		return holder;
	}

	/** A tap on a node's row: expands or collapses it, then tells the click listener. */
	protected void onNodeClick(TreeNode node) {
		if (!node.isLeaf()) {
			toggleNode(node);
		}
		if (nodeClickListener != null) {
			nodeClickListener.onClick(node, node.getValue());
		}
	}

	public void toggleNode(TreeNode node) {
		if (node.isExpanded()) {
			collapseNode(node);
		} else {
			expandNode(node);
		}
	}

	public void expandNode(TreeNode node) {
		node.setExpanded(true);
		if (node == mRoot) {
			return;
		}
		ViewGroup items = holderOf(node).getNodeItemsView();
		if (items.getChildCount() == 0) {
			for (TreeNode child : node.getChildren()) {
				addNode(items, child);
			}
		}
		items.setVisibility(View.VISIBLE);
		if (useDefaultAnimation) {
			AlphaAnimation fade = new AlphaAnimation(0f, 1f);
			fade.setDuration(200);
			items.startAnimation(fade);
		}
	}

	public void collapseNode(TreeNode node) {
		node.setExpanded(false);
		if (node != mRoot && node.getViewHolder() != null && node.getViewHolder().isInitialized()) {
			node.getViewHolder().getNodeItemsView().setVisibility(View.GONE);
		}
	}

	/**
	 * Expands the nodes named in the state: paths of child indexes joined by ':' (e.g. "0:2" is the
	 * third child of the first row), separated by ';'.
	 */
	public void restoreState(String saveState) {
		if (TextUtils.isEmpty(saveState)) {
			return;
		}
		getView();
		for (String path : saveState.split(";")) {
			TreeNode node = mRoot;
			for (String index : path.split(":")) {
				int i;
				try {
					i = Integer.parseInt(index.trim());
				} catch (NumberFormatException e) {
					node = null;
					break;
				}
				if (i < 0 || i >= node.getChildren().size()) {
					node = null;
					break;
				}
				node = node.getChildren().get(i);
				if (!node.isExpanded()) {
					expandNode(node);
				}
			}
		}
	}

	/** The values of all selected nodes that are of the given type, in tree order. */
	public <E> List<E> getSelectedValues(Class<E> clazz) {
		List<E> result = new ArrayList<E>();
		collectSelected(mRoot, clazz, result);
		return result;
	}

	private <E> void collectSelected(TreeNode parent, Class<E> clazz, List<E> out) {
		for (TreeNode n : parent.getChildren()) {
			if (n.isSelected() && clazz.isInstance(n.getValue())) {
				out.add(clazz.cast(n.getValue()));
			}
			collectSelected(n, clazz, out);
		}
	}

	/** Row of a node that has no holder of its own: its value as text. */
	private static class SimpleViewHolder extends TreeNode.BaseNodeViewHolder<Object> {
		SimpleViewHolder(Context context) {
			super(context);
		}

		@Override
		public View createNodeView(TreeNode node, Object value) {
			TextView tv = new TextView(context);
			tv.setText(String.valueOf(value));
			return tv;
		}
	}
}
