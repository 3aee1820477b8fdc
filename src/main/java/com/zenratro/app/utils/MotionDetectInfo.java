/*
 * Holds one channel's motion-detection settings: on/off switches, sensitivity, photo count and
 * interval, pre- and post-recording lengths, where photos and videos are kept, whether it applies
 * all day, a stream level and a list of WeekDayInfo entries. Fields are plain values with getters
 * and setters and no logic, so a new object has every flag false, every number 0 and a null list.
 */
package com.zenratro.app.utils;

import java.util.List;

public class MotionDetectInfo {
	
	//移动侦测是否关闭
	private boolean MDetectClose;
	
	//录像是否关闭
	private boolean VideoRecClose;
	
	//通道号
	private int Channel;
	//通道是否开启移动侦测
	private boolean ChannelOpen;
	//是否推送到用户
	private boolean EnablePush;
	//灵敏度
	private int Sensitivity;
	//拍照个数
	private int PhotoNum;
	//拍照的间隔
	private int PhotoItvMs;
	//移动侦测的预录像时长，单位为秒
	private int PreRecVideoSec;
	//希望录像的时长,单位为秒
	private int RecVideoDurSe;
	//拍照是否保存到本地
	private boolean LocalPhoto;
	//录像是否保存到本地
	private boolean LocalVideo;
	//拍照是否上传到公有云
	private boolean CloudPhoto;
	//录像是否上传到公有云
	private boolean CloudVideo;
	//是否全天布控
	private boolean IsAllTheTime;
	//视频流等级
	private int StreamLvl;
	
	
	
	//获取视频流等级
	public int getStreamLvl() 
	{
		return StreamLvl;
	}
	//设置视频流等级
	public void setStreamLvl(int streamLvl) 
	{
		StreamLvl = streamLvl;
	}

	//录像是否关闭
	public boolean isVideoRecClose()
	{
		return VideoRecClose;
	}
	//设置录像是否关闭
	public void setVideoRecClose(boolean videoRecClose)
	{
		VideoRecClose = videoRecClose;
	}

	
	
	/**
	 * Stored and returned as the same list object with no copy, so changes made through either
	 * reference are shared.
	 */
	private List<WeekDayInfo> list;
	
	/**
	 * Returns null when setList was never called.
	 */
	public List<WeekDayInfo> getList() {
		return list;
	}
	public void setList(List<WeekDayInfo> list) {
		this.list = list;
	}
	
	//移动侦测是否关闭
	public boolean isMDetectClose() 
	{
		// MDetectClose is kept apart from ChannelOpen and VideoRecClose; this class does nothing
		// to keep them consistent.
		return MDetectClose;
	}
	//设置移动侦测是否关闭
	public void setMDetectClose(boolean mDetectClose) 
	{
		MDetectClose = mDetectClose;
	}
	
	
	/**
	 * Channel, like every int field here, is stored with no range or sign check.
	 */
	public int getChannel() {
		return Channel;
	}
	public void setChannel(int channel) {
		Channel = channel;
	}
	public boolean isChannelOpen() {
		return ChannelOpen;
	}
	public void setChannelOpen(boolean channelOpen) {
		ChannelOpen = channelOpen;
	}
	public boolean isEnablePush() {
		return EnablePush;
	}
	public void setEnablePush(boolean enablePush) {
		EnablePush = enablePush;
	}
	public int getSensitivity() {
		return Sensitivity;
	}
	public void setSensitivity(int sensitivity) {
		Sensitivity = sensitivity;
	}
	public int getPhotoNum() {
		return PhotoNum;
	}
	public void setPhotoNum(int photoNum) {
		PhotoNum = photoNum;
	}
	public int getPhotoItvMs() {
		return PhotoItvMs;
	}
	public void setPhotoItvMs(int photoItvMs) {
		PhotoItvMs = photoItvMs;
	}
	public int getPreRecVideoSec() {
		return PreRecVideoSec;
	}
	public void setPreRecVideoSec(int preRecVideoSec) {
		PreRecVideoSec = preRecVideoSec;
	}
	public int getRecVideoDurSe() {
		return RecVideoDurSe;
	}
	public void setRecVideoDurSe(int recVideoDurSe) {
		RecVideoDurSe = recVideoDurSe;
	}
	public boolean isLocalPhoto() {
		return LocalPhoto;
	}
	public void setLocalPhoto(boolean localPhoto) {
		LocalPhoto = localPhoto;
	}
	public boolean isLocalVideo() {
		return LocalVideo;
	}
	public void setLocalVideo(boolean localVideo) {
		LocalVideo = localVideo;
	}
	public boolean isCloudPhoto() {
		return CloudPhoto;
	}
	public void setCloudPhoto(boolean cloudPhoto) {
		CloudPhoto = cloudPhoto;
	}
	public boolean isCloudVideo() {
		return CloudVideo;
	}
	public void setCloudVideo(boolean cloudVideo) {
		CloudVideo = cloudVideo;
	}
	public boolean isIsAllTheTime() {
		return IsAllTheTime;
	}
	public void setIsAllTheTime(boolean isAllTheTime) {
		IsAllTheTime = isAllTheTime;
	}

}
