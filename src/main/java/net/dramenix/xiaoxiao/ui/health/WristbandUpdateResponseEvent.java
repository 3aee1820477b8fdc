/*
 * Event class with no fields or methods, so an instance carries nothing but its type.
 */
package net.dramenix.xiaoxiao.ui.health;

public class WristbandUpdateResponseEvent {
}
