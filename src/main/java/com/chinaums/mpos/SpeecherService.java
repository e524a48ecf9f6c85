/*
 * Speaks queued texts aloud with a Baidu SpeechSynthesizer from inside a started Android service.
 * onCreate builds the synthesizer, reads its API key and secret from the manifest meta-data,
 * routes output to the music stream at half volume and applies fixed synthesis parameters. Each
 * start intent's "words" extra is appended to a static synchronized queue. Speaking starts only
 * when the queue was empty, so one text plays at a time. When a text finishes, errors, or fails to
 * start, speakNext drops the head and speaks the next one, all under a shared static lock.
 */
package com.chinaums.mpos;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.IBinder;

import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;
import com.baidu.speechsynthesizer.publicutility.SpeechError;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.util.MyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpeecherService extends Service {

    /**
     * Created once in onCreate, then used from worker threads in startTTS and from the listener
     * callbacks.
     */
    private SpeechSynthesizer mSpeechSynthesizer;

    /**
     * Holds the last extra read in onStartCommand; it is written and read only inside the lock.
     */
    private static String words;

    /**
     * Pending texts; the head is the text being spoken, so a non-empty queue means playback is in
     * progress.
     */
    private static List<String> wordsList = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Guards the check-then-add in onStartCommand and the remove-then-start in speakNext, so an
     * arriving text and a finishing one cannot both start playback or both skip it.
     */
    private static Object lock = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable; it is driven only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Android runs onCreate before the first onStartCommand, so the synthesizer exists before
        // any text is queued.
        intSpeechSynthesizer();
    }

    /**
     * 初始化SpeechSynthesizer合成器
     */
    private void intSpeechSynthesizer() {
        // The listener is an inner class so its finish and error callbacks can reach speakNext on
        // this instance.
        mSpeechSynthesizer = new SpeechSynthesizer(MyApplication.getAppContext(), "holder",
                new NewSpeechSynthesizerListener());
        // 从清单文件获取ApiKey和SecretKey
        try {
            ApplicationInfo ai = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            mSpeechSynthesizer.setApiKey(ai.metaData.getString("com.baidu.apiKey"), ai.metaData.getString("com.baidu.secretKey"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // When the package lookup fails, this returns before the stream type, volume and
            // parameters are set.
            return;
        }
        mSpeechSynthesizer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // 音量设置为最大音量的一半
        AudioManager am = (AudioManager) MyApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        int volume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Integer division, e.g. a maximum of 15 gives 7; FLAG_PLAY_SOUND plays a feedback sound
        // on the change.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, volume / 2, AudioManager.FLAG_PLAY_SOUND);
        // 参数设置
        setParams();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no text, so nothing is queued.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        synchronized (lock) {
            words = intent.getStringExtra("words");
            // Example: with an empty queue, "A" is added and spoken at once; if "B" arrives while
            // "A" plays, it is only appended, and it starts when A's onSpeechFinish calls
            // speakNext.
            if (wordsList.size() == 0) {
                wordsList.add(words);
                startTTS(wordsList.get(0));
            } else {
                wordsList.add(words);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startTTS(final String words) {
        // A new thread per text keeps speak off the main thread, where onStartCommand runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // speak runs on its own thread. A nonzero result is logged, the text is removed
                // from the head of the queue and the next text is started.
                int result = mSpeechSynthesizer.speak(words);
                if (result != 0) {//开始合成器失败
                    MyLog.d("开始合成器失败：" + errorCodeAndDescription(result));
                    speakNext();
                }
            }
        }).start();
    }

    /** Removes the text just spoken from the head of the queue and starts the next one. */
    private void speakNext() {
        synchronized (lock) {
            // Removal goes by equality, and the first equal element is the head itself, so the
            // head is dropped.
            wordsList.remove(wordsList.get(0));
            if (wordsList.size() > 0) {
                // Called while the lock is held, but startTTS only spawns a thread, so the lock is
                // released quickly.
                startTTS(wordsList.get(0));
            }
        }
    }

    /**
     * 合成的参数，可以初始化时填写，也可以在合成前设置。
     */
    private void setParams() {
        // 设置在线发声音人： 0 普通女声（默认） 1 普通男声 2 特别男声 3 情感男声<度逍遥> 4 情感儿童声<度丫丫>
        mSpeechSynthesizer.setParam("per", "0");
        // Every parameter value is passed as a string, even the numeric ones.
        mSpeechSynthesizer.setParam("vol", "5");/*设置合成的音量，0-9，默认 5*/
        mSpeechSynthesizer.setParam("spd", "5");//设置合成的语速，0-9，默认 5
        mSpeechSynthesizer.setParam("pit", "5");//设置合成的语调，0-9，默认 5
        mSpeechSynthesizer.setParam("aue", "1");//下载的文件格式，3：mp3 ，4： pcm-16k，5： pcm-8k,6. wav
        mSpeechSynthesizer.setParam("rate", "4");//设置采样率,sampling frequency in Hz	4 : 16K     5 : 8K
        mSpeechSynthesizer.setParam("lan", "ZH");
        mSpeechSynthesizer.setParam("num", "0");//设置合成数字的方式,共有0，1，2，3 这四种，默认是0.
        mSpeechSynthesizer.setParam("en", "0");//英文发音方式 0 ：自然发音（默认）， 1 ：逐字发音。
        mSpeechSynthesizer.setParam("puc", "0");//设置标点符号的处理方式，0：保留所有标点符号，1：去掉所有标点符号
        mSpeechSynthesizer.setParam("bcg", "0");//设置背景音合成的音量，0-9，默认为0，即无背景音。
        mSpeechSynthesizer.setParam("sty", "0");//合成音频的风格，1:播音，2...童年，3...评书，4...新闻
        mSpeechSynthesizer.setParam("ter", "0");//设置合成音频所采用的压缩格式，1：speex-16k，2：speex-8k
    }


    private String errorCodeAndDescription(int result) {
        String errorDescription = SpeechError.errorDescription(result);
        // Formats the library's description followed by the numeric code in parentheses.
        return errorDescription + "(" + result + ")";
    }

    /**
     * Of these callbacks, only finish and error advance the queue; the others only log.
     */
    private class NewSpeechSynthesizerListener implements SpeechSynthesizerListener {
        /**
         * 播放开始
         */
        @Override
        public void onSpeechStart(SpeechSynthesizer speechSynthesizer) {
            MyLog.d("朗读开始");
        }

        /**
         * 播放进度回调
         */
        @Override
        public void onSpeechProgressChanged(SpeechSynthesizer speechSynthesizer, int percent) {
        }

        /**
         * 播放完成，移除已播放的文本并播放队列中的下一条
         */
        @Override
        public void onSpeechFinish(SpeechSynthesizer speechSynthesizer) {
            MyLog.d("朗读已停止");
            // Advancing here chains the queued texts one after another without any caller polling.
            speakNext();
        }

        /**
         * 当合成或者播放过程中出错时回调此接口
         */
        @Override
        public void onError(SpeechSynthesizer speechSynthesizer, SpeechError speechError) {
            MyLog.d("发生错误：" + speechError.errorDescription + "(" + speechError.errorCode + ")");
            // An error also advances the queue, so one failing text does not stall the ones behind
            // it.
            speakNext();
        }

        /**
         * 缓冲进度回调
         */
        @Override
        public void onBufferProgressChanged(SpeechSynthesizer speechSynthesizer, int i) {
        }

        @Override
        public void onSpeechPause(SpeechSynthesizer speechSynthesizer) {
            MyLog.d("朗读已暂停");
        }

        /**
         * 获取新的音频数据
         */
        @Override
        public void onNewDataArrive(SpeechSynthesizer speechSynthesizer, byte[] bytes, boolean b) {
            // The flag marks the last chunk; only the byte count is logged.
            MyLog.d("新的音频数据：" + bytes.length + (b ? "(end)" : ""));
        }

        @Override
        public void onCancel(SpeechSynthesizer speechSynthesizer) {
            MyLog.d("已取消");
        }

        @Override
        public void onStartWorking(SpeechSynthesizer speechSynthesizer) {
            MyLog.d("开始工作，请等待数据...");
        }

        @Override
        public void onSpeechResume(SpeechSynthesizer speechSynthesizer) {
            MyLog.d("朗读继续");
        }
    }
}
