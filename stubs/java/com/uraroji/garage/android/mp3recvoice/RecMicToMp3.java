/*
 * Stands in for RecMicToMp3 of the "mp3recvoice" library (com.uraroji.garage.android, not served on Maven):
 * records the microphone into the given file while started. The library encodes MP3 with LAME; this
 * stand-in lets the platform's MediaRecorder write AAC into the same file. Only the members that
 * ChannelActivity calls.
 */
package com.uraroji.garage.android.mp3recvoice;

import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;

public class RecMicToMp3 {
	/** Sent to the handler when recording started, and when it stopped. */
	public static final int MSG_REC_STARTED = 0;
	public static final int MSG_REC_STOPPED = 1;

	private final String filePath;
	private final int sampleRate;
	private MediaRecorder recorder;
	private Handler handler;

	public RecMicToMp3(String filePath, int sampleRate) {
		this.filePath = filePath;
		this.sampleRate = sampleRate;
	}

	public void start() {
		if (recorder != null)
			return;
		try {
			File parent = new File(filePath).getParentFile();
			if (parent != null)
				parent.mkdirs();
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setAudioSamplingRate(sampleRate);
			recorder.setOutputFile(filePath);
			recorder.prepare();
			recorder.start();
			send(MSG_REC_STARTED);
		} catch (Exception e) {
			recorder = null;
		}
	}

	public void stop() {
		if (recorder == null)
			return;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stopped before any audio arrived
		}
		recorder.release();
		recorder = null;
		send(MSG_REC_STOPPED);
	}

	public boolean isRecording() {
		return recorder != null;
	}

	public void setHandle(Handler handler) {
		this.handler = handler;
	}

	private void send(int what) {
		if (handler != null)
			handler.sendEmptyMessage(what);
	}
}
