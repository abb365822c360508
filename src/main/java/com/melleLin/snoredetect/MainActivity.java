/*
 * Runs continuous detection on microphone audio at 16 kHz. On Android 11 and later, onStart first
 * asks for all-files access, then for the record-audio permission. Once that is granted,
 * startRecognizer loads the native library, builds an AutoSpeechRecognizer with cry detection and
 * VAD, copies the model from assets into app storage and registers DetectListener instances.
 * onPause stops the recognizer, and onResume posts a RecordStartTask after 500 ms. onDestroy
 * releases the recognizer, sound pool and animators. Views, sound pool, animators and handler are
 * public fields, and the activity itself is passed to the app.snore helpers.
 */
package com.melleLin.snoredetect;

import app.snore.RecordStartTask;
import app.snore.DetectListener;
import app.snore.ResultHandler;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melleLin.speech.AutoSpeechRecognizer;
import com.melleLin.speech.SpeechRecognizer;
import com.melleLin.util.AssetsUtil;

import base.BaseActivity;

import java.io.File;
import java.io.IOException;

public class MainActivity extends BaseActivity {

    /**
     * Passed both to the recognizer and to the microphone recorder it builds internally.
     */
    public final int sampleRate = 16000;
    public ResultHandler statusView;
    public LinearLayout container;
    public SoundPool soundPool;
    public int soundId;
    public AutoSpeechRecognizer recognizer = null;
    public int snoreCount = 0;
    public ProgressBar progressBar;
    public final Handler handler = new Handler();

    public ObjectAnimator[] scaleAnimators;

    /**
     * Returns a new listener on each call, so each of the three callback kinds gets its own
     * DetectListener.
     */
    private DetectListener getListener() {
        return new DetectListener(this);
    }

    private void loadModel() {
        // The asset is copied into the files directory on every call, and loadCryDetectModel is
        // given the directory and file name of that copy. An IOException is rethrown unchecked, so
        // it is not caught by startRecognizer's UnsatisfiedLinkError handler.
        final String modelDir = getFilesDir().toString() + "/snoredetect/";
        final String modelName = "mel_snore.mymodel";
        try {
            new File(modelDir).mkdirs();
            AssetsUtil.copyAssetFile(getAssets(), modelName, modelDir + modelName);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        recognizer.loadCryDetectModel(modelDir, modelName);
    }

    public final void startRecognizer() {
        // A non-null recognizer means setup already ran, since onStart runs again each time the
        // activity becomes visible.
        if (recognizer != null) {
            return;
        }

        try {
            // A missing library surfaces here as UnsatisfiedLinkError and is shown as a toast
            // instead of ending the activity.
            System.loadLibrary("wakeUp");

            // Combines cry detection variant 3 with VAD mode 1. The true flag turns on PCM logging
            // in the recorder and routes the listener setters below into the log proxy.
            recognizer = new AutoSpeechRecognizer(SpeechRecognizer.RECOGNIZE_CRY_DETECT3 | SpeechRecognizer.RECOGNIZE_MODE_VAD, sampleRate, true);
            recognizer.setVADMaxGapsilence(1000);
            recognizer.setVADMaxStartsilence(500);
            // Runs after construction because it calls loadCryDetectModel on recognizer, and
            // before start begins feeding audio.
            loadModel();
            recognizer.setCryDetectListener(getListener());
            recognizer.setCryDetectListener2(getListener());
            recognizer.setVADListener(getListener());
            // Starts both the microphone recording thread and the native processing thread.
            recognizer.start();
        } catch (UnsatisfiedLinkError exception) {
            Toast.makeText(this, "加载本地库失败，请确保安装包完整", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        statusView = new ResultHandler(this, findViewById(R.id.wpm_text_view));
        container = findViewById(R.id.listen_output_area);
        container.setVisibility(View.GONE);

        View[] bars = new View[]{findViewById(R.id.v1), findViewById(R.id.v2), findViewById(R.id.v3)};
        scaleAnimators = new ObjectAnimator[bars.length];
        for (int i = 0; i < bars.length; i++) {
            // Each bar scales vertically between 20% and 100%, with periods of 300, 400 and 500 ms
            // so they move out of step. REVERSE with INFINITE makes them bounce until cancelled.
            scaleAnimators[i] = ObjectAnimator.ofFloat(bars[i], "scaleY", 0.2f, 1.0f);
            scaleAnimators[i].setDuration(300 + 100 * i);
            scaleAnimators[i].setRepeatMode(ValueAnimator.REVERSE);
            scaleAnimators[i].setRepeatCount(ValueAnimator.INFINITE);
        }

        // 创建声音池
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)     // 非电话提示音
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)  // 声音效果
                .build();
        // With one stream allowed, playing the sound again while it is still playing stops the
        // earlier stream.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(attrs)
                .build();
        // The id is usable at once, but SoundPool loads asynchronously, so a play call before
        // loading finishes produces no sound.
        soundId = soundPool.load(this, R.raw.xiaoshui, 1);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setMax(100);
        // Kept in a field so each progress update can move it back in handler's queue.
        progressTask = new RecordStartTask(this, 0);
    }

    public RecordStartTask progressTask;

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (recognizer != null) {
            recognizer.release();
        }

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (scaleAnimators != null) {
            for (ObjectAnimator anim : scaleAnimators) {
                anim.cancel();
            }
        }

        // 取消待执行任务
        if (handler != null) {
            // Drops any pending run of progressTask or of the restart posted by onResume.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // 停止录音监听
        if (recognizer != null) {
            // Stops the recorder and native processing but keeps the recognizer object, so
            // onResume can start it again.
            recognizer.stop();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            // Matches the request code passed to requestPermissions in onStart.
            case 1: {
                // An empty result array comes from an interrupted request. It is handled like a
                // denial and closes the activity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startRecognizer();
                } else {
                    Toast.makeText(this, "需要录音权限才能使用此功能", Toast.LENGTH_LONG).show();
                    this.finish();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Only restarts after an earlier successful setup. The very first start comes from onStart
        // instead.
        if (recognizer != null) {
            handler.postDelayed(new RecordStartTask(this, 1), 500);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Without all-files access, it opens the settings screen and returns. Recording setup then
        // waits until the user comes back and onStart runs again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
                return;
            }
        }
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        } else {
            startRecognizer();
        }
    }
}
