/* Stand-in for ShareSDK (cn.sharesdk.tencent.qq.QQClientNotExistException): the QQ client is not installed. */
package cn.sharesdk.tencent.qq;

public class QQClientNotExistException extends Exception {
}
