/*
 * Backs a list view of DNS cache entries, each row showing a source host, port and protocol mapped
 * to a target host, port, protocol and expiry. The adapter edits the list it took from the cache
 * at construction (moving, inserting at the top, removing, clearing) and refreshes the view after
 * each edit. The cache is rewritten only when saveRecords clears it and replays the list. Each row
 * is inflated once and reused through a ViewHolder kept in the row's tag.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellatro.news.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DnsAdapter extends BaseAdapter {

    Activity activity;

    DnsCache dnsManager;

    List<DnsCache.DnsCacheEntry> items;

    public DnsAdapter(Activity activity, DnsCache dnsManager) {
        this.activity = activity;
        this.dnsManager = dnsManager;
        // Edits act on the list returned by getEntries, so whether they reach the cache before
        // saveRecords depends on whether that list is shared with the cache.
        this.items = dnsManager.getEntries();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are moved, inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means no recycled row is available, so one is inflated and its text
        // views are cached in a new holder.
        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.local_dns_adapter_item, parent, false);

            holder.fromIp = (TextView) convertView.findViewById(R.id.fromIP);
            holder.fromPort = (TextView) convertView.findViewById(R.id.fromPort);
            holder.fromProtocol = (TextView) convertView.findViewById(R.id.fromProtocol);
            holder.fromExpired = (TextView) convertView.findViewById(R.id.fromExpired);

            holder.toIp = (TextView) convertView.findViewById(R.id.toIP);
            holder.toPort = (TextView) convertView.findViewById(R.id.toPort);
            holder.toProtocol = (TextView) convertView.findViewById(R.id.toProtocol);
            holder.toExpired = (TextView) convertView.findViewById(R.id.toExpired);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DnsCache.DnsCacheEntry item = (DnsCache.DnsCacheEntry) getItem(position);

        holder.fromIp.setText(item.source.host);
        holder.fromPort.setText(String.valueOf(item.source.port));
        holder.fromProtocol.setText(item.source.protocol.toString());
        // The source column always shows the long-term label, because no source expiry is read.
        holder.fromExpired.setText("长期");

        holder.toIp.setText(item.target.host);
        holder.toPort.setText(String.valueOf(item.target.port));
        holder.toProtocol.setText(item.target.protocol.toString());
        long expiredTime = item.target.expireTime;
        // Values below 100 are treated as having no real timestamp and show the long-term label;
        // larger values are epoch milliseconds formatted as month-day, hour:minute.
        if (expiredTime < 100) {
            holder.toExpired.setText("长期");
        } else {
            SimpleDateFormat format = new SimpleDateFormat("MM-dd, HH:mm");
            Date date = new Date(expiredTime);
            holder.toExpired.setText(format.format(date));
        }

        return convertView;
    }

    /**
     * Removes before inserting, so toPos indexes the shortened list; moving 0 to 2 in [A,B,C,D]
     * gives [B,C,A,D].
     */
    public void moveItem(int fromPos, int toPos) {
        if (fromPos == toPos) return;

        DnsCache.DnsCacheEntry item = items.get(fromPos);
        items.remove(fromPos);
        items.add(toPos, item);

        notifyDataSetChanged();
    }

    // 清空缓存后按列表倒序重新写入所有记录
    public void saveRecords() {
        dnsManager.clear();

        // Walking from last to first means the top row is written last; for [A,B,C] the order is
        // C, B, then A.
        for (int i = items.size() - 1; i >= 0; i--) {
            DnsCache.DnsCacheEntry item = items.get(i);
            dnsManager.addEntry(item.source, item.target);
        }
    }

    public void addItem(DnsCache.DnsCacheEntry entry) {
        // New entries appear at the top of the list.
        items.add(0, entry);

        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();

        notifyDataSetChanged();
    }

    public void removeItem(int index) {
        items.remove(index);

        notifyDataSetChanged();
    }

    /**
     * Holds the eight text views of one row, so a recycled row needs no further findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView fromIp;
        TextView fromPort;
        TextView fromProtocol;
        TextView fromExpired;

        TextView toIp;
        TextView toPort;
        TextView toProtocol;
        TextView toExpired;
    }
}
