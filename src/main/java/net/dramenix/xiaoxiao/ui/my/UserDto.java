/*
 * Pairs a User with per-status counts; the counts are boxed Integers, so any of them may be null.
 */
package net.dramenix.xiaoxiao.ui.my;

public class UserDto {
    public User user;
    public Integer conditionPendingNumber; // 待处理
    public Integer conditionToAllNumber; // 全部
    public Integer conditionToEvaluateNumber; // 待评价
    public Integer conditionToProcessingNumber; // 待完结
    public Integer conditionToStartNumber; // 待开始
}
