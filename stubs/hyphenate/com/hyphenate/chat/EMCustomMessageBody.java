// Stand-in for the Hyphenate SDK's EMCustomMessageBody (a type the kit checks for; nothing here makes one).
package com.hyphenate.chat;

public abstract class EMCustomMessageBody extends EMMessageBody {
    public abstract String event();
}
