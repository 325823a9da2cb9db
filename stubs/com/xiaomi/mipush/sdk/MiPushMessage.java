// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.MiPushMessage): a received push message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private String content;
    /**
     * No setter fills this, so getTopic always gives null here. The Xiaomi SDK's message carries
     * the topic it was pushed to.
     */
    private String topic;
    private int passThrough;
    private boolean notified;

    public void setContent(String content) {
        this.content = content;
    }

    public void setPassThrough(int passThrough) {
        this.passThrough = passThrough;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public int getPassThrough() {
        return passThrough;
    }

    public boolean isNotified() {
        return notified;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + ", topic=" + topic + ", passThrough=" + passThrough
                + ", notified=" + notified + "}";
    }
}
