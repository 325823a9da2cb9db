package com.wellatro.news.test;

import com.mobeta.android.dslv.DragSortListView;

class TestLocalDNSActivity$8 implements DragSortListView.RemoveListener {
    final TestLocalDNSActivity this$0;

    TestLocalDNSActivity$8(TestLocalDNSActivity this$0) {
        this.this$0 = this$0;
    }

    @Override // com.mobeta.android.dslv.DragSortListView.RemoveListener
    public void remove(int index) {
        // index is the list position the drag-sort view removed, and the adapter entry at that
        // same index is dropped.
        this.this$0.dnsAdapter.removeEntry(index);
    }
}
