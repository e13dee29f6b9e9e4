// Stand-in for the Hyphenate SDK's EMGroupReadAck (a type only: there are no groups here).
package com.hyphenate.chat;

public abstract class EMGroupReadAck {
    public abstract String getFrom();

    public abstract String getMsgId();
}
