/*
 * Receives activity manager requests as parcel transactions and dispatches each one by its numeric
 * code to a handler method, writing results into the reply parcel. Codes 1–4 resolve component
 * info, code 5 attaches a process together with its app-thread binder, codes 6–12 record or remove
 * stub-to-plugin mappings, codes 13–16 answer membership queries, code 17 records a package alias
 * and code 18 sets the process names. On the calling side, getDefault and wrapRemote build an
 * ActivityManagerParcelProxy over a content-provider channel whose uri comes from the host package
 * name.
 */
package com.wellatro.frameworks.plugin.am;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.text.TextUtils;

import com.wellatro.frameworks.plugin.core.Courier;

import java.util.ArrayList;

import unnamed.AppContext;
import unnamed.ActivityManagerProxy;
import unnamed.ActivityManagerParcelProxy;
import unnamed.ContentProviderTransport;
import unnamed.TransactionChannel;
import unnamed.LazyHolder;

/**
 * Dispatches plugin activity manager calls received through the courier.
 */
public abstract class PluginActivityManagerNative extends Courier implements ActivityManagerProxy {

    /** Content uri used to reach the activity manager provider; built lazily when empty. */
    @SuppressWarnings("WeakerAccess")
    public static String callUri;

    /**
     * The holder's create hook builds the default proxy from callUri through createProxy.
     */
    private static final LazyHolder<ActivityManagerProxy> defaultHolder = new LazyHolder<ActivityManagerProxy>() {
        @Override
        protected ActivityManagerProxy create() {
            return createProxy();
        }

        protected ActivityManagerProxy createProxy() {
            // A uri that was set before first use is kept, and only a null or empty value is
            // replaced.
            if (TextUtils.isEmpty(callUri)) {
                callUri = String.format("content://%s.am.PAMP/call", AppContext.getContext().getPackageName());
            }
            return wrapRemote(ContentProviderTransport.forUrl(callUri));
        }
    };

    /**
     * A null channel yields null, so getDefault can return null if ContentProviderTransport.forUrl
     * gives no channel.
     */
    public static ActivityManagerProxy wrapRemote(TransactionChannel channel) {
        return channel == null ? null : new ActivityManagerParcelProxy(channel);
    }

    public static ActivityManagerProxy getDefault() {
        return defaultHolder.get();
    }

    @Override
    @SuppressWarnings({"deprecation", "ConstantConditions"})
    protected void onTransact(int code, Parcel data, Parcel reply) throws Exception {
        // Each case reads its arguments in exactly the order the sender wrote them and writes the
        // no-exception header before any result; changing that order breaks the wire format.
        switch (code) {
        case 1: {
            ActivityInfo ai = data.readParcelable(null);
            ai = resolveActivity(ai);
            reply.writeNoException();
            // A null result is shown only by the reply ending right after the no-exception header.
            if (ai != null) {
                reply.writeParcelable(ai, 0);
            }
            break;
        }
        case 2: {
            ActivityInfo ai = data.readParcelable(null);
            ai = resolveReceiver(ai);
            reply.writeNoException();
            if (ai != null) {
                reply.writeParcelable(ai, 0);
            }
            break;
        }
        case 3: {
            ServiceInfo si = data.readParcelable(null);
            si = resolveService(si);
            reply.writeNoException();
            if (si != null) {
                reply.writeParcelable(si, 0);
            }
            break;
        }
        case 4: {
            ProviderInfo pi = data.readParcelable(null);
            pi = resolveProvider(pi);
            reply.writeNoException();
            if (pi != null) {
                reply.writeParcelable(pi, 0);
            }
            break;
        }
        case 5: {
            ApplicationInfo info = data.readParcelable(null);
            String processName = data.readString();
            int pid = data.readInt();
            // A null binder gives a null app thread; otherwise asInterface returns the local Stub
            // or a Proxy.
            IBinder b = data.readStrongBinder();
            IApplicationThread app = (b != null) ? IApplicationThread.Stub.asInterface(b) : null;
            attachApplication(info, processName, pid, app);
            reply.writeNoException();
            break;
        }
        case 6: {
            // The stub info is read before the plugin info, and every mapping case from 6 to 12
            // keeps that order.
            ActivityInfo stub = data.readParcelable(null);
            ActivityInfo plugin = data.readParcelable(null);
            recordActivity(stub, plugin);
            reply.writeNoException();
            break;
        }
        case 7: {
            ActivityInfo stub = data.readParcelable(null);
            ActivityInfo plugin = data.readParcelable(null);
            // The stub intent comes after both infos in the parcel.
            Intent stubIntent = data.readParcelable(null);
            recordActivityWithIntent(stub, plugin, stubIntent);
            reply.writeNoException();
            break;
        }
        case 8: {
            ActivityInfo stub = data.readParcelable(null);
            ActivityInfo plugin = data.readParcelable(null);
            removeActivity(stub, plugin);
            reply.writeNoException();
            break;
        }
        case 9: {
            ServiceInfo stub = data.readParcelable(null);
            ServiceInfo plugin = data.readParcelable(null);
            recordService(stub, plugin);
            reply.writeNoException();
            break;
        }
        case 10: {
            ServiceInfo stub = data.readParcelable(null);
            ServiceInfo plugin = data.readParcelable(null);
            removeService(stub, plugin);
            reply.writeNoException();
            break;
        }
        case 11: {
            ProviderInfo stub = data.readParcelable(null);
            ProviderInfo plugin = data.readParcelable(null);
            recordProvider(stub, plugin);
            reply.writeNoException();
            break;
        }
        case 12: {
            ActivityInfo stub = data.readParcelable(null);
            ActivityInfo plugin = data.readParcelable(null);
            recordReceiver(stub, plugin);
            reply.writeNoException();
            break;
        }
        case 13: {
            ActivityInfo stub = data.readParcelable(null);
            boolean result = hasActivity(stub);
            reply.writeNoException();
            // Booleans travel as an int, 1 for true and 0 for false.
            reply.writeInt(result ? 1 : 0);
            break;
        }
        case 14: {
            ServiceInfo stub = data.readParcelable(null);
            boolean result = hasService(stub);
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            break;
        }
        case 15: {
            ActivityInfo stub = data.readParcelable(null);
            boolean result = isPluginReceiver(stub);
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            break;
        }
        case 16: {
            ProviderInfo stub = data.readParcelable(null);
            boolean result = hasProvider(stub);
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            break;
        }
        case 17: {
            // The original name comes before the alias in the parcel.
            String original = data.readString();
            String alias = data.readString();
            recordPackageAlias(original, alias);
            reply.writeNoException();
            break;
        }
        case 18: {
            ArrayList<String> processList = new ArrayList<String>();
            // readStringList fills the freshly created list, so the sender has to have written a
            // string list in the matching format.
            data.readStringList(processList);
            setProcessNames(processList);
            reply.writeNoException();
            break;
        }
        // An unknown code is ignored and leaves the reply empty, without even the no-exception
        // header.
        default:
            break;
        }
    }

}
