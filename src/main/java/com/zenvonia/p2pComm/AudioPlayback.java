/*
 * Only the handle passed to startPlay is played; packets of other handles, and all packets while
 * talking, are dropped. The AudioTrack is created on the first accepted packet and released on
 * stopPlay, all under the object's lock.
 */
package com.zenvonia.p2pComm;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the live audio (8 kHz mono 16-bit PCM) of one device handle, except while talking.
 */
public class AudioPlayback
{
	static final int SAMPLE_RATE = 8000;

	private int playHandle = 0;
	private boolean talking = false;
	private AudioTrack track = null;

	public synchronized void startPlay(int handle)
	{
		playHandle = handle;
	}

	public synchronized void stopPlay(int handle)
	{
		// A stop for a handle that is no longer playing leaves the current playback untouched.
		if( playHandle != handle )
			return;
		playHandle = 0;
		if( track != null ) {
			track.release();
			track = null;
		}
	}

	public synchronized void setTalking(boolean talking)
	{
		this.talking = talking;
	}

	synchronized void play(int handle, byte[] pcm, int len)
	{
		if( handle != playHandle || talking )
			return;
		if( track == null ) {
			int size = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			// The buffer holds at least one packet: with a minimum size of 640 and a first packet
			// of 1024 bytes, it is 1024.
			track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(size, len), AudioTrack.MODE_STREAM);
			track.play();
		}
		track.write(pcm, 0, len);
	}
}
