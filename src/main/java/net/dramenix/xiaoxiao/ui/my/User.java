/*
 * Plain data holder for a user profile: every field is public and there is no behavior.
 */
package net.dramenix.xiaoxiao.ui.my;

public class User {
    public long id;
    public String avatar;
    public String phone;
    public String birthday; // 生日
    public String status;
    public String gender;
    public String comment;  // 个人说明
    public String member;
    public String nickname;
    public String createAt;
}
