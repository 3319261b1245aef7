package com.zalsalia.app.starlet.interfac;

/**
 * 定义生命线程操作的回调方法
 * @function 网络数据的传递
 * */
public interface LaunchDisplayer{
public void connectSuccess();//网络链接，数据传输完成之后的回调，需要网络请求
public void connectFalse();//网络链接，数据传输出错后的回调，需要网络请求
public void loading();//加载
public void notNet();//无网络，直接取缓存数据
public void delayConnectFalse();//无网络，直接取缓存数据，但是无缓存数据时的回调
/**
 * A sixth state every implementer must handle besides the five above.
 */
public void pageNeedFix();
}
