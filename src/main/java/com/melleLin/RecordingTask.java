/*
 * Drains a PcmRecorder's AudioRecord on its own thread. It reads chunks of up to bufferSize bytes
 * until the owner's stopped flag is set or a read fails. Each chunk goes to the owner's onRecordBuf
 * and, when a log stream is open, is appended to it.
 */
package com.melleLin;

import java.io.IOException;

public final class RecordingTask implements Runnable{
    public final PcmRecorder owner;
    public final int bufferSize;

    public RecordingTask(PcmRecorder owner, int bufferSize) {
        this.owner = owner;
        this.bufferSize = bufferSize;
    }

    @Override
    public final void run() {
        try {
            byte[] tmpBuf = new byte[bufferSize];
            while (!owner.stopped) {
                int nread = owner.recorder.read(tmpBuf, 0, bufferSize);
                if (nread > 0) {
                    owner.onRecordBuf(tmpBuf, nread);
                    // 开启PCM日志时写入文件
                    try {
                        if (owner.fos != null)owner.fos.write(tmpBuf,0, nread);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (nread < 0) {
                    // Negative counts are AudioRecord error codes. The recorder does not recover
                    // from them, so the error is logged and the loop ends.
                    new IOException("record error:" + nread).printStackTrace();
                    break;
                }
            }
        } finally {
            // Runs even if a callback throws, so PcmRecorder.stop, which polls threadQuited, is
            // not left waiting.
            owner.stopped = true;
            owner.threadQuited = true;
        }
        }
}
