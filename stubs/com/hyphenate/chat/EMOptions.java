// Stand-in for Hyphenate's EMOptions: the stand-in chat has no invitations, so nothing to set.
package com.hyphenate.chat;

public class EMOptions {
    public void setAcceptInvitationAlways(boolean accept) {
    }
}
