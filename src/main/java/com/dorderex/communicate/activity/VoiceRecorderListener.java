/*
 * Holds a MediaRecorder plus static flags shared by every instance; stopPlayVoice stops and
 * releases the recorder when one is set, and always clears isPlaying.
 */
package com.dorderex.communicate.activity;

import android.media.MediaRecorder;
import android.view.View;

public class VoiceRecorderListener implements View.OnClickListener{

	private MediaRecorder myRecorder;
	
	public static boolean isPlaying=false;
	public static VoiceRecorderListener currentPlayListener = null;

	public void stopPlayVoice() {
		if (myRecorder != null) {
			myRecorder.stop();
			myRecorder.release();
		}
		isPlaying = false;
	}
	@Override
	public void onClick(View v) {
		
	}
	
}
