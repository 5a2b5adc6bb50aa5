/*
 * An expandable list adapter whose group headings come from the subclass through getGroupTitle,
 * while row content, ids and view recycling are shared here. Group views show the heading and an
 * expanded or collapsed indicator; child views show the class name.
 */
package com.dorderex.communicate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.domain.classes.ClassInfoData;

import java.util.List;

/**
 * Classes grouped under a heading (the school year or the grade). Group i owns child list i, so
 * both lists must be index-aligned, as the screens build them.
 */
public abstract class ClassSortExpandableListAdapter<T> extends BaseExpandableListAdapter {

	private Context context;
	private List<T> fatherList;
	private List<List<ClassInfoData.ClassInfo>> childList;

	public ClassSortExpandableListAdapter(Context context, List<T> fatherList,
			List<List<ClassInfoData.ClassInfo>> childList) {
		this.context = context;
		this.fatherList = fatherList;
		this.childList = childList;
	}

	/**
	 * The heading text of a group.
	 */
	protected abstract String getGroupTitle(T father);

	@Override
	public int getGroupCount() {
		return fatherList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Unlike getGroup there is no bounds check here, so a group index without a matching child
		// list throws.
		return childList.get(groupPosition).size();
	}

	/**
	 * Null for a position outside the groups; the pinned-header code tests for null.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		// For example, with three groups, positions -1 and 3 both give null.
		if (groupPosition < 0 || groupPosition >= fatherList.size()) {
			return null;
		}
		return fatherList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, and hasStableIds returning false tells the list they may point
		// at different data after a change.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder groupHolder;
		// A new row is inflated only when there is no view to recycle; a recycled one carries its
		// holder in the tag.
		if (convertView == null) {
			groupHolder = new GroupViewHolder();
			// Inflated without a parent, so the layout's root parameters are not applied and the
			// list supplies its own.
			convertView = LayoutInflater.from(context).inflate(R.layout.classes_manager_fragment_father_layout, null);
			groupHolder.group = (TextView) convertView.findViewById(R.id.group);
			groupHolder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupViewHolder) convertView.getTag();
		}
		groupHolder.group.setText(getGroupTitle(fatherList.get(groupPosition)));
		// The indicator is set on every bind because a recycled header may still show the other
		// state.
		if (isExpanded) {
			groupHolder.image.setImageResource(R.drawable.skin_indicator_expanded);
		} else {
			groupHolder.image.setImageResource(R.drawable.skin_indicator_unexpanded);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildViewHolder childHolder;
		if (convertView == null) {
			childHolder = new ChildViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.class_sort_child_item, null);
			childHolder.tv_className = (TextView) convertView.findViewById(R.id.tv_className);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}
		// Child rows reuse their holder the same way; only cName is shown.
		childHolder.tv_className.setText(childList.get(groupPosition).get(childPosition).cName);
		return convertView;
	}

	/**
	 * Children must be selectable, or the screens' child-click listeners never fire.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupViewHolder {
		TextView group;
		ImageView image;
	}

	class ChildViewHolder {
		TextView tv_className;
	}
}
