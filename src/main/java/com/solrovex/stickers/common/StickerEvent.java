/*
 * Pairs an integer command code from Command with an optional payload; the one-argument
 * constructor leaves the payload null, and receivers cast getData() to the type their command
 * carries.
 */
package com.solrovex.stickers.common;

public class StickerEvent {
    private int mCommand;
    private Object mData;

    public StickerEvent(int command) {
        mCommand = command;
    }

    public StickerEvent(int command, Object data) {
        mCommand = command;
        mData = data;
    }

    public int getCommand() {
        return mCommand;
    }

    public void setCommand(int command) {
        this.mCommand = command;
    }

    public Object getData() {
        return mData;
    }

    public void setData(Object data) {
        this.mData = data;
    }
}
