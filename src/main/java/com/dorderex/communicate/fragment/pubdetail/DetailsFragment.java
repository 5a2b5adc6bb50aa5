/*
 * Shows one MissingInfo record, which is read from the hosting activity's intent under the key
 * "missingInfo", as plain text. initView inflates the layout and keeps its seven text views in
 * fields. initData fills those views, so it must run after initView.
 */
package com.dorderex.communicate.fragment.pubdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseFragment;
import com.dorderex.communicate.domain.MissingInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class DetailsFragment extends BaseFragment {

	private TextView tv_missName;
	private TextView tv_age;
	private TextView tv_sex;
	private TextView tv_missDate;
	private TextView tv_missAddr;
	private TextView tv_phone;
	private TextView tv_des;
	/**
	 * Holds the sex label chosen in initData, which then writes it into tv_sex.
	 */
	private String ship;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.details_fragment, null);
		tv_missName = (TextView) view.findViewById(R.id.tv_missName);
		tv_age = (TextView) view.findViewById(R.id.tv_age);
		tv_sex = (TextView) view.findViewById(R.id.tv_sex);
		tv_missDate = (TextView) view.findViewById(R.id.tv_missDate);
		tv_missAddr = (TextView) view.findViewById(R.id.tv_missAddr);
		tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		tv_des = (TextView) view.findViewById(R.id.tv_des);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {

		MissingInfo missingInfo = (MissingInfo) getActivity().getIntent()
				.getSerializableExtra("missingInfo");
		// The number gets a unit suffix, so an age of 8 is displayed as "8岁".
		String age = String.valueOf(missingInfo.age)+"岁";
		String userName =  missingInfo.userName;
		String descrip = missingInfo.description;
		String contactPhone = missingInfo.contactPhone;
		int sex = missingInfo.sex;
		// Only a sex code of 0 selects the first label; every other value, including codes outside
		// 0 and 1, gets the second.
		if (sex == 0) {
			ship = "男孩";
		} else {
			ship = "女孩";
		}

		String location =  missingInfo.missLocation;

		// missDate is taken as epoch milliseconds and formatted in the device's default time zone
		// as year, month and day with Chinese unit characters, e.g. a timestamp on 7 March 2015
		// becomes "2015年03月07日".
		Date date = new Date(missingInfo.missDate);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(date);
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		String dateText = format.format(gc.getTime());

		tv_missName.setText(userName);
		tv_age.setText(age);
		tv_sex.setText(ship);
		tv_missDate.setText(dateText);
		tv_missAddr.setText(location);
		tv_des.setText(descrip);
		tv_phone.setText(contactPhone);

	}
}
