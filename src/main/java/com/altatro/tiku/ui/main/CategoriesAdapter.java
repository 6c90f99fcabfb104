/*
 * Feeds an expandable list with two levels of categories. Each group is one element of the
 * categories array, and its children are that element's sub_categories. Group rows show a title
 * and a type icon chosen from the group id. Child rows show a title and either progress from
 * ExamPrefs or a collected count, depending on the showCollected flag. All icons are tinted once
 * in the constructor and shared by every row. Rows keep view holders in their tags, and background
 * and divider handling lets a collapsed group, or the last child of an expanded group, carry the
 * category_bkg background.
 */
package com.altatro.tiku.ui.main;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altatro.tiku.R;
import com.altatro.tiku.model.CategoriesModel;
import com.altatro.tiku.util.ExamPrefs;

public class CategoriesAdapter extends BaseExpandableListAdapter {

    /**
     * Top-level categories, kept by reference. May be null, in which case getGroupCount reports
     * zero.
     */
    private CategoriesModel[] categories;
    private Activity activity;
    /**
     * Each icon is one Drawable instance set on every matching group row, so tinting it once here
     * covers them all.
     */
    private Drawable listenIcon, readIcon, grammarIcon, wordIcon, foldIcon;
    private int accentColor;

    public CategoriesAdapter(CategoriesModel[] cats, Activity act) {
        categories = cats;
        activity = act;
        // Resolved first because every icon is tinted with it using SRC_IN, which keeps each
        // icon's shape but replaces its colours.
        accentColor = activity.getResources().getColor(R.color.app_color);
        readIcon = activity.getResources().getDrawable(R.drawable.icon_read);
        readIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        listenIcon = activity.getResources().getDrawable(R.drawable.icon_listen);
        listenIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        grammarIcon = activity.getResources().getDrawable(R.drawable.icon_grammar);
        grammarIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        wordIcon = activity.getResources().getDrawable(R.drawable.icon_word);
        wordIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        foldIcon = activity.getResources().getDrawable(R.drawable.icon_fold);
        foldIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // Returns the child's id string rather than the model; sub_categories must be non-null for
        // any child position the list asks about.
        return categories[groupPosition].sub_categories[childPosition].id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public String getGroup(int groupPosition) {
        return categories[groupPosition].id;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Chooses what child subtitles show; the setter refreshes the list only when the value
     * actually changes.
     */
    private boolean showCollected = false;

    public void setShowCollected(boolean showCol) {
        if (showCollected != showCol) {
            showCollected = showCol;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Inflate and bind a holder only for a new row; recycled rows reuse the holder stored in
        // their tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.categoriesfragment_subitems, parent, false);
            ChildViewHolder holder = new ChildViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.simulations_title);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.simulations_sub_title);
            holder.holder = convertView.findViewById(R.id.holder);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        }
        ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
        CategoriesModel chiModel = categories[groupPosition].sub_categories[childPosition];
        holder.titleView.setText(chiModel.title);
        // The progress text is also stored on the model; for example, if ExamPrefs reports 12 for
        // a category with count 40, the text is the category_progress prefix followed by "12/40".
        chiModel.progressInfo = activity.getString(R.string.category_progress) +
                ExamPrefs.getCategoryProgress(chiModel.id) + "/" + chiModel.count;
        holder.titleView.setText(chiModel.title);
        // Both branches make the subtitle visible and differ only in text; in collected mode,
        // count is the format argument of collected_num.
        if (!showCollected) {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(chiModel.progressInfo);
        } else {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(activity.getString(R.string.collected_num, chiModel.count));
        }
        // The last child takes the card background and hides its divider; other children clear the
        // background, because convertView may be a recycled row that was last before.
        if (isLastChild) {
            childBackground = activity.getResources().getDrawable(R.drawable.category_bkg);
            holder.holder.setBackgroundDrawable(childBackground);
            holder.line.setVisibility(View.INVISIBLE);
        } else {
            holder.holder.setBackgroundDrawable(null);

            holder.line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        CategoriesModel[] childs = categories[groupPosition].sub_categories;
        // A category whose sub_categories is null is treated as having no children.
        if (childs == null) return 0;
        return childs.length;
    }

    @Override
    public int getGroupCount() {
        if (categories == null) return 0;
        return categories.length;
    }


    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.categoriesfragment_parentitems, parent, false);
            GroupViewHolder holder = new GroupViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.simulations_title);
            holder.holder = convertView.findViewById(R.id.holder);
            holder.line = convertView.findViewById(R.id.line);
            holder.indicator = convertView.findViewById(R.id.indicator);
            // Indicator setup runs only when a row is inflated, so every group row shows the same
            // rotated fold icon whether expanded or not.
            holder.indicator.setBackgroundDrawable(foldIcon);
            holder.indicator.setRotation(180f);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.type_icon);
            convertView.setTag(holder);
        }
        GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
        holder.titleView.setText(categories[groupPosition].title);
        // The checks run in order and a later match overrides an earlier one, so an id containing
        // both "read" and "word" gets the word icon; an id matching none leaves typeIcon as it
        // was.
        if (categories[groupPosition].id.contains("listen")) holder.typeIcon.setBackgroundDrawable(listenIcon);
        if (categories[groupPosition].id.contains("read")) holder.typeIcon.setBackgroundDrawable(readIcon);
        if (categories[groupPosition].id.contains("grammar")) holder.typeIcon.setBackgroundDrawable(grammarIcon);
        if (categories[groupPosition].id.contains("word")) holder.typeIcon.setBackgroundDrawable(wordIcon);
        // An expanded group drops its background and shows the line so it joins its children. A
        // collapsed group gets a freshly loaded, mutated category_bkg, so its drawable state is
        // not shared with other rows using the same resource.
        if (isExpanded) {
            holder.holder.setBackgroundDrawable(null);
            holder.line.setVisibility(View.VISIBLE);
        } else {
            groupBackground = activity.getResources().getDrawable(R.drawable.category_bkg);
            holder.holder.setBackgroundDrawable(groupBackground.mutate());
            holder.line.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Hold the last background loaded for a group or child row; both are reloaded on each bind
     * that needs them.
     */
    private Drawable groupBackground, childBackground;

    protected class GroupViewHolder {
        TextView titleView;
        View holder;
        View line;
        View indicator;
        ImageView typeIcon;
    }

    protected class ChildViewHolder {
        TextView titleView, subtitleView;
        View holder;
        View line;
    }

    private int getFixedHeight(int groupPosition) {
        return 100;
    }

}
