// Stand-in for the Hyphenate SDK's EMResult (package-private base of EMCursorResult, as in the SDK).
package com.hyphenate.chat;

class EMResult<T> {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
