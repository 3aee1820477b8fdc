/*
 * Empty event that asks its subscribers to refetch the wristband data.
 */
package net.dramenix.xiaoxiao.ui.health;

public class WristbandRefreshEvent {
}
