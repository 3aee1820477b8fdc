package net.dramenix.xiaoxiao.ui.common;

/**
 * 服务区域发生变化后的通知事件
 */
public class PositionUpdateEvent {
}
