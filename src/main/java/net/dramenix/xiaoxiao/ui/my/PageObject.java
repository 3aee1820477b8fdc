/*
 * Plain public-field holder for a page: id, title, position, label, timestamps and content.
 */
package net.dramenix.xiaoxiao.ui.my;

//数据模型
public class PageObject {
    public long id;
    public String title;
    public long position;
    public String label;
    public String createAt;
    public String updateAt;

    public String content;
}
