package com.brarilia.apps.thecallfaker;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class FakeCallPlayer{
	
	MediaPlayer mediaPlayer;
	AudioManager audioManager;
	String fakeCallSoundPath;
	SharedPreferences preferences;
	Context context;
	
	/**
	 * Plays the fake call sound chosen by the user.
	 * @param context Context of the calling activity
	 */
	public void play(Context context){
		
		this.context = context;
		if(mediaPlayer != null){
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		preferences = this.context.getSharedPreferences("shrdPref", Context.MODE_PRIVATE);
		// The key is the resource id turned into decimal text, not the string's value. Any writer
		// of this setting must build the key the same way.
		fakeCallSoundPath = preferences.getString(String.valueOf(R.string.fake_in_call_sound), null); //null when no fake call sound is selected
		audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(false);
		// Playback goes to the voice-call stream with the speaker off, so the sound plays through
		// the earpiece like a real call.
		audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),0); //Set voice call stream volume to its maximum
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
	
		//Call method to play fake call sound
		this.playSound();

	}
	
	public void playSound(){
		// If no sound was chosen, or it cannot be read, nothing is started.
		if(fakeCallSoundPath != null){
			try {
				mediaPlayer.setDataSource(fakeCallSoundPath);
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (IOException e) {
				
			}
		}
	}
	
	public void stopSound(){
		mediaPlayer.stop();
		mediaPlayer.release();
	}
}
