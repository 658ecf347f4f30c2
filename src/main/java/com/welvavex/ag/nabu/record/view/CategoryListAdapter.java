/*
 * Supplies an ExpandableListView with grouped record fields: each group is a ViewItem header, and
 * its children are the FieldView entries stored in a map under that same ViewItem. The groups list
 * and the childrenByGroup map are read by every count, lookup and view method, and setData
 * replaces both together before the list refreshes. Group header rows are inflated once and then
 * reused through a GroupViewHolder kept as the view tag. Each child row is built fresh by
 * RecordFieldViewFactory and padded with a margin read from resources.
 */
package com.welvavex.ag.nabu.record.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.view.GeneralFontTextView;
import com.welvavex.mobile.view.TypefaceLoader;

import java.util.List;
import java.util.Map;

public class CategoryListAdapter extends BaseExpandableListAdapter {

    private static final String TAG = CategoryListAdapter.class.getSimpleName();

    private List<ViewItem> groups;
    /**
     * Children are found by the group objects in the groups list, so a group with no entry in this
     * map shows no children in getChildrenCount.
     */
    private Map<ViewItem, List<FieldView>> childrenByGroup;
    private transient LayoutInflater inflater = null;

    private NabuBaseActivity activity = null;

    /**
     * Pixel size of input_field_margin, read once in the constructor and truncated to int;
     * getChildView uses it as row padding.
     */
    private int margin;

