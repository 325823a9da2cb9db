/*
 * Swaps the ActivityThread's Instrumentation for PluginInstrumentation, reading and writing the
 * mInstrumentation field by reflection. Only activities made after install go through the new
 * instance. newActivity falls back to a plug-in class loader when the host's loader can't find the
 * class. callActivityOnCreate rewires a plug-in activity's base context before that activity's
 * onCreate runs.
 */
package com.wellatro.frameworks.plugin.hook;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;

import unnamed.ActivityThreadUtils;
import unnamed.ContextHooker;
import unnamed.HookBase;
import unnamed.PackageNameMapper;
import unnamed.ReflectionUtils;

/**
 * Puts an Instrumentation of its own into the ActivityThread: a plug-in activity (started under a
 * stub's name and renamed by ActivityThreadHook) is made with its plug-in's class loader, and gets
 * a base context that names the host. Only the platform's own Instrumentation is replaced; a
 * subclass already in place (a test runner's) is left alone, as wrapping it would lose its
 * behaviour.
 */
public class InstrumentationHook extends HookBase {

    @Override
    public void install() {
        Object activityThread = ActivityThreadUtils.currentActivityThread();
        Object current = ReflectionUtils.readField(activityThread, "mInstrumentation");
        // A null field or a subclass leaves everything as it was, and setDelegate is then never
        // called.
        if (current == null || current.getClass() != Instrumentation.class) {
            return;
        }
        setDelegate(current);
        ReflectionUtils.writeField(activityThread, "mInstrumentation", new PluginInstrumentation());
    }

    static class PluginInstrumentation extends Instrumentation {

        @Override
        public Activity newActivity(ClassLoader cl, String className, Intent intent)
                throws InstantiationException, IllegalAccessException, ClassNotFoundException {
            try {
                return super.newActivity(cl, className, intent);
            } catch (ClassNotFoundException e) {
                String packageName = intent == null || intent.getComponent() == null ? null
                        : intent.getComponent().getPackageName();
                ClassLoader pluginLoader = packageName == null ? null : PackageNameMapper.getClassLoader(packageName);
                if (pluginLoader == null) {
                    // With no component, or no loader for its package, the original
                    // ClassNotFoundException goes out unchanged.
                    throw e;
                }
                return super.newActivity(pluginLoader, className, intent);
            }
        }

        @Override
        public void callActivityOnCreate(Activity activity, Bundle icicle) {
            // A class from another loader than the host's came from a plug-in.
            if (activity.getClass().getClassLoader() != PluginInstrumentation.class.getClassLoader()) {
                // Done before super, because super runs the activity's onCreate, which should
                // already see the hooked context.
                ContextHooker.hookContext(activity.getBaseContext());
            }
            super.callActivityOnCreate(activity, icicle);
        }
    }
}
