/*
 * Shows a gift list and opens PanicBuyActivity when the first row is tapped; the back icon
 * finishes the screen. initView sets the layout and wires the back and row listeners, then
 * initData fills the adapter with locally built GiftBean entries, with no network call. The loop
 * in initData yields exactly one entry, so row 0 is the only row and the only one that navigates.
 */
package com.dorderex.communicate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.adapter.HotGiftAdapter;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.domain.GiftBean;

import java.util.ArrayList;
import java.util.List;

public class HotGiftActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_back;
    private ListView lv_gift_list;
    private List<GiftBean> giftlist;
    private HotGiftAdapter giftAdapter;
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.hot_gift_list);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		lv_gift_list = (ListView) findViewById(R.id.lv_gift_list);
		iv_back.setOnClickListener(this);
		lv_gift_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only position 0 navigates; taps on any other position do nothing.
				if (0 == position) {
					Intent intent = new Intent();
					intent.setClass(mContext, PanicBuyActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void initData() {
		giftlist = new ArrayList<GiftBean>();
		// The loop runs once and creates a single bean, of which only des is set before it goes to
		// HotGiftAdapter.
		for (int i = 0; i < 1; i++) {
			GiftBean bean = new GiftBean();
			bean.des = "天天好礼一元抽";
			giftlist.add(bean);
		}
		giftAdapter = new HotGiftAdapter(mContext, giftlist);
		lv_gift_list.setAdapter(giftAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

}
