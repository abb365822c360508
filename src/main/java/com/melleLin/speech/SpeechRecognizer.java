/*
 * Java face of a native speech engine. The constructors call native init with a bit mask of modes
 * and a sample rate, audio is pushed in through writeBuf, and start runs the native run method on
 * a new thread. The public on* methods forward results to whichever listeners are set. When PCM
 * logging is on, every listener except final data is a WakeupLogListenerProxy, and the setters
 * hand new listeners to that proxy instead of replacing it. The native library is loaded when the
 * class is initialized.
 */
package com.melleLin.speech;

public class SpeechRecognizer {
    /**
     * VAD模式1
     */
    public static final int RECOGNIZE_MODE_VAD = 0x00000001;
    /**
     * VAD模式2
     */
    public static final int RECOGNIZE_MODE_VAD2 = 0x00000002;
    /**
     * 唤醒模式
     */
    public static final int RECOGNIZE_MODE_WAKEUP = 0x00000004;
    /**
     * 关键词模式
     */
    public static final int RECOGNIZE_MODE_KEYWORD = 0x00000008;
    /**
     * 要及时响应
     */
    public static final int RECOGNIZE_MODE_BREAK = 0x00000010;
    /**
     * Every mode constant is a separate bit, so callers combine them with |, as in
     * RECOGNIZE_CRY_DETECT3 | RECOGNIZE_MODE_VAD.
     */
    public static final int RECOGNIZE_NS_MIC_ARRAY_DS = 0x00000020;
    public static final int RECOGNIZE_NS_MIC_ARRAY_BF = 0x00000040;
    /**
     * 去除0字节
     */
    public static final int RECOGNIZE_ZERO_ELIMI = 0x00000080;
    /**
     * 单通道降噪(等级1)
     */
    public static final int RECOGNIZE_NS_MONO1 = 0x00000100;
    /**
     * 单通道降噪（等级2）
     */
    public static final int RECOGNIZE_NS_MONO2 = 0x00000200;
    public static final int RECOGNIZE_AGC = 0x00000400;
    /**
     * 哭声检测
     */
    public static final int RECOGNIZE_CRY_DETECT = 0x00000800;
    public static final int RECOGNIZE_CRY_DETECT2 = 0x00001000;
    public static final int RECOGNIZE_CRY_DETECT3 = 0x00002000;
    /**
     * final数据识别
     */
    public static final int RECOGNIZE_FINAL = 0x40000000;
    /**
     * Used by the one-argument constructor; sampleRate below starts at the same value.
     */
    protected static final int DEFAULT_SAMPLERATE = 16000;
    protected DataListener finalDataListener;
    protected VADListener vadListener;
    protected WakeupListener wakeupListener;
    protected KeywordListener keywordListener;
    protected CryDetectListener crydetectListener;
    protected CryDetectListener2 crydetectListener2;
    protected int mode;
    protected int sampleRate = DEFAULT_SAMPLERATE;
    /**
     * Fixed at construction. It decides whether listener setters write the fields directly or pass
     * through logListenerProxy.
     */
    protected boolean isLog = false;
    protected WakeupLogListenerProxy logListenerProxy = null;
    /**
     * Lets onVAD2 fire onVADStart once per speech segment, and onVADEnd only after a start was
     * seen.
     */
    private boolean currVADFinished = true;
    private long currVADPos = 0;
    /**
     * Set only inside the worker thread that start creates, under a lock on this object. It is
     * cleared when native run returns or throws.
     */
    private volatile boolean isRunning = false;

