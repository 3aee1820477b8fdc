package com.zenratro.app.utils;

/**
 * One day of a motion detection schedule, as listed by MotionDetectInfo.
 */
public class WeekDayInfo {
}
