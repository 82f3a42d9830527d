// Stand-in for Hyphenate's EMGroupManager: the stand-in chat has no groups.
package com.hyphenate.chat;

public class EMGroupManager {
    public void loadAllGroups() {
    }
}
