/*
 * Receives the three contact strings from ContactsRequest, in the order phone, qq, wechat.
 */
package net.dramenix.xiaoxiao.ui.my;

public interface ContactsRequestCallback {
    void setContacts(String phone, String qq, String wechat);
}
