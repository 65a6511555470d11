/* Stand-in for ShareSDK (cn.sharesdk), a sign-in and share service that cannot be reached here: see README. */
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
}
