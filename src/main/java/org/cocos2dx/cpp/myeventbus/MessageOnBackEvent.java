/*
 * Holds one boolean flag that callers set and read through a plain getter and setter pair.
 */
package org.cocos2dx.cpp.myeventbus;

public class MessageOnBackEvent {
    private boolean onBack;

    public boolean isOnBack() {
        return onBack;
    }

    public void setOnBack(boolean onBack) {
        this.onBack = onBack;
    }

}
