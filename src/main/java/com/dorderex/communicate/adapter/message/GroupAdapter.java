/*
 * Shows a list of GroupClassInfo rows, each with its class name and the name of its chat group.
 * getCount and getView read the adapter's own field, so after setGroupClassInfos they use the new
 * list, while the list given to the ArrayAdapter constructor stays in the superclass.
 */
package com.dorderex.communicate.adapter.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.domain.group.GroupClassInfo;

import java.util.List;

public class GroupAdapter extends ArrayAdapter<GroupClassInfo> {
      
    private LayoutInflater inflater;
    private List<GroupClassInfo> groupClassInfos;
    public GroupAdapter(Context context, int res, List<GroupClassInfo> groupClassInfos) {
        super(context, res, groupClassInfos);
        inflater = LayoutInflater.from(context);
        this.groupClassInfos = groupClassInfos;
    }
    /**
     * Swaps the list and refreshes at once; it must run on the UI thread, since
     * notifyDataSetChanged redraws the list.
     */
    public void setGroupClassInfos(List<GroupClassInfo> groupClassInfos){
    	this.groupClassInfos = groupClassInfos;
    	notifyDataSetChanged();
    }
      
	/**
	 * Reuses a recycled row but looks up both text views on every call; emGroup must be non-null
	 * for each item.
	 */
	@Override   
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_group, null);
        }
          
        ((TextView) convertView.findViewById(R.id.className)).setText(groupClassInfos.get(position).className);
        ((TextView) convertView.findViewById(R.id.name)).setText(groupClassInfos.get(position).emGroup.getGroupName());
          
        return convertView;
    }

	@Override
	public int getCount() {
		return groupClassInfos.size();
	}
      
}
