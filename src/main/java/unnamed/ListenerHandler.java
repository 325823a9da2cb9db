/*
 * Handler that passes each message to a weakly held MessageListener, so pending messages keep
 * neither the listener nor the context alive.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class ListenerHandler extends Handler {
    private final WeakReference<Context> contextRef;
    WeakReference<MessageListener> listenerRef;

    public ListenerHandler(Context context, MessageListener messageListener) {
        contextRef = new WeakReference<>(context);
        listenerRef = new WeakReference<>(messageListener);
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the context is collected, messages are dropped even if the listener is still
        // reachable.
        final Context context = contextRef.get();
        if (context == null) {
            return;
        }
        MessageListener messageListener = listenerRef.get();
        if (null != messageListener)
            messageListener.onMessage(msg);
    }

    public interface MessageListener {
        void onMessage(Message message);
    }
}
