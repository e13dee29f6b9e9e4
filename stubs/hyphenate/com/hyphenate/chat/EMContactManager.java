// Stand-in for the Hyphenate SDK's EMContactManager: the relay keeps no contact lists.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
    public List<String> getAllContactsFromServer() {
        return new ArrayList<>();
    }

    public List<String> getBlackListFromServer() {
        return new ArrayList<>();
    }

    public List<String> getSelfIdsOnOtherPlatform() {
        return new ArrayList<>();
    }
}
