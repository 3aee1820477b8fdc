/*
 * Empty marker posted on EventBus after the server accepts a profile update.
 */
package net.dramenix.xiaoxiao.ui.my;

public class MyInfoInvalidateEvent {
    //没有实际意义，本身就是一个事件，修改我的个人信息
}
