/*
 * Base screen for voice and video calls. It holds the shared audio state (sound pool, ringtone,
 * AudioManager), the call state listener and a CallingState that says how the call ended. initView
 * only fetches the AudioManager, which playMakeCallSounds, openSpeakerOn and onDestroy then use
 * without a null check, so initView must run first. When a call ends, saveCallRecord turns
 * callingState into a text message in the local chat history. onDestroy releases the sounds, puts
 * the audio mode back and unregisters the listener.
 */
package com.dorderex.communicate.activity.message;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.SoundPool;
import android.os.Bundle;

import com.easemob.chat.EMCallStateChangeListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.domain.User;

public class CallActivity extends BaseActivity {
	protected SoundPool soundPool;
	protected Ringtone ringtone;

	/**
	 * Sound id that playMakeCallSounds passes to soundPool.play.
	 */
	protected int outgoing;

	protected EMCallStateChangeListener callStateListener;

	protected boolean isInComingCall;
	protected String username;

	protected String msgid;
	protected AudioManager audioManager;
	protected User userInfo;
	protected String callDruationText;

	/**
	 * Starts as CANCED, so saveCallRecord writes the cancelled text unless other code changes the
	 * state before it is called.
	 */
	protected CallingState callingState = CallingState.CANCED;

	/**
	 * Each value picks one text in saveCallRecord's switch; CANCED has no case of its own and
	 * falls to the default branch.
	 */
	enum CallingState {
		CANCED, NORMAL, REFUESD, BEREFUESD, UNANSWERED, OFFLINE, NORESPONSE, BUSY
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public void initData() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (soundPool != null)
			soundPool.release();
		// The ringtone is stopped only while it is still playing.
		if (ringtone != null && ringtone.isPlaying())
			ringtone.stop();

		// Puts back normal mode and unmutes the microphone, so the ringtone or communication mode
		// set during the call does not outlast this screen.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setMicrophoneMute(false);

		// Unregistering stops the chat manager from calling back into this destroyed activity.
		if (callStateListener != null)
			EMChatManager.getInstance().removeCallStateChangeListener(
					callStateListener);
	}

	/**
	 * 拨打电话播放声音
	 *
	 * @return 播放流的id，失败时为-1
	 */
	protected int playMakeCallSounds() {
		try {
			// 最大音量
			float audioMaxVolumn = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_RING);
			// 当前音量
			float audioCurrentVolumn = audioManager
					.getStreamVolume(AudioManager.STREAM_RING);
			float volumnRatio = audioCurrentVolumn / audioMaxVolumn;
			// Ringtone mode with the speakerphone off is set before the tone starts.
			audioManager.setMode(AudioManager.MODE_RINGTONE);
			audioManager.setSpeakerphoneOn(false);
			// A loop value of -1 repeats the sound until it is stopped, and the returned stream id
			// is what stopping needs. A null soundPool throws here, and the catch turns that into
			// -1.
			int id = soundPool.play(outgoing, // 声音资源
					0.3f, // 左声道
					0.3f, // 右声道
					1, // 优先级
					-1,// 循环播放 0不循环，-1循环
					1);

			return id;
		} catch (Exception e) {
			return -1;
		}
	}

	protected void openSpeakerOn() {
		try {
			if (!audioManager.isSpeakerphoneOn()) {
				audioManager.setSpeakerphoneOn(true);
			}

			// openSpeakerOn and closeSpeakerOn both end in MODE_IN_COMMUNICATION and differ only
			// in the speakerphone flag.
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void closeSpeakerOn() {
		try {
			if (audioManager != null) {
				if (audioManager.isSpeakerphoneOn()) {
					audioManager.setSpeakerphoneOn(false);
				}
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Type 0 marks the record as a voice call, and any other value marks it as a video call. For
	 * an outgoing call it builds a send message addressed to the other user; for an incoming call
	 * it builds a receive message from them. It stores the message through saveMessage and never
	 * sends it from here.
	 */
	protected void saveCallRecord(int type) {
		EMMessage message = null;
		TextMessageBody txtBody = null;
		if (!isInComingCall) {
			message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			if (null != userInfo && null != userInfo.getUsername()
					&& !userInfo.getUsername().equals("")) {
				message.setReceipt(userInfo.getUsername());
			}
		} else {
			message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			message.setFrom(userInfo.getUsername());
		}

		String st1 = getResources().getString(R.string.call_duration);
		String st2 = getResources().getString(R.string.Refused);
		String st3 = getResources().getString(
				R.string.The_other_party_has_refused_to);
		String st4 = getResources().getString(R.string.The_other_is_not_online);
		String st5 = getResources().getString(R.string.The_other_is_on_the_phone);
		String st6 = getResources().getString(
				R.string.The_other_party_did_not_answer);
		String st7 = getResources().getString(R.string.did_not_answer);
		String st8 = getResources().getString(R.string.Has_been_cancelled);

		switch (callingState) {
			case NORMAL:
				// A finished call stores the duration label followed by callDruationText exactly
				// as it was given.
				txtBody = new TextMessageBody(st1 + callDruationText);
				break;
			case REFUESD:
				txtBody = new TextMessageBody(st2);
				break;
			case BEREFUESD:
				txtBody = new TextMessageBody(st3);
				break;
			case UNANSWERED:
				txtBody = new TextMessageBody(st7);
				break;
			case OFFLINE:
				txtBody = new TextMessageBody(st4);
				break;
			case NORESPONSE:
				txtBody = new TextMessageBody(st6);
				break;
			case BUSY:
				txtBody = new TextMessageBody(st5);
				break;
			default:
				txtBody = new TextMessageBody(st8);
				break;
		}

		if (type == 0) {
			message.setAttribute("is_voice_call", true);
		} else {
			message.setAttribute("is_video_call", true);
		}

		// The current user's picture, nickname and name come from preference; otherUserName is set
		// only when the other user's name is non-empty.
		message.setAttribute("header", preference.getPicAddr());
		message.setAttribute("nickName", preference.getNickName());
		message.setAttribute("isGroupMessage", false);
		message.setAttribute("currentUserName", preference.getUserName());
		if (null != userInfo && null != userInfo.getUsername()
				&& !userInfo.getUsername().equals("")) {
			message.setAttribute("otherUserName", userInfo.getUsername());
		}
		// otherHeader keeps the literal "11" when userInfo or its picture address is null.
		String userPhoto = "11";
		if (null != userInfo && null != userInfo.getPicAddr()) {
			userPhoto = userInfo.getPicAddr();
		}
		message.setAttribute("otherHeader", userPhoto);
		// nickName is used first, then origNickName. If both are null the attribute is null; if
		// userInfo itself is null, a fixed fallback string is used.
		String otherNickNmae = null;
		if (userInfo != null) {
			if (null != userInfo.getNickName()) {
				otherNickNmae = userInfo.getNickName();
			} else if (null != userInfo.getOrigNickName()) {
				otherNickNmae = userInfo.getOrigNickName();
			}
		} else {
			otherNickNmae = "陌生人";
		}
		message.setAttribute("otherNickName", otherNickNmae);
		message.addBody(txtBody);
		// The stored record reuses the msgid held by this activity.
		message.setMsgId(msgid);
		EMChatManager.getInstance().saveMessage(message, false);
	}

}
