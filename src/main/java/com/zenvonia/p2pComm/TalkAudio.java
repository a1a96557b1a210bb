/*
 * start runs record on a background thread, at most one at a time. record opens a 16-bit mono
 * microphone recorder at the playback sample rate, reads one minimum-size buffer after another,
 * and offers each to every camera.
 */
package com.zenvonia.p2pComm;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Sends the microphone to every talking device, on a daemon thread that ends when no device talks
 * any more, or at once when the microphone can't be opened.
 */
public class TalkAudio
{
	private Thread thread = null;

	public synchronized void start()
	{
		// A start while the thread is still alive is ignored.
		if( thread != null && thread.isAlive() )
			return;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				record();
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private void record()
	{
		AudioRecord recorder = null;
		byte[] buf;
		try {
			int size = AudioRecord.getMinBufferSize(AudioPlayback.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioPlayback.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size);
			recorder.startRecording();
			buf = new byte[size];
		}
		catch (Exception e) {
			// Opening or starting the microphone failed: any recorder built so far is freed and
			// the thread ends.
			if( recorder != null )
				recorder.release();
			return;
		}
		boolean talking = recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
		while( talking )
		{
			int len = recorder.read(buf, 0, buf.length);
			// talking is reset for each buffer, so the loop goes on only while some camera accepts
			// this buffer. A read that returns 0 or an error code stops it as well.
			talking = false;
			for (P2PCamDevice cam : AppContextHolder.getInstance().getCams())
			{
				if( len > 0 && cam.sendTalkAudio(buf, len) )
					talking = true;
			}
		}
		recorder.release();
	}
}
