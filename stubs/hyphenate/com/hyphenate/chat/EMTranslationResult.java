// Stand-in for the Hyphenate SDK's EMTranslationResult (a type only: no translation is ever made here).
package com.hyphenate.chat;

public abstract class EMTranslationResult {
    public abstract boolean showTranslation();

    public abstract void setShowTranslation(boolean show);

    public abstract int translateCount();

    public abstract String translatedText();
}