    public CategoryListAdapter(NabuBaseActivity activity,
                               Map<ViewItem, List<FieldView>> childrenByGroup, List<ViewItem> groups) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.groups = groups;
        this.childrenByGroup = childrenByGroup;
        margin =
                (int) activity.getResources().getDimension(
                        R.dimen.input_field_margin);
    }

    /**
     * Both collections are replaced in one call so counts and lookups never mix old groups with
     * new children; notifyDataSetChanged makes the list re-query counts and rebuild visible rows.
     */
    public void setData(Map<ViewItem, List<FieldView>> childrenByGroup, List<ViewItem> groups) {
        this.groups = groups;
        this.childrenByGroup = childrenByGroup;
        notifyDataSetChanged();
    }

    @Override
	public int getGroupCount() {
    	if(groups != null)
    		return groups.size();
    	return 0;
    }

    @Override
	public Object getGroup(int groupPosition) {
        if (isValidIndex(groupPosition, groups)) {
            return groups.get(groupPosition);
        }
        return null;
    }

    @Override
	public long getGroupId(int groupPosition) {
        // The group id is the item's key. It is 0 for an out-of-range position, a null list or a
        // null group.
        if (isValidIndex(groupPosition, groups) && groups.get(groupPosition) != null) {
            return groups.get(groupPosition).getKey();
        }
        return 0;
    }

    public boolean isValidIndex(int index, List<ViewItem> collection) {
        return ((index >= 0) && (collection != null) && (index < collection.size()));
    }

    @Override
	public int getChildrenCount(int groupPosition) {
    	// Returns 0 when either collection is null, the position is past the end of groups, the
    	// group is null, or the map has no list for it.
    	if(childrenByGroup != null && groups != null && groups.size() > groupPosition){
			ViewItem group = groups.get(groupPosition);
			if(group == null)
				return 0;
			List<FieldView> childViews = childrenByGroup.get(group);
			if(childViews == null){
				return 0;
			}
			else {
				return childViews.size();
			}
    	}
    	return 0;
    }

    @Override
	public Object getChild(int groupPosition, int childPosition) {

        // Returns null when either collection is null or the position lies past the end of the
        // group list or the child list.
        if (childrenByGroup != null &&
                groups != null &&
                groups.size() > groupPosition &&
                childrenByGroup.get(groups.get(groupPosition)).size() > childPosition) {
            return childrenByGroup.get(groups.get(groupPosition)).get(childPosition);
        }
        return null;
    }

    @Override
	public long getChildId(int groupPosition, int childPosition) {
        if (groups != null && childrenByGroup != null) {
            ViewItem group = groups.get(groupPosition);
            return childrenByGroup.get(group).get(childPosition).getId();
        }
        return -1;
    }

    @Override
	public boolean hasStableIds() {
        // Ids are reported as unstable, so the list does not use getGroupId or getChildId to match
        // rows across data changes.
        return false;
    }

    @Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewItem group = (ViewItem) getGroup(groupPosition);

        // A header is inflated only when no recycled view is passed in; its subviews are looked up
        // once and cached in a holder set as the view tag, which the else branch reads back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.category_list_header_item, parent, false);
            GroupViewHolder holder = new GroupViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.header_item);
            holder.indicatorView = (TextView) convertView.findViewById(R.id.img_indicator);
            holder.iconView = (GeneralFontTextView) convertView.findViewById(R.id.header_icon);
            holder.iconView.setText(group != null ? activity.localize(group.getTag()) : "");
            convertView.setTag(holder);

            bindGroupHeader(holder, group, isExpanded, convertView);

        } else {
            GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
            // The icon text is set again on reuse because a recycled header may last have shown
            // another group.
            holder.iconView.setText(group != null ? activity.localize(group.getTag()) : "");
            bindGroupHeader(holder, group, isExpanded, convertView);
        }

        return convertView;

    }

    /**
     * Nothing is changed for a null group, so a recycled header keeps the title and indicator of
     * its previous group.
     */
    private void bindGroupHeader(GroupViewHolder holder, ViewItem group, boolean isExpanded, View view) {
        if (holder != null && group != null) {
            String groupLabel = activity.localize(group.getLabel());
            // Falls back to the No_Name string when localize returns null for the label.
            holder.titleView.setText((groupLabel !=null ) ? groupLabel : activity.getString(R.string.No_Name));
            holder.indicatorView.setBackgroundDrawable(null);
            // The expand/collapse indicator is drawn with an icon font
            Typeface iconTypeFace = TypefaceLoader.loadTypeface(WelvavexBaseApplication.iconFont,
                    activity);
            holder.indicatorView
                    .setTypeface(iconTypeFace);
            // Only groups with a positive order get a chevron: with order 2, an expanded group
            // shows fa_chevron_up and a collapsed one fa_chevron_down; with order 0 or below the
            // indicator is cleared.
            if (group.getOrder() > 0) {
                if (isExpanded) {
                    holder.indicatorView
                            .setText(activity.getResources().getString(
                                    R.string.fa_chevron_up));
                } else {
                    holder.indicatorView
                            .setText(activity.getResources().getString(
                                    R.string.fa_chevron_down));
                }

            } else {
                holder.indicatorView.setText("");
            }

        }
    }

    @Override
	public View getChildView(int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
        if (groups != null && childrenByGroup != null && groups.size() >= groupPosition) {
            ViewItem group = groups.get(groupPosition);

            if (group == null) {
                return null;
            }
            List<FieldView> children = childrenByGroup.get(group);
            // A missing child list or a position past its end yields no row.
            if ((children == null) || (childPosition >= children.size())) {
                return null;
            }

            FieldView fieldView = children.get(childPosition);
            if (fieldView == null) {
                return null;
            }

            // Child rows are never recycled: convertView is ignored and the factory, which also
            // receives this adapter, builds a new view on each call.
            RecordFieldViewFactory factory = new RecordFieldViewFactory(activity, this, fieldView);
            View view = factory.createView(parent);
            if(view != null){
                // With a margin of 16 a row gets padding left 16, top 16, right 0, and bottom 16
                // only when it is the group's last child, which leaves a gap below each group.
                view.setPadding(margin, margin, 0, isLastChild ? margin : 0);
            }
            return view;
        }
        return null;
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
	public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches one header's subviews; its private fields can still be read by the enclosing adapter.
     */
    public static class GroupViewHolder {
        private TextView titleView = null;
        private TextView indicatorView = null;
        private GeneralFontTextView iconView = null;
    }

}
