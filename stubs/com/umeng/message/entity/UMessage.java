// Stand-in for the Umeng push SDK (com.umeng.message.entity.UMessage): a received push message.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {

    public String msg_id;
    public String title;
    public String text;
    /** The pass-through payload (JSON). */
    public String custom;
    public int builder_id;
    public Map<String, String> extra;
}
