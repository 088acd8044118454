/*
 * Carries an event code, handed to the superclass constructor, and an optional untyped payload
 * that the code-only constructor leaves null.
 */
package com.welretor.event;

public class InfogetEvent extends Event {

    public InfogetEvent(int eventType, Object value) {
        super(eventType);
        this.value = value;
    }

    public InfogetEvent(int eventType) {
        super(eventType);
    }

    private Object value;
    /**
     * 刷新完毕
     **/
    private static final int RefreshDone = 110;

    /**
     * 刷新失败
     **/
    private static final int RefreshFailed = 111;

    /**
     * 加载结束
     **/
    private static final int LoadDone = 112;

    /**
     * 下拉刷新
     **/
    private static final int PullDownToRefresh = 114;
    /**
     * Declared public, so it is the one code here that classes outside this one can send or
     * compare against.
     */
    public static final int CONTINUE_ADD_EQUIPMENT = 115;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
