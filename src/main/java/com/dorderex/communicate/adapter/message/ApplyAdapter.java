/*
 * Shows friend and group-join invitations as list rows and lets the user accept or ignore each
 * one. getView picks a row's look from the message's status and, for pending ones, wires the two
 * buttons. Accepting goes through personalInsertMyServer or collectiveInsertMyServer into
 * acceptInvitation, which posts to the server; MyAsyncHttpListener then stores AGREED through
 * InviteMessgeDao, greys the buttons and finishes NewFriendsMsgActivity. Ignoring stores REFUSED
 * locally without any request. Clicks hand their row to the request through shared fields (agree,
 * refuse, message, status, friendName, userType, friendType, pd), so each request reads whatever
 * the last click stored.
 */
package com.dorderex.communicate.adapter.message;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.activity.message.NewFriendsMsgActivity;
import com.dorderex.communicate.db.InviteMessgeDao;
import com.dorderex.communicate.domain.InviteMessage;
import com.dorderex.communicate.domain.message.FriendResponsInfo;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CircleTransform;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.CommucatePreference;
import com.dorderex.communicate.utils.Logger;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.http.Header;

/**
 * 申请与通知adapter
 *
 */
public class ApplyAdapter extends BaseAdapter {
	private Context context;
	private List<InviteMessage> messages;
	private InviteMessgeDao messgeDao;
	/**
	 * The message of the row last accepted. A MyAsyncHttpListener copies it when constructed, so
	 * the response updates that message even if a later click reassigns this field.
	 */
	private InviteMessage message;
	/**
	 * The sender name of a friend request. getView also overwrites it for every row it binds, so
	 * personalInsertMyServer sets it again just before the request.
	 */
	private String friendName;
    /**
     * The dialog of the latest request. Each accept creates a new one, and the callbacks dismiss
     * whichever one this field holds when they run.
     */
    private ProgressDialog pd;
    /**
     * Request tags given to HttpUtil.AHandler and passed back as TAG in onRequestSuccess, which
     * uses them to tell friend responses from group responses.
     */
    private static final int ADD_FRIEND_SUCCESS = 1;
    private static final int ADD_GROUP_FRIEND_SUCCESS = 2;
    private CommucatePreference preference;
    /**
     * Set to "0" when the logged-in user name has 12 characters and to "1" otherwise. It is left
     * unchanged when the name is null. Only the friend request sends it.
     */
    private String userType;
	/**
	 * Derived from the sender's name with the same 12-character rule as userType, and also sent
	 * only with friend requests.
	 */
	private String friendType;
	/**
	 * All fields from here to refuse describe the row whose button was clicked last. The response
	 * handler updates the buttons held here and the message its listener took when the request was
	 * sent.
	 */
	private int status = 0;// 判断申请列表添加：0好友，1群成员
	private TextView agree,refuse;
	private static final int ADD_GROUP = 3;
	
