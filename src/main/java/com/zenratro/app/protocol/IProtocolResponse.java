/*
 * Callback contract for NetRequest. onSuccessed receives the reply's command id and its raw bytes.
 * onFailed receives a code, which is either one of the constants below or a value passed through
 * from the device library.
 */
package com.zenratro.app.protocol;

public interface IProtocolResponse {

    int RESULT_SUCCESSED = 100;

    int TLV_T_TIMESYNREQ = 1007;		//客户端时间同步
    int TLV_T_TIMESYNRSP = 1008;		//时间同步
    int TLV_T_LOCK_REQ = 425;  			//解锁问
    int TLV_T_LOCK_RSP = 426;  			//解锁答
    int TLV_T_RENEW_GLOCKPWD_REQ = 440;	//修改密码问
    int TLV_T_RENEW_UNGLKPWD_RSP = 441;	//修改密码答


    int TLV_T_SEND_SUCCESS = 0; 		//开发板发送成功
    int TLV_T_LOGIN_SUCCESS = 1;  		//开发板登录成功
    int TLV_T_LOGIN_ERR_INFO = 2;  		//开发板登录信息错误
    int TLV_T_CONNECT_FAILED = 3;  		//开发板连接验证失败
    int TLV_T_TIME_OUT = 4; 			//开发板响应超时
    int TLV_T_LOGIN_FAILED = -10; 		//登录失败
    void onSuccessed(int type, Object obj);

    void onFailed(int code);
}
