/*
 * Implements the activity-manager calls by packing each one into a Parcel and sending it over a
 * TransactionChannel under its own integer code. Every method obtains a fresh data and reply
 * parcel, writes its arguments in a fixed order, calls transact, and then calls readException so
 * that a failure reported by the other side is rethrown here before any result is read. The codes
 * run from 1 to 18, one per method, and the receiving side must read arguments in the same order
 * for each code. Results come back either as a Parcelable or as an int in which 1 means true.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Parcel;

import com.wellatro.frameworks.plugin.am.IApplicationThread;

import java.util.List;

public class ActivityManagerParcelProxy implements ActivityManagerProxy {
    /**
     * The single transport used by every call; it is set once by the constructor.
     */
    private TransactionChannel channel;

    public ActivityManagerParcelProxy(TransactionChannel channel) {
        this.channel = channel;
    }

    @Override
    public ActivityInfo resolveActivity(ActivityInfo info) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Flags of 0 write the object plainly, with no return-value handling.
        data.writeParcelable(info, 0);
        channel.transact(1, data, reply);
        // Throws if the reply begins with an exception header, such as the one
        // ContentProviderTransport writes when its call fails, so the result read below is never
        // taken from an error reply.
        reply.readException();
        // The result may be null if the other side wrote a null Parcelable.
        return reply.readParcelable(null);
    }

    @Override
    public ActivityInfo resolveReceiver(ActivityInfo info) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeParcelable(info, 0);
        channel.transact(2, data, reply);
        reply.readException();
        return reply.readParcelable(null);
    }

    @Override
    public ServiceInfo resolveService(ServiceInfo info) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeParcelable(info, 0);
        channel.transact(3, data, reply);
        reply.readException();
        return reply.readParcelable(null);
    }

    @Override
    public ProviderInfo resolveProvider(ProviderInfo info) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeParcelable(info, 0);
        channel.transact(4, data, reply);
        reply.readException();
        return reply.readParcelable(null);
    }

    @Override
    public void attachApplication(ApplicationInfo appInfo, String processName, int pid, IApplicationThread thread) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeParcelable(appInfo, 0);
        data.writeString(processName);
        data.writeInt(pid);
        // When thread is null, no binder is written and the data simply ends after pid.
        if (thread != null) data.writeStrongBinder(thread.asBinder());
        channel.transact(5, data, reply);
        reply.readException();
    }

    @Override
    public void recordActivity(ActivityInfo activityInfo, ActivityInfo targetInfo) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeParcelable(activityInfo, 0);
        data.writeParcelable(targetInfo, 0);
        channel.transact(6, data, reply);
        reply.readException();
    }

    @Override
    public void recordActivityWithIntent(ActivityInfo activityInfo, ActivityInfo targetInfo, Intent intent) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeParcelable(activityInfo, 0);
        data.writeParcelable(targetInfo, 0);
        // The intent is written last, after both infos, which matches the order the receiving side
        // must read for code 7.
        data.writeParcelable(intent, 0);
        channel.transact(7, data, reply);
        reply.readException();
    }

    @Override
    public void removeActivity(ActivityInfo activityInfo, ActivityInfo targetInfo) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeParcelable(activityInfo, 0);
        data.writeParcelable(targetInfo, 0);
        channel.transact(8, data, reply);
        reply.readException();
    }

    @Override
    public void recordService(ServiceInfo activityInfo, ServiceInfo targetInfo) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeParcelable(activityInfo, 0);
        data.writeParcelable(targetInfo, 0);
        channel.transact(9, data, reply);
        reply.readException();
    }

    @Override
    public void removeService(ServiceInfo activityInfo, ServiceInfo targetInfo) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeParcelable(activityInfo, 0);
        data.writeParcelable(targetInfo, 0);
        channel.transact(10, data, reply);
        reply.readException();
    }

    @Override
    public void recordProvider(ProviderInfo activityInfo, ProviderInfo targetInfo) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeParcelable(activityInfo, 0);
        data.writeParcelable(targetInfo, 0);
        channel.transact(11, data, reply);
        reply.readException();
    }

    @Override
    public void recordReceiver(ActivityInfo activityInfo, ActivityInfo targetInfo) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeParcelable(activityInfo, 0);
        data.writeParcelable(targetInfo, 0);
        channel.transact(12, data, reply);
        reply.readException();
    }

    @Override
    public boolean hasActivity(ActivityInfo info) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeParcelable(info, 0);
        channel.transact(13, data, reply);
        reply.readException();
        // Only the exact value 1 counts as true; 0 or any other int reads as false.
        return reply.readInt() == 1;
    }

    @Override
    public boolean hasService(ServiceInfo info) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeParcelable(info, 0);
        channel.transact(14, data, reply);
        reply.readException();
        return reply.readInt() == 1;
    }

    @Override
    public boolean isPluginReceiver(ActivityInfo info) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeParcelable(info, 0);
        channel.transact(15, data, reply);
        reply.readException();
        return reply.readInt() == 1;
    }

    @Override
    public boolean hasProvider(ProviderInfo info) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeParcelable(info, 0);
        channel.transact(16, data, reply);
        reply.readException();
        return reply.readInt() == 1;
    }

    @Override
    public void recordPackageAlias(String packageName, String origPackageName) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeString(packageName);
        data.writeString(origPackageName);
        channel.transact(17, data, reply);
        // For calls that return nothing, readException is the only check that the remote side
        // accepted the call.
        reply.readException();
    }

    @Override
    public void setProcessNames(List<String> processNames) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The whole list goes as one string-list entry, so the receiving side reads it back with
        // the matching string-list read.
        data.writeStringList(processNames);
        channel.transact(18, data, reply);
        reply.readException();
    }
}
