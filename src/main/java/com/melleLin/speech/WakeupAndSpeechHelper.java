/*
 * Turns a recognizer's VAD and wakeup callbacks into one cycle: wait for a wakeup, then capture
 * one utterance. The constructor registers this object as the recognizer's VAD and wakeup
 * listener, and every event is passed on to optional outer listeners. After a wakeup, a caller
 * uses startWaitSpeech to pause capture and then startSpeech to resume it and enter WaitSpeech;
 * audio that arrives in WaitSpeech is copied into a fixed buffer. The cycle ends in
 * finishWaitSpeech, which reports success or failure and returns to WaitWakeUp; it is reached when
 * the buffer fills, when a VAD segment ends with enough speech, or on a timeout matched against
 * the wakeup counter.
 */
package com.melleLin.speech;

import java.util.logging.Logger;

public class WakeupAndSpeechHelper implements VADListener,WakeupListener {
    
    
    /**
     * startWaitSpeech sets WaitStartSpeech and startSpeech sets WaitSpeech; only finishWaitSpeech
     * returns the status to WaitWakeUp.
     */
    public enum HelperStatus {
        WaitWakeUp,//等唤醒中（于此同时录音vad），此时会通知VAD事件，但不回调语音完成
        WaitStartSpeech,//刚刚唤醒（此时已暂停录音识别和唤醒）
        WaitSpeech         //正在识别语音完成中（于此同时录音vad），会通知Vad事件和语音完成事件
    }
    

    
    protected SpeechRecognizer recognizer=null;
    
    protected VADListener vadListener=null;
    protected WakeupListener wakeupListener=null;
    protected WakeupAndSpeechListener wsListener=null;
    
    
    protected int sampleBytes=2;
    
    /**
     * Capture buffer, sized once in the constructor and reused for every utterance; audio beyond
     * its length is dropped, and filling it ends the utterance.
     */
    protected byte[] speech=null;
    protected int speechLen=0;
    /**
     * False only between startSpeech and the next finishWaitSpeech; speechTimeOut checks it so a
     * capture that already ended is not reported a second time.
     */
    protected boolean speechCallbacked=true;
    
    protected volatile HelperStatus status = HelperStatus.WaitWakeUp;
    protected long speechStart=0;
    protected long speechEnd=0;
    
    //用于记录检测到语音活动的次数
    protected int vadIdx=0;
    protected int wakeupIdx=0;
    
    //超时时，wakeupIdx可能已变化，所以需要保存该超时是因为哪次唤醒
    protected int timeOutIdx=0;
    
    
    //记录语音中首个和最后一个语音活动的序号
    protected int speechVADStart=0;
    protected int speechVADEnd=0;
    
    protected  boolean isInVAD=false;
    
    protected Logger log = Logger.getLogger(WakeupAndSpeechHelper.class.getName());
    
    protected   WakeupLogListenerProxy logListenerProxy =null;
    
    public WakeupAndSpeechHelper(SpeechRecognizer recog,int speechSecondLen)
    {
        this.recognizer=recog;
        recognizer.setVADListener(this);
        recognizer.setWakeupListener(this);
        // Size is bytes for speechSecondLen seconds, e.g. 16000 Hz * 5 s * 2 bytes = 160000 bytes.
        this.speech=new byte[recognizer.getSampleRate()*speechSecondLen*this.sampleBytes];
        
        // wsListener starts as the recognizer's log proxy, so results pass through it;
        // setWakeupAndSpeechListener then puts the real listener behind the proxy. If the proxy is
        // null, wsListener stays null until it is set.
        wsListener=logListenerProxy=recog.logListenerProxy;
    }
    /**
     * Re-enables wakeup detection, delivers the buffer (only the first speechLen bytes count) or a
     * failure, then resets the counters and status. The callback runs before the reset, and the
     * same array is refilled by the next capture.
     */
    public  synchronized  void finishWaitSpeech(boolean ok)
    {
        //把相关参数返回给调用者，并重置
        this.recognizer.pauseWakeUp(false);
        
        log.info("status changed:"+ getStatusDes()+ " in finishWaitSpeech");
        if(this.wsListener !=null)
        {
            if(ok)
                this.wsListener.onSpeechOK(this.speechStart,this.speechEnd, this.speech, this.speechLen);
            else
                this.wsListener.onSpeechFail();
        }
    
        speechLen=0;
        speechEnd=0;
        speechStart=0;
        status= HelperStatus.WaitWakeUp;
        speechCallbacked=true;
    
        speechVADEnd=speechVADStart=0;
    }
    
    public  String getStatusDes()
    {
        if(status== HelperStatus.WaitWakeUp)
            return "WaitWakeUp";
        else if(status== HelperStatus.WaitSpeech)
            return "WaitSpeech";
        else
            return "WaitStartSpeech";
    }
    
