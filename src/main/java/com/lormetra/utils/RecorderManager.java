/*
 * Records microphone audio to AMR files and plays audio files back through one shared instance
 * that getRecorderManager creates lazily under the class lock. Each start call records to a new
 * path until stop releases the recorder. The single MediaPlayer is reused for every play call.
 */
package com.lormetra.utils;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.IOException;

public class RecorderManager {
	private static RecorderManager mRecorderManager;

	private MediaRecorder mMediaRecorder;
	private MediaPlayer mMediaPlayer = new MediaPlayer();

	private RecorderManager() {

	}

	public synchronized static RecorderManager getRecorderManager() {
		if (mRecorderManager == null) {
			mRecorderManager = new RecorderManager();
		}
		return mRecorderManager;
	}

	public void start(String filePath) throws IOException {
		// The recorder is only built and configured when none exists, which is the first start
		// after construction or after stop. Source, format and encoder must be set in this order
		// before prepare.
		if (mMediaRecorder == null) {
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		}

		mMediaRecorder.setOutputFile(filePath);
		mMediaRecorder.prepare();

		mMediaRecorder.start();

	}
	
	public void play(String filePath) {
		try {
			if(mMediaPlayer.isPlaying())
				mMediaPlayer.stop();
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});
			// reset returns the player to its idle state, so setDataSource can accept a new file
			// even after an earlier playback.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(filePath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 考虑到放大的音频，所以后边除以4681
	 * @return
	 */
	public double getAmplitude() {

		if (mMediaRecorder != null)
			return (mMediaRecorder.getMaxAmplitude()) / 4681.0;
		else
			return 0;
	}

	public void stop() {
		if (mMediaRecorder != null) {
			try {
				// The calling thread is blocked for 800 ms before the recorder stops.
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
			mMediaRecorder.stop();
			mMediaRecorder.reset();
			mMediaRecorder.release();
			// Clearing the field makes the next start build and configure a fresh recorder.
			mMediaRecorder = null;
		}
	}


}