	/**
	 * Keeps the caller's list and preference, and opens an InviteMessgeDao on the context. The
	 * context must be a NewFriendsMsgActivity, because the click and response paths cast it to
	 * Activity and to that class.
	 */
	public ApplyAdapter(Context context, List<InviteMessage> messages,CommucatePreference preference){
		this.context = context;
		this.messages = messages;
		this.preference = preference;
		messgeDao = new InviteMessgeDao(context);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds one InviteMessage: group header, reason, nickname and avatar, then the buttons chosen
	 * by status. Rows are recycled, so each status branch sets the visibility, enabled state and
	 * look of every button it shows.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// Declared final so the click listeners made below capture this row's message.
		final InviteMessage msg = messages.get(position);


		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.apply_list_item, null);
			holder.avator = (ImageView) convertView.findViewById(R.id.avatar);
			holder.reason = (TextView) convertView.findViewById(R.id.message);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.status = (TextView) convertView.findViewById(R.id.user_state);
			holder.user_state_refuse = (TextView) convertView.findViewById(R.id.user_state_refuse);
			holder.groupContainer = (LinearLayout) convertView.findViewById(R.id.ll_group);
			holder.groupname = (TextView) convertView.findViewById(R.id.tv_groupName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Fixed texts for the buttons, plus the default reasons shown when a message carries none.
		String strAdd = "同意";
        String strAgree = "已同意你的好友请求";
        String strReason = "请求加你为好友";
		String strApplyGroup = "申请加入群:";
		 String strAgreed = "已同意";
	     String strRefused = "已忽略";
	     String strRefuse = "忽略";

		if (msg != null) {

			// A null or empty group id marks a friend request and hides the group line. Otherwise
			// the group name is shown.
			if(msg.getGroupId() == null || msg.getGroupId().equals("")){
				holder.groupContainer.setVisibility(View.GONE);
			}else{
				holder.groupContainer.setVisibility(View.VISIBLE);
				holder.groupname.setText(msg.getGroupName());
			}
			holder.reason.setText(msg.getReason());
			holder.name.setText(msg.getOrigNickName());
			friendName = msg.getFrom();
			// The avatar is drawn round through CircleTransform. Without an address, any pending
			// Picasso load on the view is cancelled so a recycled row's earlier request cannot
			// fill it later.
			if (msg.getPicAddr() !=null && !msg.getPicAddr().equals("")) {
				Picasso.with(context).load(msg.getPicAddr())
						.placeholder(R.drawable.gfh)
						.error(R.drawable.gfh)
						.transform(new CircleTransform())
						.into(holder.avator);
			} else {
				Picasso.with(context).cancelRequest(holder.avator);
				holder.avator.setImageResource(R.drawable.gfh);
			}

			// BEAGREED gets no buttons and a fixed notice in place of the reason.
			if(msg.getStatus() ==InviteMessage.InviteMesageStatus.BEAGREED){
				holder.status.setVisibility(View.INVISIBLE);
				holder.reason.setText(strAgree);
				holder.user_state_refuse.setVisibility(View.GONE);
			}else if (msg.getStatus() ==InviteMessage.InviteMesageStatus.BEINVITEED
					|| msg.getStatus() ==InviteMessage.InviteMesageStatus.BEAPPLYED) { // 如果对方申请与被邀请
				// Both buttons are reset to their active look, because a recycled row may still
				// show the greyed state of an AGREED or REFUSED row.
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setEnabled(true);
				holder.status.setTextColor(Color.WHITE);
				holder.status.setBackgroundResource(R.drawable.sl_apply_list_item_agree);
				holder.status.setText(strAdd);
				holder.user_state_refuse.setVisibility(View.VISIBLE);
				holder.user_state_refuse.setEnabled(true);
                holder.user_state_refuse.setTextColor(Color.rgb(128,128,128));
                holder.user_state_refuse.setBackgroundResource(R.drawable.sl_apply_list_item_refuse);
				holder.user_state_refuse.setText(strRefuse);


				// When no reason is given, BEINVITEED falls back to the friend-request text and
				// BEAPPLYED to the group-apply prefix plus the group name.
				if(msg.getStatus() ==InviteMessage.InviteMesageStatus.BEINVITEED){
					if (msg.getReason() == null || msg.getReason().equals("")){
						holder.reason.setText(strReason);
					}
				}else{

					if (TextUtils.isEmpty(msg.getReason())) {
						holder.reason.setText(strApplyGroup + msg.getGroupName());
					}
				}
				// Listeners are attached again on every bind so they capture this row's holder and
				// message. A group id takes the group path with status 1, and anything else takes
				// the friend path with status 0; acceptInvitation reads that value to pick the
				// request.
				holder.status.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                           if(msg.getGroupId()!=null && !msg.getGroupId().equals("")){
                        	   status = 1;
                        	   collectiveInsertMyServer(holder.status,holder.user_state_refuse,msg);
                           }else{
                           	status = 0;
                           	personalInsertMyServer(holder.status,holder.user_state_refuse,msg);
                           }
					}
				});
				holder.user_state_refuse.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						refuseInvitation(holder.status,holder.user_state_refuse,msg);
					}
				});
			} else if (msg.getStatus() == InviteMessage.InviteMesageStatus.AGREED) {
				// 此处应该是同意申请的界面，区别以上未同意状态
				holder.status.setVisibility(View.VISIBLE);
				// An accepted row turns the agree button into a disabled grey label and hides the
				// ignore button.
				holder.status.setText(strAgreed);
				holder.status.setTextColor(Color.rgb(181,181,181));
				holder.status.setBackgroundDrawable(null);
                holder.status.setEnabled(false);
                holder.status.invalidate();
				if (msg.getReason() !=null && !msg.getReason().equals("")) {
					holder.reason.setText(msg.getReason());
				} else {
					holder.reason.setText(strReason);
				}
                holder.reason.setVisibility(View.VISIBLE);
                holder.user_state_refuse.setVisibility(View.GONE);
			} else if (msg.getStatus() == InviteMessage.InviteMesageStatus.REFUSED) {
                // A refused row mirrors the accepted one: the ignore button stays as a disabled
                // grey label and the agree button is hidden.
                holder.user_state_refuse.setVisibility(View.VISIBLE);
                holder.user_state_refuse.setText(strRefused);
                holder.user_state_refuse.setTextColor(Color.rgb(181,181,181));
                holder.user_state_refuse.setBackgroundDrawable(null);
                holder.user_state_refuse.setEnabled(false);
                holder.user_state_refuse.invalidate();
                holder.status.setVisibility(View.GONE);
            }
		} 
		
		return convertView;
	}




	/**
	 * Marks the message REFUSED, stores it through the DAO, greys the ignore button, hides agree
	 * and finishes the activity, all without a server call. The new thread only posts this work to
	 * the UI thread, so every step runs there.
	 */
	protected void refuseInvitation(final TextView button1, final TextView button2,final InviteMessage msg) {
		agree=button1;
		refuse=button2;
		Thread thread=new Thread(new Runnable() {
			public void run() {
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
			        	  msg.setStatus(InviteMessage.InviteMesageStatus.REFUSED);
			      		  ContentValues values=new ContentValues();
			      		  // The status is stored as its enum ordinal, so reordering the
			      		  // InviteMesageStatus constants changes how stored rows read back.
			      		  values.put("status", msg.getStatus().ordinal());
			      		  messgeDao.updateMessage(msg.getId(), values);
			                refuse.setBackgroundDrawable(null);
			                refuse.setEnabled(false);
			                refuse.setTextColor(Color.rgb(181,181,181));
                            agree.setVisibility(View.GONE);
                            ((NewFriendsMsgActivity) context).finish();
					}
				});
			}
		});
		thread.start();

	}

	/**
	 * 群成员申请通过并提交服务器
	 * 
	 * @param button1 同意
	 * @param button2 忽略
	 * @param msg
	 */
	protected void collectiveInsertMyServer(TextView button1,TextView button2,final InviteMessage msg) {
		// Stores the clicked row's buttons and message in the shared fields before the request,
		// since the response handler updates those fields rather than parameters.
		agree=button1;
		refuse=button2;
        message=msg;
		acceptInvitation(agree,message);
	}
	
	/**
	 * 个人好友申请通过并提交服务器
	 * 
	 * @param button1 同意
	 * @param button2 忽略
	 * @param msg
	 */
	private void personalInsertMyServer(TextView button1,TextView button2,InviteMessage msg) {
		agree=button1;
		refuse=button2;
		message=msg;
		friendName = msg.getFrom();
		// Example: a 12-character user name and a 6-character sender name send userType "0" and
		// friendType "1".
		String user = preference.getUserName();
        if(user!=null){
        if(user.length()==12){
        	userType = "0";
        }else{
        	userType = "1";
        }
        }
        if(friendName!=null){
        if(friendName.length()==12){
        	friendType = "0";
        }else{
        	friendType = "1";
        }
        }
        acceptInvitation(agree,message);
    }


    private void acceptInvitation(final TextView button,final InviteMessage msg) {
    	// With no network, only a toast appears. No dialog or request follows, and the row stays
    	// pending.
    	if (!CommonUtils.isNetWorkConnected(context)) {
            Toast.makeText(context, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        }
        // Touching outside does not close the dialog. The response or failure callback dismisses
        // it.
        pd = new ProgressDialog(context);
        pd.setMessage("正在同意...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
    	// status was set by the click just before. A value of 0 sends the add-friend request with
    	// the sender and both types. Any other value sends the group request with the message's
    	// group id, user id, sender and nickname.
    	if(status == 0){				
    		System.out.println("去连接服务器!");
    		
			RequestParams params = new RequestParams();
			params.put("schoolId", String.valueOf(preference.getSchoolId()));
			params.put("userName", String.valueOf(preference.getUserName()));
			params.put("friendName", friendName);
			Logger.e(ApplyAdapter.class, "添加:userName ---" + preference.getUserName());
			Logger.e(ApplyAdapter.class, "添加:friendName ---" + friendName);
			params.put("userType", userType);
			params.put("friendType", friendType);
			// A new listener per request captures the current message, and ADD_FRIEND_SUCCESS tags
			// the response.
			HttpUtil.post(HttpApi.addFriend(), params, new HttpUtil.AHandler(ADD_FRIEND_SUCCESS,new MyAsyncHttpListener()));    			
    		
    	}else{
         
           RequestParams params = new RequestParams();
           params.put("sId", String.valueOf(preference.getSchoolId()));
           // String.valueOf turns a null value into the text "null" instead of leaving the
           // parameter out.
           params.put("groupid", String.valueOf(message.getGroupId()));
           params.put("memberid", String.valueOf(message.getUserId()));
           params.put("member", String.valueOf(message.getFrom()));
           params.put("nickname", String.valueOf(message.getOrigNickName()));
           HttpUtil.post(HttpApi.addGroupMember(), params, new HttpUtil.AHandler(ADD_GROUP_FRIEND_SUCCESS,new MyAsyncHttpListener()));
    	}
	}
    
	/**
	 * Handles the response to one accept request. The message is fixed at construction, but the
	 * buttons and the dialog are read from the adapter's fields when the response arrives, so they
	 * belong to whichever row was clicked last.
	 */
	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {
		private final InviteMessage message = ApplyAdapter.this.message;

		public void onRequestSuccess(int statusCode,
				Header[] headers, byte[] response, int TAG) {
			// TAG picks friend or group handling. Both parse a FriendResponsInfo and act only when
			// its status is 1.
			switch (TAG) {
			case ADD_FRIEND_SUCCESS:
				if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
				try {
					String resoultData = StringTool.getString(response);
					FriendResponsInfo friendResponsInfo = GsonParser
							.getJsonToBean(resoultData, FriendResponsInfo.class);
					// Any status other than 1 leaves the row pending and the message unchanged,
					// with the dialog already closed and no notice shown.
					if (friendResponsInfo.status == 1) {
						agree.setText("已同意");
						message.setStatus(InviteMessage.InviteMesageStatus.AGREED);
						ContentValues values = new ContentValues();
						values.put("status",
								message.getStatus().ordinal());
						messgeDao.updateMessage(message.getId(), values);
						agree.setBackgroundDrawable(null);
						agree.setEnabled(false);
						agree.setTextColor(Color.rgb(181, 181, 181));
						refuse.setVisibility(View.GONE);
						ToastUtil.showShort(context, "添加成功!");
						((NewFriendsMsgActivity) context).finish();
					}

				} catch (Exception e) {
					// Parse errors land here. So does a null result from parsing, because reading
					// its status then throws; either way the row stays pending.
					e.printStackTrace();
					ToastUtil.showShort(context, "添加好友出现异常!");
				}
				break;
			// Follows the same steps as the friend case but shows no success toast, and on an
			// exception it only shows a toast.
			case ADD_GROUP_FRIEND_SUCCESS:
				if (pd != null && pd.isShowing()) {
	                pd.dismiss();
	            }
				 try {
					 String resoultData = StringTool.getString(response);
					 System.out.println("resoultData:"+resoultData);
					 FriendResponsInfo friendResponsInfo = GsonParser.getJsonToBean(
							 resoultData, FriendResponsInfo.class);
					 if(friendResponsInfo.status == 1){
						 if (pd != null && pd.isShowing()) {
							 pd.dismiss();
						 }
						 agree.setText("已同意");
						 message.setStatus(InviteMessage.InviteMesageStatus.AGREED);
						 ContentValues values=new ContentValues();
						 values.put("status", message.getStatus().ordinal());
						 messgeDao.updateMessage(message.getId(), values);
						 agree.setBackgroundDrawable(null);
						 agree.setEnabled(false);
						 agree.setTextColor(Color.rgb(181,181,181));
						 refuse.setVisibility(View.GONE);
						 ((NewFriendsMsgActivity) context).finish();
					 }
				 } catch (Exception e) {
					 ToastUtil.showShort(context, "添加群成员出现异常!");
				 }

				break;

			default:
				break;
			}
			
		}
		
		public void onRequestFailure(int statusCode,
				Header[] headers, byte[] errorResponse, Throwable throwable) {
			// The failure callback closes the progress dialog and shows a toast. It does not change
			// the row or the stored status.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			ToastUtil.showShort(context, "当前手机网络不稳定,请稍后重试!");
		}
		
	}

	/**
	 * Cached in each row's tag. status is the agree button and user_state_refuse is the ignore
	 * button.
	 */
	private static class ViewHolder {
		ImageView avator;
		TextView name;
		TextView reason;
		TextView status;
		LinearLayout groupContainer;
		TextView groupname;
        TextView user_state_refuse;
	}

}