    public  void onVADData(long time, byte[] buffer, int length)
    {

        // Audio is kept only in WaitSpeech; in the other states it is only forwarded.
        if(status== HelperStatus.WaitSpeech)
        {
            //更新speech相关数据（复制speech，更新speechEnd等）
            int len=Math.min(this.speech.length-this.speechLen,length);
            // len is clamped to the space left, so an oversized chunk is truncated instead of
            // overflowing the buffer.
            System.arraycopy(buffer, 0, this.speech, this.speechLen, len);
            this.speechLen+=len;
    
            //记录首个vad和最后一个vad
            if(speechStart==0)
                speechStart=time;
            // Zero marks "not yet set" for both speechStart and speechVADStart.
            if(speechVADStart==0)
                speechVADStart=vadIdx;
            speechVADEnd=vadIdx;
    
            this.speechEnd=time+len;
            
            // Finishing here switches back to WaitWakeUp, so the rest of this VAD segment is no
            // longer captured.
            if(speechLen >= this.speech.length)
            {
                log.info("finish speech ok (but early) because speech buffer full");
                this.finishWaitSpeech(true);
                //callback and reset
            }
        }
  
        if(this.vadListener!=null)
            this.vadListener.onVADData(time,buffer,length);
        
    }

    public  void onVADEnd(long time)
    {
        isInVAD=false;
        if(status== HelperStatus.WaitSpeech)
        {
            this.speechEnd=time;
            //如果已经获取到足够长的语音（0.7秒以上），那么结束并返回语音
            if(speechLen >= (this.recognizer.getSampleRate()* this.sampleBytes*0.7) )
            {
                log.info(String.format("finish speech ok because vad end, get enough speech seconds:%f",(float)speechLen/(this.recognizer.getSampleRate()* this.sampleBytes)));
                this.finishWaitSpeech(true);
                //callback and reset
            }
            else
            {
                //如果本次唤醒已经超时了（根据超时和唤醒的idx），那么结束并返回失败
                if(wakeupIdx==timeOutIdx)
                {
                    log.info(String.format("finish speech fail because vad end and timeout(speech len:%d)",speechLen));
                    this.finishWaitSpeech(false);
                }
            }
        }

        
        
        if(this.vadListener!=null)
            this.vadListener.onVADEnd(time);
    }

    public  void onVADStart(long time)
    {
        isInVAD=true;
        // vadIdx numbers VAD segments; onVADData stores it into speechVADStart and speechVADEnd.
        this.vadIdx++;
        
        if(this.vadListener!=null)
            this.vadListener.onVADStart(time);
    }

    public   void onWakeUp(long time,long originLen,float originAngle)
    {
        // Both start methods return wakeupIdx, and speechTimeOut compares against it so timeouts
        // from older wakeups are ignored.
        this.wakeupIdx++;
        log.info(String.format("wakeup detected:%d",wakeupIdx));
        
        
        if(this.wakeupListener!=null)
            this.wakeupListener.onWakeUp(time,originLen,originAngle);
    }
    
    public  void setVADListener(VADListener vadListener)
    {
        this.vadListener=vadListener;
    }
    
    public  void setWakeupAndSpeechListener(WakeupAndSpeechListener l)
    {
        if(logListenerProxy!=null) {
            logListenerProxy.setWakeupAndSpeechListener(l);
        }
        else
            this.wsListener=l;
    }
    
    public  void setWakeupListener(WakeupListener wakeupListener)
    {
        this.wakeupListener=wakeupListener;
    }
    
    /**
     * Acts only for the latest wakeup, only while no result has been delivered, and only outside
     * VAD. Inside VAD, timeOutIdx stays set so onVADEnd can fail the capture unless enough speech
     * arrived. Example: startSpeech returns 3, a new wakeup raises wakeupIdx to 4, and
     * speechTimeOut(3) is ignored.
     */
    public  void speechTimeOut(int wakeupIdx)
    {
        //这里可能已经处理完了
        this.timeOutIdx=wakeupIdx;
        log.info(String.format("timeout of wait speech %d",wakeupIdx));
        //如果是本次唤醒、尚未执行回调且不在vad内（即vad已结束），那么结束等待语音，发送识别失败回调
        if(wakeupIdx==this.wakeupIdx && !this.speechCallbacked  && !isInVAD)
        {
            log.info(String.format("finish speech fail because wakeup %d timeout",wakeupIdx));
            this.finishWaitSpeech(false);
        }
        else
            log.info(String.format("timeout of wait speech %d ignored(wakeupIdx:%d, speechCallbacked:%b, isInVAD:%b)",wakeupIdx,this.wakeupIdx,this.speechCallbacked,isInVAD));
    }
    
    /**
     * Resumes recording and clears the capture counters; wakeup detection stays paused until
     * finishWaitSpeech. The returned index is what the caller passes back to speechTimeOut.
     */
    public  int startSpeech()
    {
        //开启vad监听
        recognizer.pause(false);
        
        status= HelperStatus.WaitSpeech;
        this.speechCallbacked=false;
        
        this.speechLen=0;
        this.speechEnd=0;
        this.speechStart=0;
        
        log.info(String.format("status changed:%s in startSpeech(wakeup %d)",getStatusDes(), wakeupIdx));
        
        return wakeupIdx;
    }
    
    /**
     * Pauses both recording and wakeup detection; until startSpeech is called, no audio is
     * captured and wakeup stays paused.
     */
    public  int startWaitSpeech()
    {

        status=HelperStatus.WaitStartSpeech;
        log.info(String.format("status changed:%s in startWaitSpeech(wakeup :%d)",getStatusDes(), wakeupIdx));


        this.recognizer.pause(true);
        this.recognizer.pauseWakeUp(true);


        return wakeupIdx;
    }
    
    
}
