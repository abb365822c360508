/*
 * Captures mono 16-bit PCM from the microphone and hands each buffer to a subclass through
 * onRecordBuf. start() may open a timestamped .pcm log file, then builds an AudioRecord sized to
 * the platform minimum buffer and launches a RecordingTask thread. stop() raises the stopped flag
 * and waits for that thread to set threadQuited. Only then does it release the recorder and close
 * the log. The two volatile flags are the hand-off between the caller's thread and the recording
 * thread.
 */
package com.melleLin;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class PcmRecorder {
    int sampleRate = 44100;
    int channel = AudioFormat.CHANNEL_IN_MONO;
    int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Both start true, so a new instance counts as stopped. start() clears them, and RecordingTask
     * sets them back when it exits.
     */
    volatile boolean stopped = true, threadQuited = true;
    protected AudioRecord recorder;
    private Thread recordThread;

    public PcmRecorder(int sampleRate, boolean logPCM) {
        this.sampleRate = sampleRate;
        this.logPCM = logPCM;
    }

    public boolean isStopped() {
        return stopped;
    }

    FileOutputStream fos = null;
    private boolean logPCM;

    public void start() {
        if (!stopped) {
            return;
        }
        if (logPCM && fos == null) {
            // 保存语音数据
            String fileDirPath = "/sdcard/wave/";
            File fileDir = new File(fileDirPath);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            try {
                // If opening fails, fos stays null and recording goes on without a log.
                fos = new FileOutputStream(fileDir.getAbsolutePath() + "/adata_" + System.currentTimeMillis() + ".pcm");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate,
                channel, audioFormat);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                channel, audioFormat, bufferSize);

        try {
            recorder.startRecording();
        } catch (IllegalStateException e) {
            // The recorder was not started, so stop() would never release it.
            recorder.release();
            recorder = null;
            throw e;
        }
        recordThread = new Thread(new RecordingTask(this,bufferSize));
        // Cleared before the thread starts, so its loop does not exit at once.
        stopped = false;
        threadQuited = false;
        recordThread.start();
    }
    // 录音交给子类处理
    public abstract  void onRecordBuf(byte[] tmpBuf,int nread);

    public void stop() {
        if (stopped)
            return;

        // Stop Recording
        stopped = true;
        try {
            // Polls every 10 ms until RecordingTask leaves its loop, so the recorder is not
            // stopped or released while a read may still be using it. On interrupt it proceeds
            // anyway.
            while (!threadQuited){
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        recorder.stop();
        recorder.release();
        recorder = null;

        try {
            if (fos != null) {
                fos.flush();

                fos.close();
                fos = null;
            }
        } catch (IOException ioe) {
        }
    }
}
