/*
 * Lets the user set one alarm's time and repeat pattern and hands both back to the calling screen
 * as an activity result. The "time1" and "code" extras set the starting time label and repeat
 * mode. A weekly code is unpacked into per-day flags in the "config" preferences. createDialog
 * reads those flags to pre-check its boxes, and bt_yes writes them back. cycle holds the code that
 * will be returned, the open/close image pairs show which mode is on, and bt_send returns only
 * while one of those modes is shown as on.
 */
package com.dorderex.communicate.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.lib.datetimepicker_library.time.RadialPickerLayout;
import com.dorderex.communicate.lib.datetimepicker_library.time.TimePickerDialog;
import com.dorderex.communicate.utils.ToastUtil;

import java.util.Calendar;

public class SetupClockActivity extends BaseActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener{

	/**
	 * Each open/close image pair shows one mode as on or off: open2/close2 for every day,
	 * open3/close3 for weekly. bt_send and the toggles read open2 and open3 to find the current
	 * mode.
	 */
	ImageView iv_back,open2,open3,close2,close3;
	LinearLayout layout,ll_everday,ll_clock3;
	TextView tv_time,tv_week,tv_two,tv_sun,tv_mon,tv_wed,tv_thu, tv_fri ,tv_sat;
	/**
	 * These weekday views live inside the dialog and stay null until createDialog binds them.
	 * bt_yes reads them, and that button only exists inside the dialog.
	 */
	CheckBox cb_two,cb_sun,cb_mon,cb_wed,cb_thu, cb_fri ,cb_sat;
	Calendar calendar;
	TimePickerDialog timePickerDialog;
	public static final String TIMEPICKER_TAG = "timepicker";
	Button bt_send;
	private String time1;
	private String code;
	/**
	 * Repeat code sent back as the "code" extra: "1111111" for every day, a space plus seven 0/1
	 * digits starting with Sunday for weekly, or a lone space after bt_no.
	 */
	String cycle;
	/**
	 * The "clock_no" extra is matched against these three values, and the matching one is reused
	 * as the result code, so the caller gets back the number it sent.
	 */
	int result_clock1 = 101;
	int result_clock2 = 102;
	int result_clock3 = 103;
	SharedPreferences sp;
	SharedPreferences.Editor edit;
	String seek_name;
	Dialog dialog;
	private String week;
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.setupclock_layout);
		// Shown unchanged on tv_time until onTimeSet replaces it, and returned from whatever
		// tv_time holds at send time.
		time1 = getIntent().getStringExtra("time1");
		
		code = getIntent().getStringExtra("code");
		
		// Shared with createDialog and bt_yes through the seven *_isChecked keys and "seek_name",
		// so a choice made here survives to the next visit.
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		bt_send = (Button) findViewById(R.id.bt_send);
		bt_send.setOnClickListener(this);
		tv_week = (TextView)findViewById(R.id.tv_week);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		layout = (LinearLayout) findViewById(R.id.layout_content);
		layout.setOnClickListener(this);
		tv_time = (TextView) findViewById(R.id.tv_time);
		
		tv_time.setText(time1);
		ll_everday = (LinearLayout) findViewById(R.id.ll_everday);
		ll_everday.setOnClickListener(this);
		
		ll_clock3 = (LinearLayout) findViewById(R.id.ll_clock3);
		ll_clock3.setOnClickListener(this);
		
		open2 = (ImageView) findViewById(R.id.iv_open2);
		close2 = (ImageView) findViewById(R.id.iv_close2);
		
		
		open3 = (ImageView) findViewById(R.id.iv_open3);
		close3 = (ImageView) findViewById(R.id.iv_close3);
				
		// Last saved weekday label. In weekly mode it is replaced at once by the label built from
		// the incoming code.
		String txtname = sp.getString("seek_name", "请选择");
		tv_week.setText(txtname);
		
		// "1111111" marks every-day mode. Any other code is parsed as a weekly code, so it must be
		// non-null and at least 7 characters long or substring throws below.
		if("1111111".equals(code)){
            open2.setVisibility(View.VISIBLE);
            close2.setVisibility(View.GONE);
            cycle = code;
		}else{
			open3.setVisibility(View.VISIBLE);
			close3.setVisibility(View.GONE);
			week = "";
			
			edit = sp.edit();
			// Character 0 is skipped, and characters 1 to 7 stand for Sunday through Saturday, the
			// same layout bt_yes builds. For " 1100000" the label becomes "周日 周一" and only the
			// first two flags are true. A code read back from the server has lost its leading space.
			if (code.length() == 7) {
				code = " " + code;
			}
			if(code.substring(1, 2).equals("1")){
				edit.putBoolean("sun_isChecked", true);
				week += "周日";
			}else{
				edit.putBoolean("sun_isChecked", false);
			}
			if(code.substring(2, 3).equals("1")){
				edit.putBoolean("mon_isChecked", true);
				week +=" "+"周一";
			}else{
				edit.putBoolean("mon_isChecked", false);
			}
			if(code.substring(3, 4).equals("1")){
				edit.putBoolean("two_isChecked", true);
				week +=" "+"周二";
			}else{
				edit.putBoolean("two_isChecked", false);
			}
			if(code.substring(4, 5).equals("1")){
				edit.putBoolean("wed_isChecked", true);
				week +=" "+"周三";
			}else{
				edit.putBoolean("wed_isChecked", false);
			}
			if(code.substring(5, 6).equals("1")){
				edit.putBoolean("thu_isChecked", true);
				week +=" "+"周四";
			}else{
				edit.putBoolean("thu_isChecked", false);
			}
			if(code.substring(6, 7).equals("1")){
				edit.putBoolean("fri_isChecked", true);
				week +=" "+"周五";
			}else{
				edit.putBoolean("fri_isChecked", false);
			}
			if(code.substring(7).equals("1")){
				edit.putBoolean("sat_isChecked", true);
				week +=" "+"周六";
			}else{
				edit.putBoolean("sat_isChecked", false);
			}
			tv_week.setText(week);
			// Committed synchronously so the flags are already in place when createDialog reads
			// them.
			edit.commit();
			cycle = code;
		}
		
		// One picker is built, seeded with the current hour and minute, and shown again on each
		// tap of layout_content.
		calendar = Calendar.getInstance();
		timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false, false);
		
		// After recreation the picker fragment may come back under TIMEPICKER_TAG. Attaching this
		// instance as its listener lets onTimeSet update this screen's tv_time.
		if (savedInstanceState != null) {
			TimePickerDialog tpd = (TimePickerDialog) getSupportFragmentManager().findFragmentByTag(TIMEPICKER_TAG);
			if (tpd != null) {
				tpd.setOnTimeSetListener(this);
			}
		}
	}

	@Override
	public void initData() {
	
	}	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Leaves without setting a result.
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_send:
			// A missing "clock_no" gives -1, which matches no slot and falls through to the final
			// toast.
			int intExtra = getIntent().getIntExtra("clock_no", -1);
			// The three branches differ only in the result code. Each returns the label text as
			// "time1" and cycle as "code", and does nothing at all while cycle is null.
			if(intExtra==result_clock1 ){
				if(cycle!=null){
					// Only sends while every-day or weekly mode is on. With both off, the user is
					// asked to pick an alarm type.
					if(open2.getVisibility()==View.VISIBLE || open3.getVisibility() == View.VISIBLE){
						Intent intent = new Intent(mContext, WatchClockActivity.class);
						
						intent.putExtra("time1", tv_time.getText());
						
						intent.putExtra("code", cycle);
						
						System.out.println("=====++++++"+cycle);
						
						setResult(result_clock1, intent);
						finish();
					}else{
						ToastUtil.showShort(getApplicationContext(), "请选择闹钟类型！");
					}
				}
			}else if(intExtra==result_clock2){
				if(cycle!=null){
					if(open2.getVisibility()==View.VISIBLE || open3.getVisibility() == View.VISIBLE){
						Intent intent = new Intent(mContext, WatchClockActivity.class);
						intent.putExtra("time1", tv_time.getText());
						intent.putExtra("code", cycle);
						setResult(result_clock2, intent);
						finish();
					}else{
						ToastUtil.showShort(getApplicationContext(), "请选择闹钟类型！");
					}
				}
			}else if(intExtra==result_clock3){
				if(cycle!=null){
					if(open2.getVisibility()==View.VISIBLE || open3.getVisibility() == View.VISIBLE){
						Intent intent = new Intent(mContext, WatchClockActivity.class);
						intent.putExtra("time1", tv_time.getText());
						setResult(result_clock3, intent);
						intent.putExtra("code", cycle);
						finish();
					}else{
						ToastUtil.showShort(getApplicationContext(), "请选择闹钟类型！");
					}
				}
			}else{
				ToastUtil.showShort(getApplicationContext(), "服务器未响应");
			}
			break;
		// Rebuilds the weekly code from the dialog boxes in the order sun, mon, two, wed, thu,
		// fri, sat. Each box also stores its flag and appends its TextView text to the label.
		// Example: only the sun and wed boxes checked gives cycle " 1001000". With no box checked,
		// cycle is " 0000000" and the label is a single space.
		case R.id.bt_yes:
			String seek_name =" ";
			cycle = " ";
			edit = sp.edit();
			if(cb_sun.isChecked()){//如果选中，显示周日
				seek_name += tv_sun.getText();
				edit.putBoolean("sun_isChecked", true);
				cycle += "1";
			}else{
				edit.putBoolean("sun_isChecked", false);
				cycle += "0";
			}
			if(cb_mon.isChecked()){//如果选中，显示周一
				seek_name += " "+tv_mon.getText();
				edit.putBoolean("mon_isChecked", true);
				cycle += "1";
			}else{
				edit.putBoolean("mon_isChecked", false);
				cycle += "0";
			}
			if(cb_two.isChecked()){//如果选中，显示周二
				seek_name += " "+tv_two.getText();
				edit.putBoolean("two_isChecked", true);
				cycle += "1";
			}else{
				edit.putBoolean("two_isChecked", false);
				cycle += "0";
			}
			if(cb_wed.isChecked()){//如果选中，显示周三
				seek_name += " "+tv_wed.getText();
				edit.putBoolean("wed_isChecked", true);
				cycle += "1";
			}else{
				edit.putBoolean("wed_isChecked", false);
				cycle += "0";
			}
			if(cb_thu.isChecked()){//如果选中，显示周四
				seek_name += " " +tv_thu.getText();
				edit.putBoolean("thu_isChecked", true);
				cycle += "1";
			}else{
				edit.putBoolean("thu_isChecked", false);
				cycle += "0";
			}
			if(cb_fri.isChecked()){//如果选中，显示周五
				seek_name += " " +tv_fri.getText();
				edit.putBoolean("fri_isChecked", true);
				cycle += "1";
			}else{
				edit.putBoolean("fri_isChecked", false);
				cycle += "0";
			}
			if(cb_sat.isChecked()){//如果选中，显示周六
				seek_name += " " +tv_sat.getText();
				edit.putBoolean("sat_isChecked", true);
				cycle += "1";
			}else{
				edit.putBoolean("sat_isChecked", false);
				cycle += "0";
			}
			
			// The label is stored as "seek_name" so initView can show it on the next visit.
			tv_week.setText(seek_name);
			edit.putString("seek_name", seek_name);
			edit.commit();
			// Confirming always switches weekly mode on, even when no day is checked.
			close3.setVisibility(View.GONE);
			open3.setVisibility(View.VISIBLE);
			System.out.println("======="+cycle);
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		// Switches weekly mode off and reduces cycle to a single space, so the earlier weekly code
		// is no longer returned.
		case R.id.bt_no:
			open3.setVisibility(View.GONE);
			close3.setVisibility(View.VISIBLE);
			
			cycle = " ";
			if (dialog != null) {
				dialog.dismiss();
			}
			break;	
		// The chosen time arrives later through onTimeSet.
		case R.id.layout_content:
			timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
			ToastUtil.showShort(mContext, "设置时间");
			break;
		// Toggles every-day mode. Turning it off switches weekly mode on and sets cycle back to
		// the code from the intent (space-padded if it was weekly). Turning it on switches weekly
		// mode off and sets cycle to "1111111".
		case R.id.ll_everday :
			if(open2.getVisibility() == View.VISIBLE ){
					
					open2.setVisibility(View.GONE);
					close2.setVisibility(View.VISIBLE);
					
					close3.setVisibility(View.GONE);
					open3.setVisibility(View.VISIBLE);
					
					cycle = code;
					break;
			}else{
				close2.setVisibility(View.GONE);
				open2.setVisibility(View.VISIBLE);
				
				close3.setVisibility(View.VISIBLE);
				open3.setVisibility(View.GONE);
				
				cycle = "1111111";
				System.out.println("======="+cycle);
				break;
			}
		// Opens the weekday dialog and switches every-day mode off. Both branches set the same
		// images. cycle is only changed later, by bt_yes or bt_no.
		case R.id.ll_clock3:
			createDialog();
			if(open3.getVisibility() == View.VISIBLE){
				close2.setVisibility(View.VISIBLE);
				open2.setVisibility(View.GONE);
				
				break;
			}else{
				close2.setVisibility(View.VISIBLE);
				open2.setVisibility(View.GONE);
			}
			
		// Reached by fall-through from ll_clock3's else branch as well as by unknown ids, and only
		// breaks.
		default:
			break;
		}
	}

	//星期选择的dialog
	private void createDialog() {
		// Dismissing the previous dialog keeps only one on screen. A fresh view each time rebinds
		// the checkbox fields, so bt_yes reads the boxes the user can see.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(mContext, R.style.MyDialogStyle);
		// 加载布局
		View view = View.inflate(mContext, R.layout.dialog_week, null);
		dialog.setContentView(view);
		
		cb_sun = (CheckBox) view.findViewById(R.id.cb_sun);
		tv_sun = (TextView) view.findViewById(R.id.tv_sun);

		// Each box starts from its stored flag and defaults to unchecked when the key was never
		// written.
		if(sp.getBoolean("sun_isChecked", false)){
			cb_sun.setChecked(true);
		}else{
			cb_sun.setChecked(false);
		}
		
		cb_mon = (CheckBox) view.findViewById(R.id.cb_mon);
		tv_mon = (TextView) view.findViewById(R.id.tv_mon);
		if(sp.getBoolean("mon_isChecked", false)){
			cb_mon.setChecked(true);
		}else{
			cb_mon.setChecked(false);
		}
		
		cb_two = (CheckBox) view.findViewById(R.id.cb_two);
		tv_two = (TextView) view.findViewById(R.id.tv_two);
		if(sp.getBoolean("two_isChecked", false)){
			cb_two.setChecked(true);
		}else{
			cb_two.setChecked(false);
		}
		
		cb_wed = (CheckBox) view.findViewById(R.id.cb_wed);
		tv_wed = (TextView) view.findViewById(R.id.tv_wed);
		if(sp.getBoolean("wed_isChecked", false)){
			cb_wed.setChecked(true);
		}else{
			cb_wed.setChecked(false);
		}
		
		cb_thu = (CheckBox) view.findViewById(R.id.cb_thu);
		tv_thu = (TextView) view.findViewById(R.id.tv_thu);
		if(sp.getBoolean("thu_isChecked", false)){
			cb_thu.setChecked(true);
		}else{
			cb_thu.setChecked(false);
		}
		
		cb_fri = (CheckBox) view.findViewById(R.id.cb_fri);
		tv_fri = (TextView) view.findViewById(R.id.tv_fri);
		if(sp.getBoolean("fri_isChecked", false)){
			cb_fri.setChecked(true);
		}else{
			cb_fri.setChecked(false);
		}
		
		cb_sat = (CheckBox) view.findViewById(R.id.cb_sat);
		tv_sat = (TextView) view.findViewById(R.id.tv_sat);
		if(sp.getBoolean("sat_isChecked", false)){
			cb_sat.setChecked(true);
		}else{
			cb_sat.setChecked(false);
		}
		
		Button btn_commit = (Button) view.findViewById(R.id.bt_yes);
		Button btn_no = (Button) view.findViewById(R.id.bt_no);
		// Both buttons route to this activity's onClick, which handles them under bt_yes and bt_no
		// and then dismisses this dialog.
		btn_commit.setOnClickListener(this);
		btn_no.setOnClickListener(this);
		dialog.show();

	}
	
	

	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		// Minutes 0 to 9 are padded to two digits, and the hour after the chain: 7:05 shows as
		// "07:05", the HH:mm the clock string starts with.
		if(minute==0){
			tv_time.setText(hourOfDay + ":"+"00");
		}else if(minute == 1){
			tv_time.setText(hourOfDay + ":"+"01");
		}else if(minute == 2){
			tv_time.setText(hourOfDay + ":"+"02");
		}else if(minute == 3){
			tv_time.setText(hourOfDay + ":"+"03");
		}else if(minute == 4){
			tv_time.setText(hourOfDay + ":"+"04");
		}else if(minute == 5){
			tv_time.setText(hourOfDay + ":"+"05");
		}else if(minute == 6){
			tv_time.setText(hourOfDay + ":"+"06");
		}else if(minute == 7){
			tv_time.setText(hourOfDay + ":"+"07");
		}else if(minute == 8){
			tv_time.setText(hourOfDay + ":"+"08");
		}else if(minute == 9){
			tv_time.setText(hourOfDay + ":"+"09");
		}else{
			// Minutes 10 to 59 already have two digits.
			tv_time.setText(hourOfDay + ":" +minute);
		}
		if (hourOfDay < 10) {
			tv_time.setText("0" + tv_time.getText());
		}
	}
}
