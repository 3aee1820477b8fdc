/*
 * Holds one ad's image url and name, read from the "ads" array.
 */
package net.dramenix.xiaoxiao.v3.home;

public class Ad {
    String url;
    String name;

    Ad(final String url, final String name) {
        this.url = url;
        this.name = name;
    }
}
