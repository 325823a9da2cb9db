// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.MiPushClient): no Xiaomi push server here. Each command
// succeeds locally (registration id, alias and topics kept in preferences) and its result goes to the app's
// PushMessageReceiver (action com.xiaomi.mipush.RECEIVE_MESSAGE) as the SDK would send it.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public abstract class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscibe-topic";

    private static final String PREFS = "mipush_standin";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = prefs(context);
        String regId = prefs.getString("reg_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("reg_id", regId).apply();
        }
        prefs.edit().putBoolean("paused", false).apply();
        sendCommandResult(context, COMMAND_REGISTER, regId);
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static void pausePush(Context context, String category) {
        prefs(context).edit().putBoolean("paused", true).apply();
    }

    public static void resumePush(Context context, String category) {
        prefs(context).edit().putBoolean("paused", false).apply();
    }

    public static void setAlias(Context context, String alias, String category) {
        prefs(context).edit().putString("alias", alias).apply();
        sendCommandResult(context, COMMAND_SET_ALIAS, alias);
    }

    public static void subscribe(Context context, String topic, String category) {
        Set<String> topics = new HashSet<String>(prefs(context).getStringSet("topics", new HashSet<String>()));
        topics.add(topic);
        prefs(context).edit().putStringSet("topics", topics).apply();
        sendCommandResult(context, COMMAND_SUBSCRIBE_TOPIC, topic);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        Set<String> topics = new HashSet<String>(prefs(context).getStringSet("topics", new HashSet<String>()));
        topics.remove(topic);
        prefs(context).edit().putStringSet("topics", topics).apply();
        sendCommandResult(context, COMMAND_UNSUBSCRIBE_TOPIC, topic);
    }

    public static List<String> getAllTopic(Context context) {
        return new ArrayList<String>(prefs(context).getStringSet("topics", new HashSet<String>()));
    }

    private static void sendCommandResult(Context context, String command, String argument) {
        // Every result carries code 0 and no reason. The Xiaomi SDK reports a non-zero code and a
        // reason when a command fails, so the app's failure branch is never reached here.
        MiPushCommandMessage message = new MiPushCommandMessage(command, Arrays.asList(argument), 0L, null);
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