    public SpeechRecognizer(int mode) {
        this.mode = mode;
        init(mode, DEFAULT_SAMPLERATE);
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void onCryDetect(long time, float cryIndex) {
        if (crydetectListener != null) {
            crydetectListener.onCryDetect(time, cryIndex);
        }
    }

    public void onCryDetect2(long time, float cryIndex1, float cryIndex2) {
        if (crydetectListener2 != null) {
            crydetectListener2.onOnceDetect(time, cryIndex1, cryIndex2);
        }
    }

    public void onFinalData(byte[] pcmdata, int size) {
        if (finalDataListener != null) {
            finalDataListener.onData(pcmdata, size);
        }
    }

    public void onKeyword(int i, String keyword, long timestamp, long delta, float prob) {
        if (keywordListener != null) {
            keywordListener.onKeyword(i, keyword, timestamp, delta, prob);
        }
    }

    /**
     * A positive size is speech data: the first such call after a finish emits onVADStart, then
     * every such call emits onVADData. A size of zero or less ends the segment; onVADEnd fires
     * only if a start was seen, then the flag resets. Example: sizes 320, 320, 0, 0 give start,
     * data, data, end, and nothing for the second 0. With no VAD listener set, the segment flag is
     * not touched.
     */
    public void onVAD2(long timestamp, byte[] pcmData, int size) {
        if (vadListener != null) {
            if (size > 0) {
                if (currVADFinished) {
                    vadListener.onVADStart(timestamp);
                    currVADFinished = false;
                }
                vadListener.onVADData(timestamp, pcmData, size);
            }

            if (size <= 0) { // VAD FINISH
                currVADPos = timestamp;
                if (!currVADFinished) {
                    vadListener.onVADEnd(currVADPos);
                }
                currVADFinished = true;
            }
        }
    }

    public void onWakeUp(long timestamp, long timestamp2, float wakeupIndex) {
        if (wakeupListener != null) {
            wakeupListener.onWakeUp(timestamp, timestamp2, wakeupIndex);
        }
    }

    public void setCryDetectListener(CryDetectListener listener) {
        // With logging on, the proxy keeps its place as the field value and receives the listener
        // instead.
        if (isLog) {
            logListenerProxy.setCrydetectListener(listener);
        } else {
            crydetectListener = listener;
        }
    }

    public void setCryDetectListener2(CryDetectListener2 listener) {
        if (isLog) {
            logListenerProxy.setCrydetectListener2(listener);
        } else {
            crydetectListener2 = listener;
        }
    }


    /**
     * Unlike the other setters, this one ignores isLog, because the proxy is never installed as
     * final-data listener.
     */
    public void setFinalDataListener(DataListener listener) {

        finalDataListener = listener;

    }

    public void setKeywordListener(KeywordListener listener) {
        if (isLog) {
            logListenerProxy.setKeywordListener(listener);
        } else {
            keywordListener = listener;
        }

    }

    public void setVADListener(VADListener listener) {
        if (isLog) {
            logListenerProxy.setVadListener(listener);
        } else {
            vadListener = listener;
        }
    }

    public void setWakeupListener(WakeupListener listener) {
        if (isLog) {
            logListenerProxy.setWakeupListener(listener);
        } else {
            wakeupListener = listener;
        }

    }

    public void start() {
        // This early check only avoids spawning a needless thread. Two quick calls can both pass
        // it, since isRunning is set inside the thread, so the check is repeated under the lock
        // there.
        if (isRunning) return;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // With the BREAK bit in mode, the worker asks for maximum thread priority before
                // running.
                if ((mode & SpeechRecognizer.RECOGNIZE_MODE_BREAK) != 0) {
                    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                }

                synchronized (SpeechRecognizer.this) {
                    if (isRunning) return;
                    isRunning = true;
                }

                // isRunning is cleared however run ends, so a later start can launch a new worker.
                try {
                    SpeechRecognizer.this.run();
                } finally {
                    isRunning = false;
                }
            }
        });

        thread.start();
    }

    /**
     * Writes from offset 0. AutoSpeechRecognizer's recorder feeds audio through this form.
     */
    public int writeBuf(byte[] buf, int size) {
        return writeBuf(buf, 0, size);
    }

    public int writePlayBuf(byte[] buf, int size) {
        return writePlayBuf(buf, 0, size);
    }

    public SpeechRecognizer(int mode, int sampleRate) {
        this.sampleRate = sampleRate;
        this.mode = mode;
        init(mode, sampleRate);
    }

    /**
     * With logPCM, one WakeupLogListenerProxy becomes every listener except final data before init
     * runs. Later setters fill that proxy instead of the fields.
     */
    public SpeechRecognizer(int mode, int sampleRate, boolean logPCM) {
        isLog = logPCM;
        if (isLog) {
            logListenerProxy = new WakeupLogListenerProxy();
            vadListener = logListenerProxy;
            wakeupListener = logListenerProxy;
            keywordListener = logListenerProxy;
            crydetectListener = logListenerProxy;
            crydetectListener2 = logListenerProxy;
        }
        this.sampleRate = sampleRate;
        this.mode = mode;
        init(mode, sampleRate);
    }

    public native boolean isStopped();

    public native void loadKeywordModel(String configFile, String modelFile);

    public native void loadModel(String modelPath);

    public native void loadCryDetectModel(String configFile, String modelFile);

    public native void pause(boolean flag);

    public native void pauseWakeUp(boolean pause);

    public native void release();

    /**
     * Called by start on the worker thread; isRunning stays true until it returns.
     */
    public native void run();

    public native void setCryThresh(float threshold);

    public native void setNSMonoLevel(int level);

    public native void setVADLevel(int mode);

    public native void setVADMaxGapsilence(int maxGapsilence);

    public native void setVADMaxStartsilence(int maxStartsilence);

    public native void stop();

    /**
     * Called by every constructor with the mode mask and sample rate.
     */
    private native void init(int mode, int sampleRate);

    public native int writeBuf(byte[] buf, int offset, int size);

    public native int writePlayBuf(byte[] buf, int offset, int size);

    static {
        // Runs once when the class is initialized, before any native method can be called.
        System.loadLibrary("wakeUp");
    }
}
