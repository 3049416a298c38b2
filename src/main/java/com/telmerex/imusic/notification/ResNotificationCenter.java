/*
 * Broadcasts resource changes through one shared Observable, created on the first getInstance
 * call. notifyObservers(res, arg1, arg2) calls setChanged first, because Observable sends nothing
 * unless marked changed. The two ints reach observers boxed as Integer.
 */
package com.telmerex.imusic.notification;

import java.util.Observable;

/**
 * 资源变化的通知中心：观察者以addObserver登记，收到 {资源, 参数1, 参数2} 数组
 */
public class ResNotificationCenter extends Observable {
    private static ResNotificationCenter instance;

    public static ResNotificationCenter getInstance() {
        if (instance == null) {
            instance = new ResNotificationCenter();
        }
        return instance;
    }

    public void notifyObservers(Object res, int arg1, int arg2) {
        setChanged();
        notifyObservers(new Object[]{res, arg1, arg2});
    }
}
