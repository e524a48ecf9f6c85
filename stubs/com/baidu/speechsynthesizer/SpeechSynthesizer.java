// Stand-in for Baidu speech's SpeechSynthesizer: nothing is spoken; each text given to speak() is added to
// SpeechSynthesizer.spoken and the listener gets start, progress 100 and finish on the main looper, as after playback.
package com.baidu.speechsynthesizer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.speechsynthesizer.publicutility.SpeechError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {
	/** Every text spoken by any synthesizer, in order. */
	public static final List<String> spoken = Collections.synchronizedList(new ArrayList<String>());

	private final SpeechSynthesizerListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, String> params = new HashMap<String, String>();
	private String apiKey;
	private String secretKey;
	private int audioStreamType;

	public SpeechSynthesizer(Context context, String holder, SpeechSynthesizerListener listener) {
		this.listener = listener;
	}

	public void setApiKey(String apiKey, String secretKey) {
		this.apiKey = apiKey;
		this.secretKey = secretKey;
	}

	public void setAudioStreamType(int streamType) {
		this.audioStreamType = streamType;
	}

	public int setParam(String key, String value) {
		params.put(key, value);
		return 0;
	}

	/** Returns 0 when the text is taken, or an error code (no callbacks) when there is no text. */
	public int speak(String text) {
		if (text == null || text.length() == 0) {
			return SpeechError.ERROR_TEXT_EMPTY;
		}
		spoken.add(text);
		final SpeechSynthesizer self = this;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStartWorking(self);
				listener.onSpeechStart(self);
				listener.onSpeechProgressChanged(self, 100);
				listener.onSpeechFinish(self);
			}
		});
		return 0;
	}

	/** Stops the current speech: callbacks not yet delivered are dropped. */
	public void cancel() {
		handler.removeCallbacksAndMessages(null);
	}
}
