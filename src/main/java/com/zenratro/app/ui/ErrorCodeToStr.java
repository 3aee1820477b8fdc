package com.zenratro.app.ui;

/**
 * Texts for the SDK's result codes; null for a code with none.
 */
public class ErrorCodeToStr {
    public static String getAuthErrStrByErrcode(int code) {
        switch (code) {
            case 1:
                return "验证成功";
            case 2:
                return "用户名或密码错误";
            default:
                return null;
        }
    }

    public static String getConnErrStrByErrcode(int code) {
        switch (code) {
            case 1:
                return "设备不在线";
            default:
                return null;
        }
    }
}
