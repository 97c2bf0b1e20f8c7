package com.zenritro.hezz2.base;

/**
 * 问题列表类别；value 为位标志，可相加后作为 /event/total 的 value 参数
 */
public enum EventType {
    TODO(1),
    TRACE(2),
    CLOSED(4),
    INSTRUCTION(8),
    MYINSTRUCTION(16);

    private final int value;

    EventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
