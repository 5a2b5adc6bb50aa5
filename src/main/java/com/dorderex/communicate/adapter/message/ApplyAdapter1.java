/*
 * Binds invitation messages (friend requests and group applications) to list rows and lets the
 * user accept or ignore each pending one. getView draws each row from the message's status and
 * attaches click listeners. Agree sets the status field, stores the row's buttons and message in
 * fields, then calls acceptInvitation, which shows a progress dialog and posts to the app server.
 * MyAsyncHttpListener reads the reply; if its status is 1 it calls the chat SDK on a worker
 * thread, then on the UI thread marks the message AGREED, saves it through InviteMessgeDao and
 * finishes the activity. The context must be a NewFriendsMsgActivity because of the casts, and
 * each click overwrites the shared fields that the callbacks later read.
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

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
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

public class ApplyAdapter1 extends BaseAdapter {
	private List<InviteMessage> messages;
	private Context context;
	/**
	 * Chooses the request in acceptInvitation: 0 posts addFriend, any other value posts
	 * addGroupMember; the agree listener sets it just before calling.
	 */
	private int status = 0;
	/**
	 * Supplies the school id and the own user name sent with both requests, and the name whose
	 * length decides userType.
	 */
	private CommucatePreference preference;
	/**
	 * A new dialog is created on each accepted click and dismissed on every reply path; the refuse
	 * path never shows one.
	 */
	private ProgressDialog pd;
	/**
	 * agree, refuse and message hold the row last acted on. The HTTP and SDK callbacks update the
	 * buttons held here and the message passed with the request.
	 */
	private TextView agree;
	private TextView refuse;
	/**
	 * getView sets this for every row it binds, so it only names the clicked row's sender after
	 * personalInsertMyServer sets it again just before the request.
	 */
	private String friendName;
	/**
	 * "0" when the name has exactly 12 characters, "1" otherwise; if the name is null the value
	 * left by an earlier click stays.
	 */
	private String userType;
	private String friendType;
	/**
	 * 增加好友成功
	 */
	private static final int ADD_FRIEND_SUCCESS = 1;
	/**
	 * 添加群
	 */
	private static final int ADD_GROUP = 3;
	/**
	 * 添加群中的好友成功
	 */
	private static final int ADD_GROUP_FRIEND_SUCCESS = 2;
	private InviteMessage message;
	/**
	 * Persists status changes as the enum ordinal, keyed by the message id.
	 */
	private InviteMessgeDao messgeDao;

	/**
	 * The list is kept by reference, so rows follow the caller's list once the adapter is told the
	 * data changed.
	 */
	public ApplyAdapter1(Context context, List<InviteMessage> messages,
			CommucatePreference preference) {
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
		// The id is just the position, so it does not stay with a message if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final InviteMessage msg = messages.get(position);
		// Inflates only when no recycled view is given and caches the child views in the tag, so
		// later calls skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.apply_list_item, null);
			holder.avator = (ImageView) convertView.findViewById(R.id.avatar);
			holder.reason = (TextView) convertView.findViewById(R.id.message);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.status = (TextView) convertView
					.findViewById(R.id.user_state);
			holder.user_state_refuse = (TextView) convertView
					.findViewById(R.id.user_state_refuse);
			holder.groupContainer = (LinearLayout) convertView
					.findViewById(R.id.ll_group);
			holder.groupname = (TextView) convertView
					.findViewById(R.id.tv_groupName);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// 设置数据
		String beAgreedReason = "已同意你的好友请求";
		String agreeLabel = "同意";
		String defaultReason = "请求加你为好友";
		String groupReasonPrefix = "申请加入群:";
		String agreedLabel = "已同意";
		String refusedLabel = "已忽略";
		String refuseLabel = "忽略";
		if (msg != null) {

			// A non-empty group id marks a group application and shows the group name row.
			if (msg.getGroupId() != null && !msg.getGroupId().equals("")) {
				holder.groupContainer.setVisibility(View.VISIBLE);
				holder.groupname.setText(msg.getGroupName());
			} else
				holder.groupContainer.setVisibility(View.GONE);
			holder.reason.setText(msg.getReason());
			holder.name.setText(msg.getOrigNickName());
			friendName = msg.getFrom();
			// With no picture, the pending Picasso load is cancelled so a recycled view does not
			// later receive the image of the row it showed before.
			if (msg.getPicAddr() != null && !msg.getPicAddr().equals(""))
				Picasso.with(context).load(msg.getPicAddr())
						.placeholder(R.drawable.gfh)
						.error(R.drawable.gfh)
						.transform(new CircleTransform()).into(holder.avator);
			else {
				Picasso.with(context).cancelRequest(holder.avator);
				holder.avator.setImageResource(R.drawable.gfh);
			}
			// Branches by status: BEAGREED hides the agree button, BEINVITEED and BEAPPLYED show
			// both buttons active, AGREED greys the agree button, REFUSED greys the ignore button;
			// any other status leaves the recycled view as last drawn.
			if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEAGREED) {
				holder.status.setVisibility(View.INVISIBLE);
				holder.reason.setText(beAgreedReason);
				holder.user_state_refuse.setVisibility(View.GONE);
			} else if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED
					|| msg.getStatus() == InviteMessage.InviteMesageStatus.BEAPPLYED) {
				// Enabled state, colours and backgrounds are set again because a recycled view may
				// have been greyed and disabled by an AGREED or REFUSED row.
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setEnabled(true);
				holder.status.setTextColor(android.graphics.Color.WHITE);
				holder.status.setBackgroundResource(R.drawable.sl_apply_list_item_agree);
				holder.status.setText(agreeLabel);
				holder.user_state_refuse.setVisibility(View.VISIBLE);
				holder.user_state_refuse.setEnabled(true);
				holder.user_state_refuse.setTextColor(android.graphics.Color
						.rgb(128, 128, 128));
				holder.user_state_refuse
						.setBackgroundResource(R.drawable.sl_apply_list_item_refuse);
				holder.user_state_refuse.setText(refuseLabel);
				// An empty reason gets a default: for BEINVITEED the friend request text, for
				// BEAPPLYED the group prefix plus the group name, e.g. group "Class 3" gives the
				// prefix followed by "Class 3".
				if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED) {
					if (msg.getReason() == null || msg.getReason().equals(""))
						holder.reason.setText(defaultReason);
				} else {
					if (TextUtils.isEmpty(msg.getReason())) {
						holder.reason.setText(groupReasonPrefix
								+ msg.getGroupName());
					}
				}
				holder.status.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A null or empty group id takes the friend path, as getView hides the group
						// row for it.
						if (msg.getGroupId() != null && !msg.getGroupId().equals("")) {
							status = 1;
							collectiveInsertMyServer(holder.status,
									holder.user_state_refuse, msg);
						} else {
							status = 0;
							personalInsertMyServer(holder.status,
									holder.user_state_refuse, msg);
						}
					}
				});
				holder.user_state_refuse
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								refuseInvitation(holder.status,
										holder.user_state_refuse, msg);
							}
						});
			} else if (msg.getStatus() == InviteMessage.InviteMesageStatus.AGREED) {
				holder.status.setText(agreedLabel);
				holder.status
						.setTextColor(android.graphics.Color.rgb(181, 181, 181));
				// Removing the background drops the selector, so the disabled label reads as plain
				// text.
				holder.status.setBackgroundDrawable(null);
				holder.status.setEnabled(false);
				holder.status.invalidate();
				holder.status.setVisibility(View.VISIBLE);
				if (msg.getReason() != null && !msg.getReason().equals(""))
					holder.reason.setText(msg.getReason());
				else
					holder.reason.setText(defaultReason);
				holder.reason.setVisibility(View.VISIBLE);
				holder.user_state_refuse.setVisibility(View.GONE);
			} else if (msg.getStatus() == InviteMessage.InviteMesageStatus.REFUSED) {
				holder.user_state_refuse.setText(refusedLabel);
				holder.user_state_refuse.setTextColor(android.graphics.Color
						.rgb(181, 181, 181));
				holder.user_state_refuse.setBackgroundDrawable(null);
				holder.user_state_refuse.setEnabled(false);
				holder.user_state_refuse.invalidate();
				holder.user_state_refuse.setVisibility(View.VISIBLE);
				holder.status.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Runs the SDK call on a worker thread because it blocks. Group invitations skip the SDK call
	 * and are only marked refused locally. An SDK exception is printed and the UI update still
	 * runs.
	 */
	protected void refuseInvitation(final TextView button1,
			final TextView button2, final InviteMessage msg) {

		agree = button1;
		refuse = button2;
		new Thread(new Runnable() {
			public void run() {
				try {
					if (msg.getGroupId() == null || msg.getGroupId().equals(""))
						EMChatManager.getInstance().refuseInvitation(
								msg.getFrom());

				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						// Saves the new state as the REFUSED ordinal so the row is drawn as
						// ignored on later loads.
						msg.setStatus(InviteMessage.InviteMesageStatus.REFUSED);
						 ContentValues values = new ContentValues();
						 values.put("status",
						 msg.getStatus().ordinal());
						 messgeDao.updateMessage(msg.getId(), values);
						refuse.setBackgroundDrawable(null);
						refuse.setEnabled(false);
						refuse.setTextColor(android.graphics.Color.rgb(181,
								181, 181));
						agree.setVisibility(View.GONE);

						((NewFriendsMsgActivity) context).finish();
					}
				});
			}
		}).start();
	}

	/**
	 * Group path: unlike the friend path, it computes no user types and sets no friendName, since
	 * the group request does not send them.
	 */
	protected void collectiveInsertMyServer(final TextView status,
			final TextView user_state_refuse, final InviteMessage msg) {
		this.agree = status;
		this.refuse = user_state_refuse;
		this.message = msg;
		acceptInvitation(agree, message);
	}

	private void personalInsertMyServer(TextView status,
			TextView user_state_refuse, InviteMessage msg) {
		// 联网操作,通知自己的服务器
		agree = status;
		refuse = user_state_refuse;
		this.message = msg;
		friendName = msg.getFrom();
		String userName = preference.getUserName();
		// Example: a 12-character user name gives userType "0", an 11-character one gives "1";
		// friendType is derived from the sender's name the same way.
		if (userName != null)
			if (userName.length() == 12)
				userType = "0";
			else
				userType = "1";
		if (friendName != null)
			if (friendName.length() == 12)
				friendType = "0";
			else
				friendType = "1";
		acceptInvitation(agree, message);
	}

	/**
	 * 同意好友请求或者群申请
	 */
	private void acceptInvitation(TextView button, final InviteMessage msg) {
		// Without a network it shows a toast and returns before any dialog exists; the status
		// field keeps the value just set.
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, R.string.network_isnot_available,
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			pd = new ProgressDialog(context);
			String st6 = "正在同意...";
			pd.setMessage(st6);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			if (status == 0) {// 添加好友
				System.out.println("去连接服务器!");
				RequestParams params = new RequestParams();
				params.put("schoolId", String.valueOf(preference.getSchoolId()));
				params.put("userName",
						String.valueOf(preference.getUserName()));
				params.put("friendName", friendName);
				Logger.e(ApplyAdapter1.class,
						"添加:userName ---" + preference.getUserName());
				Logger.e(ApplyAdapter1.class, "添加:friendName ---" + friendName);
				params.put("userType", userType);
				params.put("friendType", friendType);
				// The handler carries the tag and msg; they come back as TAG and param in
				// onRequestSuccess, which switches on the tag.
				HttpUtil.post(HttpApi.addFriend(), params, new HttpUtil.AHandler(
						ADD_FRIEND_SUCCESS, msg, new MyAsyncHttpListener()));
			} else {// 群中添加好友
				// Reads the message field, which both callers set to the same object as msg;
				// String.valueOf turns a null value into the text "null".
				RequestParams params = new RequestParams();
				params.put("sId", String.valueOf(preference.getSchoolId()));
				params.put("groupid", String.valueOf(message.getGroupId()));
				params.put("memberid", String.valueOf(message.getUserId()));
				params.put("member", String.valueOf(message.getFrom()));
				params.put("nickname",
						String.valueOf(message.getOrigNickName()));
				HttpUtil.post(HttpApi.addGroupMember(), params, new HttpUtil.AHandler(
						ADD_GROUP_FRIEND_SUCCESS, msg,
						new MyAsyncHttpListener()));
			}
		}
	}

	/**
	 * Receives the replies for both request kinds and dismisses pd on every path it takes.
	 */
	public class MyAsyncHttpListener implements HttpUtil.AHandler.HXAsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG, Object param) {
			switch (TAG) {
			case ADD_FRIEND_SUCCESS:
				// param is the message passed with the request, so the reply updates the row that
				// was clicked even if the fields changed since.
				final InviteMessage msg = (InviteMessage) param;
				try {
					String resoultData = StringTool.getString(response);
					final FriendResponsInfo friendResponsInfo = GsonParser
							.getJsonToBean(resoultData,
									FriendResponsInfo.class);
					ToastUtil.showLong(context,friendResponsInfo.msg);
					// Status 1 means the server accepted; only then is the SDK accept called, on a
					// new thread because it blocks. The server's msg is shown as a toast in either
					// case.
					if (friendResponsInfo.status == 1) {
						new Thread(new Runnable() {
							public void run() {
								try {
									// 调用sdk的同意方法
									if (msg.getGroupId() == null || msg.getGroupId().equals("")) // 同意好友请求
										EMChatManager.getInstance()
												.acceptInvitation(
														msg.getFrom());
									else
										// 同意加群申请
										EMGroupManager.getInstance()
												.acceptApplication(
														msg.getFrom(),
														msg.getGroupId());
									((Activity) context)
											.runOnUiThread(new Runnable() {
												public void run() {
													if (pd != null)
														pd.dismiss();
													agree.setText("已同意");
													// msg is the object that was passed as param,
													// the message this response belongs to.
													msg.setStatus(InviteMessage.InviteMesageStatus.AGREED);
													// 更新db
													ContentValues values = new ContentValues();
													values.put(
															"status",
															msg.getStatus()
																	.ordinal());
													messgeDao.updateMessage(
															msg.getId(),
															values);
													agree.setBackgroundDrawable(null);
													agree.setEnabled(false);
													agree.setTextColor(android.graphics.Color
															.rgb(181, 181, 181));
													refuse.setVisibility(View.GONE);
													ToastUtil.showShort(context, "添加成功!");
													((NewFriendsMsgActivity) context)
															.finish();
												}
											});

								} catch (final Exception e) {
									((Activity) context)
											.runOnUiThread(new Runnable() {
												public void run() {
													if (pd != null)
														pd.dismiss();
													ToastUtil.showShort(context, "同意失败"+e.getMessage());
												}
											});

								}
							}
						}).start();
					} else {
						if (pd != null)
							pd.dismiss();
					}
				} catch (Exception e) {
					if (pd != null)
						pd.dismiss();
					e.printStackTrace();
					ToastUtil.showShort(context, "同意失败,服务器异常!");
				}
				break;
			// 群中添加好友
			case ADD_GROUP_FRIEND_SUCCESS:
				final InviteMessage msgGroup = (InviteMessage) param;
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("resoultData:" + resoultData);
					final FriendResponsInfo friendResponsInfo = GsonParser
							.getJsonToBean(resoultData,
									FriendResponsInfo.class);
					ToastUtil.showLong(context,friendResponsInfo.msg);
					// Same flow as the friend case, but an SDK success here shows no success
					// toast.
					if (friendResponsInfo.status == 1) {
						new Thread(new Runnable() {
							public void run() {
								try {
									// 调用sdk的同意方法
									if (msgGroup.getGroupId() == null) // 同意好友请求
										EMChatManager.getInstance()
												.acceptInvitation(
														msgGroup.getFrom());
									else
										// 同意加群申请
										EMGroupManager.getInstance()
												.acceptApplication(
														msgGroup.getFrom(),
														msgGroup.getGroupId());
									((Activity) context)
											.runOnUiThread(new Runnable() {
												public void run() {
													if (pd != null)
														pd.dismiss();
													agree.setText("已同意");
													msgGroup.setStatus(InviteMessage.InviteMesageStatus.AGREED);
													// 更新db
													ContentValues values = new ContentValues();
													values.put(
															"status",
															msgGroup.getStatus()
																	.ordinal());
													messgeDao.updateMessage(
															msgGroup.getId(),
															values);
													agree.setBackgroundDrawable(null);
													agree.setEnabled(false);
													agree.setTextColor(android.graphics.Color
															.rgb(181, 181, 181));
													refuse.setVisibility(View.GONE);
													((NewFriendsMsgActivity) context)
															.finish();
												}
											});
								} catch (final Exception e) {
									((Activity) context)
											.runOnUiThread(new Runnable() {
												public void run() {
													if (pd != null)
														pd.dismiss();
													ToastUtil.showShort(context, "同意失败"+e.getMessage());
												}
											});
								}
							}
						}).start();
					} else {
						if (pd != null)
							pd.dismiss();
						agree.setText("已忽略");
						msgGroup.setStatus(InviteMessage.InviteMesageStatus.REFUSED);
						// 更新db
						ContentValues values = new ContentValues();
						values.put("status",
								msgGroup.getStatus().ordinal());
						messgeDao.updateMessage(msgGroup.getId(), values);
						agree.setBackgroundDrawable(null);
						agree.setEnabled(false);
						agree.setTextColor(android.graphics.Color.rgb(181, 181,
								181));
						refuse.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					if (pd != null)
						pd.dismiss();
					ToastUtil.showShort(context, "同意失败,服务器异常!");
				}

				break;
			}
		}

		/**
		 * Network failure only dismisses the dialog and shows a retry toast; the message status
		 * and buttons are unchanged, so the user can click again.
		 */
		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable error) {
			if (pd != null)
				pd.dismiss();
			ToastUtil.showShort(context, "当前网络不稳定,请稍后重试!");
		}

	}

	/**
	 * Caches the row's child views so a recycled row is rebound without searching the layout
	 * again.
	 */
	private static class ViewHolder {
		ImageView avator;
		TextView name;
		TextView reason;
		TextView status;
		TextView user_state_refuse;
		LinearLayout groupContainer;
		TextView groupname;
	}

}
