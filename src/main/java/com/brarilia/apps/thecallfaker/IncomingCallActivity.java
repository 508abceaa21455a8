/*
 * Shows a full-screen simulated incoming call over the lock screen, taking the caller name, number
 * and ringtone from "shrdPref". onCreate chooses ringtone and vibration by ringer mode and starts
 * a once-a-second timer that ends the call as missed on its 29th tick. It also wires three touch
 * listeners: slide answer right to open ActiveCallActivity, slide decline left to end the call, or
 * drag the reject holder to reveal canned replies. Every exit calls stopRinging, the ringtone
 * resetter, then finish. When "isUserPre" is true, declining, replying and timing out write a call
 * log entry stamped with callStartTime; answering writes none here.
 */
package com.brarilia.apps.thecallfaker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class IncomingCallActivity extends Activity {
	
	AudioManager audioManager;
	TextView callerNameView, callerNumberView;
	Button answerButton, declineButton, rejectMessageButton;
	SharedPreferences prefs;
	/**
	 * onCreate copies these replies into excuseItems, which backs the reply list.
	 */
	String ringtoneUri, excuses[] = { "I am in meeting, call you later",
			"I'll call you right back", "Can't talk now. What's up?", "Driving now" };
	LinearLayout answerSupport, declineSupport;
	ArrayList<String> excuseItems = new ArrayList<String>();
	ArrayAdapter<String> excuseAdapter;
	ListView excuseList;
	Vibrator vibrator;
	Ringtone ringtone;
	/**
	 * Shared by all three touch listeners, and overwritten on each ACTION_DOWN.
	 */
	private int touchStartX;
	/**
	 * isVibrating and isRinging record what onCreate started, so stopRinging knows what to stop.
	 * boundsSaved makes originalRejectY be captured only on the first touch of the reject holder.
	 */
	boolean isVibrating, isRinging, boundsSaved;
	RingtoneResetter ringtoneResetter;
	private AlphaAnimation fadeAnimation;
	RelativeLayout rootView, rejectButtonHolder;
	private TranslateAnimation slideAnimation;
	/**
	 * originalRejectY is the holder's first-seen Y plus 1 and is restored after a downward slide.
	 * rejectStartY and rootHeight are refreshed on every touch-down.
	 */
	private int originalRejectY, rejectStartY, rootHeight;
	CallLogWriter callLogWriter = new CallLogWriter();
	long callStartTime;
	/**
	 * There is a single Timer per activity. stopRinging cancels it, and a cancelled
	 * java.util.Timer rejects new tasks, so the countdown can run only once per instance.
	 */
	Timer countdownTimer = new Timer();
	/**
	 * Created during construction on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	final Handler uiHandler = new Handler();
	/**
	 * Counts timer ticks. It is only incremented inside runnables posted to uiHandler.
	 */
	int secondsElapsed = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incoming_call);
		
		// show over the lock screen, dismiss the keyguard and turn the screen on
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
		// start call time -> supplier for call logs
		callStartTime = System.currentTimeMillis();
		
		// grab controls
		
		callerNameView = (TextView) findViewById(R.id.callerName0);
		callerNumberView = (TextView) findViewById(R.id.callerNumber0);
		answerButton = (Button) findViewById(R.id.btnReceiveCall0);
		declineButton = (Button) findViewById(R.id.btnCutCall0);
		rejectButtonHolder = (RelativeLayout) findViewById(R.id.rejectButtonHolder);
		answerSupport = (LinearLayout) findViewById(R.id.supportReceive);
		declineSupport = (LinearLayout) findViewById(R.id.supportCut);
		rejectMessageButton = (Button) findViewById(R.id.rejectCallWithMessage);
		rootView = (RelativeLayout) findViewById(R.id.rootViewIncoming);
		excuseList = (ListView) findViewById(R.id.listOfExcuxes);
		ringtoneResetter = new RingtoneResetter();
		// set booleans
		isVibrating = false;
		isRinging = false;
		boundsSaved = false;
		
		// get shared preferences
		
		prefs = getSharedPreferences("shrdPref", MODE_PRIVATE);
		// set caller name if available, otherwise use a default
		callerNameView.setText(prefs.getString(String.valueOf(R.string.fake_caller_name), "Temp"));
		// set caller number if available, otherwise use a default
		callerNumberView.setText(prefs.getString(String.valueOf(R.string.fake_caller_number),
				"1234567890"));
		// ringtone uri, null means the default ringtone
		
		ringtoneUri = prefs.getString(String.valueOf(R.string.fake_caller_ringtone), null);
		
		// get audiomanager
		audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		
		// set ringer depending on phone settings
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			isVibrating = false;
			isRinging = false;
			startAutoDeclineTimer();
		} else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			playRingtone(ringtoneUri);
			startAutoDeclineTimer();
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// The pattern starts at once, vibrates 1000 ms and pauses 1000 ms. Repeat index 0
			// loops it from the start until it is cancelled.
			long pattern[] = {0,1000,1000};
			vibrator.vibrate(pattern, 0);
			isVibrating = true;
			isRinging = true;
		} else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			playRingtone(ringtoneUri);
			startAutoDeclineTimer();
			isVibrating = false;
			isRinging = true;
		}
		answerButton.setOnTouchListener(new AnswerSlideListener());
		declineButton.setOnTouchListener(new DeclineSlideListener());
		rejectMessageButton.setOnTouchListener(new RejectMessageSlideListener());
		
		for (String value : excuses) {
			excuseItems.add(value);
		}
		excuseAdapter = new ArrayAdapter<String>(getApplicationContext(),
				android.R.layout.simple_list_item_1, excuseItems);
		excuseList.setAdapter(excuseAdapter);
		
		excuseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				// Writing a log entry is gated on the "isUserPre" flag. The entry uses the incoming
				// type, the same as slide-to-decline.
				if (prefs.getBoolean("isUserPre", false)) {
					callLogWriter.insertCallLog(getBaseContext().getContentResolver(), String
							.valueOf(callerNumberView.getText()), CallLog.Calls.INCOMING_TYPE, callStartTime, 0);
				}
				// Only a toast reports the reply; the clicked row and its text are not used here.
				Toast.makeText(getApplicationContext(), "Message sent", Toast.LENGTH_SHORT).show();
				stopRinging();
				ringtoneResetter.clearCallerRingtone(getApplicationContext());
				finish();
				
			}
		});
		
		
	}
	
	/**
	 * The null test reads the field ringtoneUri but parses the parameter; onCreate passes that
	 * same field. The result is kept in ringtone so stopRinging can stop it.
	 */
	public void playRingtone(String data) {
		if (ringtoneUri != null) {
			ringtone = RingtoneManager.getRingtone(this, Uri.parse(data));
		} else {
			ringtone = RingtoneManager.getRingtone(getApplicationContext(),
					Settings.System.DEFAULT_RINGTONE_URI);
		}
		ringtone.play();
	}
	
	public void startAutoDeclineTimer() {
		
		// The task runs on the Timer's own thread and only posts to uiHandler, so counting, log
		// writing and finish happen on the UI thread.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				uiHandler.post(new Runnable() {
					
					@Override
					public void run() {
						secondsElapsed++;
						// The first tick fires immediately (delay 0), so tick 29 arrives about 28
						// s in. Only then does the call end, logged as missed.
						if (secondsElapsed > 28) {
							if (prefs.getBoolean("isUserPre", false)) {
								callLogWriter.insertCallLog(getBaseContext().getContentResolver(),
										String.valueOf(callerNumberView.getText()), CallLog.Calls.MISSED_TYPE,
										callStartTime, 0);
							}
							stopRinging();
							ringtoneResetter.clearCallerRingtone(getApplicationContext());
							finish();
						}
					}
				});
				
			}
		};
		
		// A delay of 0 and a period of 1000 ms give the first tick at once, then one per second.
		countdownTimer.schedule(task, 0, 1000);
		
		
	}
	
	@Override
	public void onBackPressed() {
		// The default back handling finishes the activity. Sound, vibration, the timer and the
		// caller ringtone are also stopped here.
		super.onBackPressed();
		
		stopRinging();
		ringtoneResetter.clearCallerRingtone(getApplicationContext());
		finish();
		
	}
	
	public void stopRinging() {
		// The timer is cancelled on every exit path, so no tick can finish the activity a second
		// time or write a missed-call entry afterwards.
		countdownTimer.cancel();
		if (isVibrating || isRinging) {
			// onCreate sets only three flag pairs: both false (silent), both true (vibrate) and
			// ringing only (normal). These branches stop exactly what was started, and a silent
			// call touches neither object.
			if (isVibrating && isRinging) {
				vibrator.cancel();
				ringtone.stop();
			} else if (!isVibrating && isRinging) {
				ringtone.stop();
			}
			
		}
	}
	
	/**
	 * On touch-down, fades the decline button out and makes it unclickable. While moving,
	 * answerButton follows the finger. On release, decline fades back and the call is either
	 * answered or the button snaps back.
	 */
	private final class AnswerSlideListener implements View.OnTouchListener {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = true;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchStartX = (int) event.getRawX();
				fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
				fadeAnimation.setDuration(300);
				fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						declineButton.setAlpha(0.0f);
						declineButton.setClickable(false);
					}
				});
				declineButton.startAnimation(fadeAnimation);
				
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
				fadeAnimation.setDuration(300);
				fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						declineButton.setAlpha(1.0f);
						declineButton.setClickable(true);
					}
				});
				declineButton.startAnimation(fadeAnimation);
				
				// Answers when the release point is more than 30 px right of the decline button's
				// left edge. For example, with decline at X 600, a release at 640 gives 610 > 600
				// and answers, while 620 gives 590 and snaps back beside answerSupport.
				if (event.getRawX() - 30.0f > declineButton.getX()) {
					answerButton.setAlpha(0.0f);
					declineButton.setAlpha(0.0f);
					Intent intent = new Intent(IncomingCallActivity.this, ActiveCallActivity.class);
					// The extra carries the answer moment in epoch milliseconds.
					intent.putExtra("callPickingTime", System.currentTimeMillis());
					startActivity(intent);
					
					stopRinging();
					ringtoneResetter.clearCallerRingtone(getApplicationContext());
					finish();
				} else {
					answerButton.setX(answerSupport.getX() - answerButton.getWidth());
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// The new X is rawX - width + touchStartX. For example, width 100, touchStartX 50
				// and rawX 200 give X 150.
				answerButton.setX(event.getRawX() - (answerButton.getWidth() - touchStartX));
				
			} else {
				// Other actions, such as ACTION_CANCEL, are reported as not handled.
				handled = false;
			}
			return handled;
		}
	}
	
	/**
	 * Mirrors the answer slider. Touch-down hides the answer button, the move drags decline, and
	 * release either declines or snaps decline back to the right of declineSupport.
	 */
	private final class DeclineSlideListener implements View.OnTouchListener {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = true;
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchStartX = (int) event.getRawX();
				fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
				fadeAnimation.setDuration(300);
				fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						answerButton.setAlpha(0.0f);
						answerButton.setClickable(false);
					}
				});
				answerButton.startAnimation(fadeAnimation);
				
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
				fadeAnimation.setDuration(300);
				fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						answerButton.setAlpha(1.0f);
						answerButton.setClickable(true);
					}
				});
				answerButton.startAnimation(fadeAnimation);
				
				// Declines when the release point plus 30 lies left of the answer button's right
				// edge. For example, with answer at X 40 and width 100 the edge is 140, so a
				// release at 100 gives 130 < 140 and declines. The logged entry has duration 0.
				if (event.getRawX() + 30.0f < answerButton.getX() + answerButton.getWidth()) {
					if (prefs.getBoolean("isUserPre", false)) {
						callLogWriter.insertCallLog(getBaseContext().getContentResolver(), String
								.valueOf(callerNumberView.getText()), CallLog.Calls.INCOMING_TYPE, callStartTime, 0);
					}
					answerButton.setAlpha(0.0f);
					declineButton.setAlpha(0.0f);
					
					stopRinging();
					ringtoneResetter.clearCallerRingtone(getApplicationContext());
					finish();
				} else {
					declineButton.setX(declineSupport.getX() + declineSupport.getWidth());
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// The new X is rawX + 150 - width + touchStartX, keeping the button offset 150 px
				// further right than the answer slider's formula.
				declineButton.setX(event.getRawX() + 150.0f
						- (declineButton.getWidth() - touchStartX));
				
			} else {
				handled = false;
			}
			return handled;
		}
	}
	
	/**
	 * lastY holds the latest drag position minus 50 and is reset to 0 on every touch-down. A tap
	 * with no movement therefore always takes the second branch on release.
	 */
	private final class RejectMessageSlideListener implements View.OnTouchListener {
		
		int lastY;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = true;
			
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchStartX = (int) event.getRawX();
				lastY = 0;
				if (!boundsSaved) {
					originalRejectY = (int) rejectButtonHolder.getY() + 1;
					boundsSaved = true;
				}
				rejectStartY = (int) rejectButtonHolder.getY();
				rootHeight = rootView.getHeight();
				
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// If the last drag point lies below the holder's starting Y, the first branch runs
				// with the reject_with_message background and finally sets Y back to
				// originalRejectY. Otherwise the hide background is used and the holder is parked
				// at rootHeight minus its height.
				if (lastY > rejectStartY) {
					// This is the gap from the bottom of the button to the bottom of the root. For
					// example, root 1000, holder Y 700 and button height 80 give 220.
					int yOffset = rootHeight
							- ((int) rejectButtonHolder.getY() + rejectMessageButton.getHeight());
					slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f,
							Animation.ABSOLUTE, yOffset);
					slideAnimation.setRepeatCount(0);
					slideAnimation.setDuration(300);
					// With fill disabled, the translation is dropped when the animation ends, and
					// the listener's setY fixes the final position.
					slideAnimation.setFillEnabled(false);
					slideAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							rejectMessageButton.setBackgroundResource(R.drawable.reject_with_message);
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {}
						
						// set bounds
						@Override
						public void onAnimationEnd(Animation animation) {
							rejectButtonHolder.setY(originalRejectY);
						}
					});
					rejectButtonHolder.startAnimation(slideAnimation);
					
				} else {
					slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, -15.0f,
							Animation.ABSOLUTE, rootHeight - rejectButtonHolder.getHeight()
									- rejectButtonHolder.getY());
					slideAnimation.setRepeatCount(0);
					slideAnimation.setDuration(300);
					slideAnimation.setFillEnabled(false);
					slideAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							rejectMessageButton.setBackgroundResource(R.drawable.reject_with_message_hide);
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {}
						
						// set bounds
						@Override
						public void onAnimationEnd(Animation animation) {
							rejectButtonHolder.clearAnimation();
							rejectButtonHolder.setY(rootHeight - rejectButtonHolder.getHeight());
						}
					});
					rejectButtonHolder.startAnimation(slideAnimation);
				}
				
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Both the stored point and the new holder Y sit 50 px above the raw touch.
				lastY = (int) event.getRawY();
				lastY -= 50;
				// The holder follows the finger only while its bottom, less 51 px, is below
				// rootHeight; the check uses the position before each move. For example, with root
				// 1000 and height 200, Y 900 gives 1049 and moves, but Y 850 gives 999 and stays.
				if (rejectButtonHolder.getY() + rejectButtonHolder.getHeight() - 51.0f > rootHeight)
				rejectButtonHolder.setY(event.getRawY() - 50.0f);
				
			} else {
				handled = false;
			}
			return handled;
		}
	}
}
