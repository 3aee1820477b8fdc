/*
 * Empty EventBus message; receiving it makes the fence screen reload its fences.
 */
package net.dramenix.xiaoxiao.func.wristband;

public class SmartFenceUpdateEvent {
}
