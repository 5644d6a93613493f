/*
 * Entry activity that sets up the game's shared helpers, shows a GameView and forwards lifecycle
 * events to it. onCreate initialises the Facebook, high-score, music and storage helpers, applies
 * the saved mute options and then builds the view. Pause and resume stop and restart the music and
 * the view, and in non-debug builds unmute or mute the system sound stream. Back presses and
 * activity results go to the view and the active Facebook session, and onDestroy releases the
 * music player before ending the process.
 */
package com.brarania.ninjato;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import com.facebook.Session;
import com.brarania.ninjato.render.GameView;
import com.brarania.ninjato.utils.FacebookTools;
import com.brarania.ninjato.utils.HighScores;
import com.brarania.ninjato.utils.MusicPlayer;
import com.brarania.ninjato.utils.Storage;

public class MainActivity extends Activity {
	private GameView view;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
		// Initialize any required static data
		FacebookTools.Init(this);
		HighScores.Init(getPreferences(MODE_PRIVATE));
		MusicPlayer.Init(this);
		// HighScores and Storage both read this activity's private preferences; Storage must be
		// initialised before the Fetch calls below read the two mute flags, which default to false
		// when absent.
		Storage.Init(getPreferences(MODE_PRIVATE));

		// Apply options
		MusicPlayer.Fetch().SetMute(Storage.Fetch().GetBoolean("muted", false));
		MusicPlayer.Fetch().SetMuteSound(Storage.Fetch().GetBoolean("mutedSound", false));
        
		// The view is built only after music and options are ready, because onPause and onResume
		// below call into it.
		view = new GameView(this);
		
        setContentView(view);
    }
    
    @Override
	public void onPause(){
		super.onPause();
		MusicPlayer.Fetch().Pause();
		view.Pause();
		if(!BuildConfig.DEBUG){
			// Unmute the system stream while the game is paused
			AudioManager mgr = (AudioManager)getSystemService(AUDIO_SERVICE);
			// The system stream is unmuted while the game is in the background.
			mgr.setStreamMute(AudioManager.STREAM_SYSTEM, false);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MusicPlayer.Fetch().Play();
		view.Resume();
		if(!BuildConfig.DEBUG){
			// Mute the system stream while the game is running
			AudioManager mgr = (AudioManager)getSystemService(AUDIO_SERVICE);
			// The system stream is muted again while the game is in the foreground.
			mgr.setStreamMute(AudioManager.STREAM_SYSTEM, true);
		}
	}
    
    @Override
	public void onBackPressed() {
		// The activity only takes its default back action when the view reports it has nothing
		// left to handle.
		if(view.Back())
			super.onBackPressed();
	}
    
    @Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Forwarding the result lets a pending Facebook login or dialog finish on the active
		// session.
		super.onActivityResult(requestCode, resultCode, data);
		//Facebook interactions
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
    
    @Override
    public void onStop(){
    	super.onStop();
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	// The player is released before the process is killed, because no later callback will run.
    	MusicPlayer.Fetch().Release();
    	// Kill the process
    	android.os.Process.killProcess(android.os.Process.myPid());
    }
}
