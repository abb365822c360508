/*
 * Sits between the recognizer and the application's listeners, passing on every VAD, wakeup,
 * speech, keyword and cry-detection callback while writing diagnostics to disk. Each VAD segment
 * from onVADStart to onVADEnd is saved as its own raw audio file. The wakeup, keyword and cry
 * flags set during a segment decide the single line added to the recognition log at onVADEnd.
 * Successful speech results are also saved to separate files, and all flags are reset at both ends
 * of a segment, so a detection counts only for the segment it arrived in.
 */
package com.melleLin.speech;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class WakeupLogListenerProxy
implements VADListener,WakeupListener,WakeupAndSpeechListener,KeywordListener,CryDetectListener,CryDetectListener2{

	VADListener vadListener;
	WakeupListener wakeupListener;
	WakeupAndSpeechListener wakeupAndSpeechListener;
	KeywordListener keywordListener;
	CryDetectListener crydetectListener;
	CryDetectListener2 crydetectListener2;

	/**
	 * File name of the current segment, also used to start its log line.
	 */
	String currVADFileName;

	//每次vad清零
	volatile boolean hasWakeup=false;
	volatile boolean hasKeyword=false;
	volatile boolean hasCrydetect=false;
	int keyword=0;
	/**
	 * Last angle or score from whichever detection fired in the segment; it is written into the
	 * log line.
	 */
	protected float wakeupConfidence=0;

	
	volatile int vadCount=0;
	volatile int fillerVADCount=0;
	volatile int wakeupCount=0;

	
	//用于记录原始语音
	String dir="/sdcard/wave/";
	/**
	 * Timestamp taken at construction and used as the prefix of every file, so separate runs write
	 * separate files.
	 */
	long myid=System.currentTimeMillis();
	FileOutputStream fos=null;
	
	//用于记录比较易于分析的识别日志
	FileWriter wakeupLog=null;
	
	public WakeupLogListenerProxy()
	{
		// If the log cannot be created, the error is only printed; wakeupLog then stays null and
		// every log write is skipped.
		try{
			(new File(dir)).mkdirs();
			wakeupLog= new FileWriter(dir+myid+".recog.log");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	int vadLen=0;
	public  void onVADData(long time, byte[] buffer, int length)
	{
		// Bytes received in the current segment, reset in onVADStart.
		vadLen+=length;
		try
		{
			// fos is null when the segment file failed to open or was already closed; the data is
			// then only forwarded.
			if(fos!=null)
				fos.write(buffer,0,length);
		}
		catch(IOException e)
		{e.printStackTrace();}

		if(this.vadListener!=null)
			this.vadListener.onVADData(time,buffer,length);
	}

	public  void onVADEnd(long time)
	{
		//于此同时记入唤醒日志文件并关闭本次语音文件
		boolean isFiller= vadLen < 35840;
		if(hasKeyword)
		{
			System.out.println(String.format("onVADEnd(%d), keyword:%d(%s)",time,keyword,keywordStr));
		}else {
			System.out.println(String.format("onVADEnd(%d), wakeup:%b, keyword:%b", time,hasWakeup,hasKeyword));
		}

		try
		{


			if(fos!=null)
			{
				fos.close();
				fos=null;
			}

			if(wakeupLog!=null)
			{
				// Order of precedence: wakeup, then keyword, then cry detection, then a failure
				// line. Exactly one line is written per segment and flushed right away.
				if((hasWakeup || hasKeyword)==false ) {
					if(hasCrydetect)
						wakeupLog.write(String.format("%s crydetect ok %f %s",currVADFileName,wakeupConfidence,isFiller?"(filler)\n":"\n"));
					else
						wakeupLog.write(currVADFileName+ " wakeup/keyword fail "+(isFiller?"(filler)\n":"\n"));
				}
				else {
					if(hasWakeup)
						wakeupLog.write(String.format("%s wakeup(%d) ok %f %s", currVADFileName,wakeupCount,wakeupConfidence, isFiller ? "(filler)\n" : "\n"));
					else
						wakeupLog.write(String.format("%s keyword:%d(%s) ok %f %s", currVADFileName,keyword,keywordStr,wakeupConfidence, isFiller ? "(filler)\n" : "\n"));
				}

				wakeupLog.flush();
			}
		}
		catch(IOException e)
		{e.printStackTrace();}


		// Cleared so a detection that arrives after this segment ends is not counted for it.
		hasWakeup=false;
		hasKeyword=false;
		hasCrydetect=false;
		keyword=0;
		keywordStr=null;

		if(this.vadListener!=null)
			this.vadListener.onVADEnd(time);
	}

	public  void onVADStart(long time)
	{
		vadCount++;
		hasWakeup=false;
		hasKeyword=false;
		hasCrydetect=false;
		wakeupConfidence =0;
		keyword=0;
		keywordStr = null;
		vadLen=0;
		System.out.println("onVADStart("+time+")");

		try
		{
			(new File(dir)).mkdirs();

			// vadCount makes each segment file unique within a run, e.g. myid + ".vad3.pcm" for
			// the third segment.
			currVADFileName=myid + ".vad"+vadCount+".pcm";
			fos= new FileOutputStream(new File(dir+currVADFileName));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}


		if(this.vadListener!=null)
			this.vadListener.onVADStart(time);
	}

	
	public void saveSpeech(byte[] speech,int len)
	{
		// Named by the current wakeupCount, which both wakeups and keywords advance.
		try (FileOutputStream speechlog= new FileOutputStream(new File(dir+myid + ".speech"+wakeupCount+".pcm")))
		{
			speechlog.write(speech,0,len);
			speechlog.flush();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	public  void setVadListener(VADListener vadListener)
	{
		this.vadListener=vadListener;
	}
	
	public  void setWakeupAndSpeechListener(WakeupAndSpeechListener l)
	{
		this.wakeupAndSpeechListener=l;
	}
	
	public  void setKeywordListener(KeywordListener l)
	{
		this.keywordListener=l;
	}
	public  void setCrydetectListener(CryDetectListener l)
	{
		this.crydetectListener=l;
	}
	public  void setCrydetectListener2(CryDetectListener2 l)
	{
		this.crydetectListener2=l;
	}
	public  void setWakeupListener(WakeupListener wakeupListener)
	{
		this.wakeupListener=wakeupListener;
	}

	@Override
	public void onWakeUp(long time, long originLen, float originAngle) {
		hasWakeup=true;
		this.wakeupConfidence =originAngle;
		this.wakeupCount++;

		if(this.wakeupListener!=null)
			this.wakeupListener.onWakeUp(time,originLen, originAngle);

	}

	@Override
	public void onSpeechFail() {

		if(this.wakeupAndSpeechListener!=null)
			this.wakeupAndSpeechListener.onSpeechFail();

	}

	@Override
	public void onSpeechOK(long start, long end, byte[] speech, int speechLen) {
		// The result is saved to disk before it is forwarded.
		saveSpeech(speech,speechLen);

		if(this.wakeupAndSpeechListener!=null)
			this.wakeupAndSpeechListener.onSpeechOK(start,end,speech, speechLen);

	}

	/**
	 * Does not set hasCrydetect, so it changes only the confidence written to the log.
	 */
	@Override
	public void onOnceDetect(long time, float originLen, float originAngle) {
		this.wakeupConfidence =originAngle;

		if(this.crydetectListener2!=null)
			this.crydetectListener2.onOnceDetect(time,originLen, originAngle);

	}

	String keywordStr;
	@Override
	public void onKeyword(int keyword,String keywordStr,long startpt,long endpt,float score) {
		this.hasKeyword=true;
		this.keyword=keyword;
		this.keywordStr=keywordStr;
		this.wakeupConfidence =score;

		this.wakeupCount++;

		if(this.keywordListener!=null)
			this.keywordListener.onKeyword(keyword,keywordStr,startpt,endpt,score);

	}

	@Override
	public void onCryDetect(long time, float originAngle) {
		this.hasCrydetect=true;
		this.wakeupConfidence =originAngle;

		if(this.crydetectListener!=null)
			this.crydetectListener.onCryDetect(time,originAngle);

	}



}
