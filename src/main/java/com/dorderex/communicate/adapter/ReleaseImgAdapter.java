package com.dorderex.communicate.adapter;

import android.content.Context;

import com.dorderex.communicate.domain.AttachmentInfo;

import java.util.List;

/**
 * The pictures attached so far to a homework being written, one per row.
 */
public class ReleaseImgAdapter extends MyImgAdapter {

	public ReleaseImgAdapter(Context context, List<AttachmentInfo> list) {
		super(list, context);
	}

	public void setList(List<AttachmentInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}
