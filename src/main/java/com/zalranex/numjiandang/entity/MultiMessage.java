/*
 * Holds a Smack Message together with room, inviter, reason and password strings; only the message
 * and room have getters here, the other three are set-only.
 */
package com.zalranex.numjiandang.entity;

import org.jivesoftware.smack.packet.Message;

public class MultiMessage {
    private String inviter;
    private Message message;
    private String password;
    private String reason;
    private String room;

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }
}
