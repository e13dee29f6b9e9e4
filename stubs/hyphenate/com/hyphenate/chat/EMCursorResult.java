// Stand-in for the Hyphenate SDK's EMCursorResult: one page of results and where the next page starts.
package com.hyphenate.chat;

import java.util.List;

public class EMCursorResult<T> extends EMResult<List<T>> {
    private String cursor;

    void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public String getCursor() {
        return cursor;
    }
}
