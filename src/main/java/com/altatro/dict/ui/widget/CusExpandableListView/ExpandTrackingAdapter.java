package com.altatro.dict.ui.widget.CusExpandableListView;

import android.annotation.TargetApi;
import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.altatro.tiku.R;

/**
 * An additional layer around ExpandableListAdapters that keeps track of the
 * expanded groups, and restores group views whose visibility was changed.
 * 
 */
public class ExpandTrackingAdapter extends BaseExpandableListAdapter {
    /**
     * Every adapter call except the group expand and collapse callbacks goes straight to this
     * adapter; this class adds only the expansion tracking and the visibility reset in
     * getGroupView.
     */
    private final BaseExpandableListAdapter delegate;
    /**
     * Expansion state is keyed by group position, not by group id. getGroupView and the expand and
     * collapse callbacks fill it, and nothing here clears it.
     */
    private final SparseBooleanArray expandedGroups = new SparseBooleanArray();

    /**
     * Wraps another adapter and tracks its expanded groups.
     * 
     * @param delegate
     *            The adapter instance to wrap.
     */
    public ExpandTrackingAdapter(BaseExpandableListAdapter delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns the wrapped adapter in case the actual method needs to be
     * invoked.
     * <p>
     * Use {@link #isGroupExpanded(int)} to see if a certain group is collapsed
     * or not.
     * 
     * @return The wrapped adapter instance that is being delegated to.
     */
    public BaseExpandableListAdapter getDelegate() {
        return delegate;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return delegate.areAllItemsEnabled();
    }

    /**
     * Tracking method to find out if the given group is expanded or not.
     * 
     * @param groupPosition
     *            The position of the group in the adapter.
     * @return True if expanded, false if collapsed.
     */
    public boolean isGroupExpanded(int groupPosition) {
        // A position that was never drawn, expanded or collapsed reads as collapsed.
        return expandedGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return delegate.getChild(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return delegate.getChildId(groupPosition, childPosition);
    }

    @Override
    @TargetApi(8)
    public int getChildType(int groupPosition, int childPosition) {
        return delegate.getChildType(groupPosition, childPosition);
    }

    @Override
    @TargetApi(8)
    public int getChildTypeCount() {
        return delegate.getChildTypeCount();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        return delegate.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return delegate.getChildrenCount(groupPosition);
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return delegate.getCombinedChildId(groupId, childId);
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return delegate.getCombinedGroupId(groupId);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return delegate.getGroup(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return delegate.getGroupCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return delegate.getGroupId(groupPosition);
    }

    @Override
    @TargetApi(8)
    public int getGroupType(int groupPosition) {
        return delegate.getGroupType(groupPosition);
    }

    @Override
    @TargetApi(8)
    public int getGroupTypeCount() {
        return delegate.getGroupTypeCount();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView != null) {
            // Only a Boolean true under this tag makes the view visible again; any other value
            // leaves its visibility as it is.
            Object changedVisibility = convertView.getTag(R.id.fgelv_tag_changed_visibility);
            if (changedVisibility instanceof Boolean && (Boolean) changedVisibility) {
                // Visibility was changed earlier; make the recycled view visible again
                convertView.setVisibility(View.VISIBLE);
            }
            // clear the changed-visibility marker on the recycled view
            convertView.setTag(R.id.fgelv_tag_changed_visibility, null);
        }
        // This is refreshed every time the group is drawn, so the tracked state follows what the
        // list passes in even when no expand or collapse callback ran.
        expandedGroups.put(groupPosition, isExpanded);
        // The reset runs before delegating, so a delegate that hides the view or sets the tag
        // again is not overridden.
        return delegate.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public boolean hasStableIds() {
        return delegate.hasStableIds();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return delegate.isChildSelectable(groupPosition, childPosition);
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public void notifyDataSetChanged() {
        // Observers are registered on the delegate, so notifications must go through it to reach
        // them. The tracked expansion state is not cleared here.
        delegate.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        delegate.notifyDataSetInvalidated();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // The tracked state is updated before the delegate is told, so a delegate callback that
        // queries isGroupExpanded already sees the new state.
        expandedGroups.put(groupPosition, false);
        delegate.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        expandedGroups.put(groupPosition, true);
        delegate.onGroupExpanded(groupPosition);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Forwarded so the list view listens to the delegate's changes directly.
        delegate.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        delegate.unregisterDataSetObserver(observer);
    }
}
