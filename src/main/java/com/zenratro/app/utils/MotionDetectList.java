/*
 * Holds a channel's motion-detection settings together with a result flag reSuc, an audio alarm
 * flag and a list of ArmTime entries, built either empty or through one constructor that takes
 * every field. Fields have package access, so classes in this package can read them without the
 * getters; toString lists every field for logging.
 */
package com.zenratro.app.utils;

import java.util.List;

public class MotionDetectList {
	
	int channel;
	boolean reSuc;
	/**
	 * Capitalised unlike the other fields, so the constructor and setter assign it without this.
	 */
	boolean ChannelOpen;
	boolean enablePush;
	int sensitivity;
	int photoNum;
	int photoItvMs;
	int preRecVideoSec;
	int recVideoDurSec;
	boolean audioAlarm;
	boolean localPhoto;
	boolean localVideo;
	boolean cloudPhoto;
	boolean cloudVideo;
	boolean isAllTheTime;
	/**
	 * Held as the same list object passed in, with no copy; null unless set.
	 */
	List<ArmTime> armtime;

	/**
	 * armtime is printed with the list's own toString, which prints each ArmTime through its
	 * toString, or as null when unset.
	 */
	@Override
	public String toString() {
		return "MotionDetectList [channel=" + channel + ", reSuc=" + reSuc
				+ ", ChannelOpen=" + ChannelOpen + ", enablePush=" + enablePush
				+ ", sensitivity=" + sensitivity + ", photoNum=" + photoNum
				+ ", photoItvMs=" + photoItvMs + ", preRecVideoSec="
				+ preRecVideoSec + ", recVideoDurSec=" + recVideoDurSec
				+ ", audioAlarm=" + audioAlarm + ", localPhoto=" + localPhoto
				+ ", localVideo=" + localVideo + ", cloudPhoto=" + cloudPhoto
				+ ", cloudVideo=" + cloudVideo + ", isAllTheTime="
				+ isAllTheTime + ", armtime=" + armtime + "]";
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	/**
	 * reSuc is only stored and returned here; nothing in this class sets it from other fields.
	 */
	public boolean isReSuc() {
		return reSuc;
	}

	public void setReSuc(boolean reSuc) {
		this.reSuc = reSuc;
	}

	public boolean isChannelOpen() {
		return ChannelOpen;
	}

	public void setChannelOpen(boolean channelOpen) {
		ChannelOpen = channelOpen;
	}

	public boolean isEnablePush() {
		return enablePush;
	}

	public void setEnablePush(boolean enablePush) {
		this.enablePush = enablePush;
	}

	public int getSensitivity() {
		return sensitivity;
	}

	public void setSensitivity(int sensitivity) {
		this.sensitivity = sensitivity;
	}

	public int getPhotoNum() {
		return photoNum;
	}

	public void setPhotoNum(int photoNum) {
		this.photoNum = photoNum;
	}

	public int getPhotoItvMs() {
		return photoItvMs;
	}

	public void setPhotoItvMs(int photoItvMs) {
		this.photoItvMs = photoItvMs;
	}

	public int getPreRecVideoSec() {
		return preRecVideoSec;
	}

	public void setPreRecVideoSec(int preRecVideoSec) {
		this.preRecVideoSec = preRecVideoSec;
	}

	public int getRecVideoDurSec() {
		return recVideoDurSec;
	}

	public void setRecVideoDurSec(int recVideoDurSec) {
		this.recVideoDurSec = recVideoDurSec;
	}

	public boolean isAudioAlarm() {
		return audioAlarm;
	}

	public void setAudioAlarm(boolean audioAlarm) {
		this.audioAlarm = audioAlarm;
	}

	public boolean isLocalPhoto() {
		return localPhoto;
	}

	public void setLocalPhoto(boolean localPhoto) {
		this.localPhoto = localPhoto;
	}

	public boolean isLocalVideo() {
		return localVideo;
	}

	public void setLocalVideo(boolean localVideo) {
		this.localVideo = localVideo;
	}

	public boolean isCloudPhoto() {
		return cloudPhoto;
	}

	public void setCloudPhoto(boolean cloudPhoto) {
		this.cloudPhoto = cloudPhoto;
	}

	public boolean isCloudVideo() {
		return cloudVideo;
	}

	public void setCloudVideo(boolean cloudVideo) {
		this.cloudVideo = cloudVideo;
	}

	/**
	 * Under JavaBeans naming, isAllTheTime() and setAllTheTime give a property named allTheTime,
	 * not isAllTheTime.
	 */
	public boolean isAllTheTime() {
		return isAllTheTime;
	}

	public void setAllTheTime(boolean isAllTheTime) {
		this.isAllTheTime = isAllTheTime;
	}

	public List<ArmTime> getArmtime() {
		return armtime;
	}

	public void setArmtime(List<ArmTime> armtime) {
		this.armtime = armtime;
	}



	/**
	 * Takes all 16 fields in declaration order; many adjacent parameters share a type, so swapping
	 * two booleans or ints still compiles and goes unnoticed.
	 */
	public MotionDetectList(int channel, boolean reSuc, boolean channelOpen,
			boolean enablePush, int sensitivity, int photoNum, int photoItvMs,
			int preRecVideoSec, int recVideoDurSec, boolean audioAlarm,
			boolean localPhoto, boolean localVideo, boolean cloudPhoto,
			boolean cloudVideo, boolean isAllTheTime, List<ArmTime> armtime) {
		super();
		this.channel = channel;
		this.reSuc = reSuc;
		ChannelOpen = channelOpen;
		this.enablePush = enablePush;
		this.sensitivity = sensitivity;
		this.photoNum = photoNum;
		this.photoItvMs = photoItvMs;
		this.preRecVideoSec = preRecVideoSec;
		this.recVideoDurSec = recVideoDurSec;
		this.audioAlarm = audioAlarm;
		this.localPhoto = localPhoto;
		this.localVideo = localVideo;
		this.cloudPhoto = cloudPhoto;
		this.cloudVideo = cloudVideo;
		this.isAllTheTime = isAllTheTime;
		this.armtime = armtime;
	}

	/**
	 * Leaves every number 0, every flag false and armtime null until the setters run.
	 */
	public MotionDetectList() {
		super();
	}

}
