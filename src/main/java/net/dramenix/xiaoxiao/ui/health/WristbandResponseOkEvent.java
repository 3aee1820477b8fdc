/*
 * Empty event class that carries no data at all.
 */
package net.dramenix.xiaoxiao.ui.health;

public class WristbandResponseOkEvent {
}
