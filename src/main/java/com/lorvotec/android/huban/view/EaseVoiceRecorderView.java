/*
 * Press-to-talk overlay. A caller forwards the talk button's touch events to
 * onPressToSpeakBtnTouch, which starts a MediaRecorder on press. On release it stops the recorder,
 * hides the overlay and reports the file and whole seconds through the callback. The recorder
 * field is non-null only while recording, and the UP and CANCEL handling depends on that.
 */
package com.lorvotec.android.huban.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.LogUtility;

import java.io.File;

/**
 * 按住说话：按下开始录音(AMR)并显示提示，松开结束并回调文件和秒数；不足1秒的丢弃
 */
public class EaseVoiceRecorderView extends LinearLayout {
	private static final String VOICE_DIR = CommonConfig.CORP_PATH + "voice/";
	private MediaRecorder recorder;
	private String voiceFilePath;
	/**
	 * Taken from elapsedRealtime, so wall-clock changes do not affect the length.
	 */
	private long startTime;

	public interface EaseVoiceRecorderCallback {
		void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
	}

	public EaseVoiceRecorderView(Context context) {
		this(context, null);
	}

	public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		int pad = (int) (16 * density);
		setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0x99000000);
		bg.setCornerRadius(8 * density);
		setBackground(bg);
		ImageView mic = new ImageView(context);
		mic.setImageResource(R.drawable.record);
		addView(mic);
		TextView hint = new TextView(context);
		hint.setTextColor(Color.WHITE);
		hint.setText("手指松开，发送语音");
		addView(hint);
		// 只在录音时显示
		setVisibility(GONE);
	}

	public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback callback) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setPressed(true);
			startRecording();
			// Consuming DOWN makes the following MOVE and UP events reach this handler.
			return true;
		case MotionEvent.ACTION_MOVE:
			return true;
		case MotionEvent.ACTION_UP:
			v.setPressed(false);
			// recorder is null if startRecording failed, so nothing is reported or deleted.
			if (recorder != null) {
				int length = stopRecording();
				// Seconds are truncated, so a 1.9 second hold gives 1 and is sent, while 0.8
				// seconds gives 0 and the file is deleted.
				if (length >= 1) {
					callback.onVoiceRecordComplete(voiceFilePath, length);
				} else {
					new File(voiceFilePath).delete();
					Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			v.setPressed(false);
			// A cancelled gesture always discards the file, whatever its length.
			if (recorder != null) {
				stopRecording();
				new File(voiceFilePath).delete();
			}
			return true;
		default:
			return false;
		}
	}

	private void startRecording() {
		try {
			new File(VOICE_DIR).mkdirs();
			// The timestamp name keeps each recording in its own file.
			voiceFilePath = VOICE_DIR + System.currentTimeMillis() + ".amr";
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setAudioChannels(1);
			// Narrowband AMR: mono at 8000 Hz.
			recorder.setAudioSamplingRate(8000);
			recorder.setOutputFile(voiceFilePath);
			recorder.prepare();
			recorder.start();
			// Recorded after start succeeds, so setup time is not counted in the length.
			startTime = SystemClock.elapsedRealtime();
			setVisibility(VISIBLE);
		} catch (Exception e) {
			LogUtility.i("EaseVoiceRecorderView", e.getMessage());
			// Released so the next press starts fresh, and nulled so a later UP skips reporting.
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 停止录音，返回秒数
	 */
	private int stopRecording() {
		setVisibility(GONE);
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 时间太短时stop会失败
			LogUtility.i("EaseVoiceRecorderView", e.getMessage());
		}
		// Released even when stop failed, and nulled so later events treat the recording as
		// finished.
		recorder.release();
		recorder = null;
		return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
	}
}
