/*
 * Lets the user pick a group for a channel from a list of names, or enter a new one through
 * CreateChannelGroupDialog, and reports the choice to a Listener. Builder supplies the listener,
 * the names and an initially selected name; onCreate picks the day or night layout, sizes the list
 * container and installs GroupAdapter. The adapter keeps the rows and the selection: a create hint
 * row first, at most one pending new-group row right after it, then the given names. The right
 * button reports the selected row's name and whether it is the pending one, the left button
 * cancels, and both then dismiss.
 */
package com.wellatro.news.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ScreenUtil;
import unnamed.ThemeManager;
import unnamed.ToastUtils;

public class ChooseGroupForChannelDialog extends Dialog
{
    /**
     * Set by Builder.build; when null, either button only dismisses the dialog.
     */
    protected Listener listener;
    /**
     * Must be non-null before onCreate, which reads its size; Builder only builds when it is set.
     */
    protected List<String> groupNames;
    /**
     * Matched case-insensitively against row names to choose the first selection.
     */
    protected String selectedGroupName;
    static int defaultIndex = -1;
    private ListView groupListView;
    private GroupAdapter adapter;
    private LinearLayout groupListContainer;
    private final String pageName = "ChooseFolderWhenBooked";
    private Context context;

    /**
     * Shared by both buttons; every view other than the left button takes the confirm path.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            if (ChooseGroupForChannelDialog.this.listener == null)
            {
                ChooseGroupForChannelDialog.super.dismiss();
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            if (view.getId() == R.id.txv_left_btn)
            {
                ChooseGroupForChannelDialog.this.listener.onCancel();
            }
            else
            {
                GroupItem selectedItem = ChooseGroupForChannelDialog.this.adapter.getSelectedItem();
                // With nothing selected a toast is shown and the dialog stays open.
                if (selectedItem == null)
                {
                    ToastUtils.showToast("请选择一个兴趣夹", true);
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // The flag is true only for the pending row, telling the listener the group still
                // has to be created.
                ChooseGroupForChannelDialog.this.listener.onGroupSelected(selectedItem.name, selectedItem.type == ChooseGroupForChannelDialog.GroupType.TO_BE_CREATED_GROUP);
            }
            ChooseGroupForChannelDialog.super.dismiss();
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    public ChooseGroupForChannelDialog(Context context)
    {
        super(context, R.style.SimpleDialog);
        this.context = context;
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (ThemeManager.getInstance().isNightMode())
            setContentView(R.layout.choose_group_for_channel_dlg_nt);
        else
            setContentView(R.layout.choose_group_for_channel_dlg);
        ((TextView)findViewById(R.id.txv_left_btn)).setOnClickListener(this.clickListener);
        ((TextView)findViewById(R.id.txv_right_btn)).setOnClickListener(this.clickListener);
        this.groupListView = ((ListView)findViewById(R.id.groups));
        // The container, not the list view, is the view that gets the computed height.
        this.groupListContainer = ((LinearLayout)findViewById(R.id.groupList));
        // One row is added to the count for the create-group hint row that the adapter puts
        // before the given names.
        adjustListHeight(1 + this.groupNames.size());
        this.adapter = new GroupAdapter(getContext(), this.groupNames, this.selectedGroupName);
        this.groupListView.setAdapter(this.adapter);
    }

    // Shows at most five rows; with more, half of a sixth row hints that the list scrolls
    private void adjustListHeight(int rowCount)
    {
        ViewGroup.LayoutParams layoutParams = this.groupListContainer.getLayoutParams();
        float rowHeight = 1.0F + ScreenUtil.getDensity() * 50.0F;
        int i = 0;
        if (rowCount > 5)
        {
            rowCount = 5;
            i = 1;
        }
        // Each row counts as 50 dp plus one pixel; at density 2 that is 101, so 3 rows give 303
        // and 8 rows give 5 * 101 + 50.5, stored as 555.
        layoutParams.height = ((int)((i != 0 ? rowHeight / 2.0F : 0.0F) + rowCount * rowHeight));
    }

    /**
     * One list row; name is mutable so the pending row can be renamed in place.
     */
    class GroupItem
    {
        ChooseGroupForChannelDialog.GroupType type;
        String name;

        public GroupItem(String name, ChooseGroupForChannelDialog.GroupType type)
        {
            this.type = type;
            this.name = name;
        }
    }

    class GroupAdapter extends BaseAdapter
    {
        /**
         * Row 0 is always the hint row; the pending row, when present, is at index 1.
         */
        List<ChooseGroupForChannelDialog.GroupItem> items;
        Context context;
        /**
         * Starts null and is resolved lazily from the dialog's selectedGroupName, by
         * getSelectedItem or while rows are bound.
         */
        private ChooseGroupForChannelDialog.GroupItem selectedItem = null;
        private String selectedName = null;
        /**
         * Handed to CreateChannelGroupDialog to validate a new name and receive it.
         */
        CreateChannelGroupDialog.ChannelGroupCallback callback = new CreateChannelGroupDialog.ChannelGroupCallback()
        {
            // Empty names count as taken so they are rejected
            @Override
            public boolean isNameTaken(String name)
            {
                // An exact, case-sensitive match against every row, including the hint row's text
                // and any pending name.
                if (!TextUtils.isEmpty(name))
                {
                    Iterator<ChooseGroupForChannelDialog.GroupItem> iterator = ChooseGroupForChannelDialog.GroupAdapter.this.items.iterator();
                    while (iterator.hasNext())
                    {
                        if (TextUtils.equals(name, iterator.next().name))
                            return true;
                    }
                    return false;
                }
                return true;
            }

            @Override
            public void onGroupCreate(String name)
            {
                // With only the hint row the new pending row is appended; otherwise an existing
                // pending row at index 1 is renamed, or a new one is inserted there. Example:
                // [hint, A, B] plus C gives [hint, C, A, B], and D then gives [hint, D, A, B].
                if (!TextUtils.isEmpty(name))
                {
                    int rowCount = ChooseGroupForChannelDialog.GroupAdapter.this.items.size();
                    ChooseGroupForChannelDialog.GroupItem newItem;
                    if (ChooseGroupForChannelDialog.GroupAdapter.this.items.size() == 1)
                    {
                        newItem = new GroupItem(name, ChooseGroupForChannelDialog.GroupType.TO_BE_CREATED_GROUP);
                        ChooseGroupForChannelDialog.GroupAdapter.this.items.add(newItem);
                        rowCount++;
                    }
                    else
                    {
                        // The group waiting to be created always sits right after the first row
                        if (ChooseGroupForChannelDialog.GroupAdapter.this.items.get(1).type == ChooseGroupForChannelDialog.GroupType.TO_BE_CREATED_GROUP)
                            ChooseGroupForChannelDialog.GroupAdapter.this.items.get(1).name = name;
                        else
                            ChooseGroupForChannelDialog.GroupAdapter.this.items.add(1, new GroupItem(name, ChooseGroupForChannelDialog.GroupType.TO_BE_CREATED_GROUP));
                        newItem = ChooseGroupForChannelDialog.GroupAdapter.this.items.get(1);
                    }
                    ChooseGroupForChannelDialog.this.adjustListHeight(rowCount);
                    // The new row becomes the selection, replacing any earlier choice, and the
                    // list is redrawn.
                    ChooseGroupForChannelDialog.GroupAdapter.this.selectedItem = newItem;
                    ChooseGroupForChannelDialog.GroupAdapter.this.notifyDataSetChanged();
                }
            }
        };

        @Override
        public Object getItem(int position)
        {
            return itemAt(position);
        }

        /**
         * The create-group hint row comes first, then every name as a user group; a null or empty
         * list gives the hint row alone.
         */
        public GroupAdapter(Context context, List<String> names, String selectedName)
        {
            this.context = context;
            this.items = new ArrayList<ChooseGroupForChannelDialog.GroupItem>();
            this.selectedName = selectedName;
            this.items.add(new GroupItem(context.getString(R.string.channel_group_create_hint), ChooseGroupForChannelDialog.GroupType.CREATE_GROUP_HINT));
            if ((names != null) && (names.size() != 0))
            {
                for (String name : names)
                {
                    this.items.add(new GroupItem(name, ChooseGroupForChannelDialog.GroupType.USER_GROUP));
                }
            }
        }

        /**
         * The first case-insensitive match wins and is cached; the result is null when no name was
         * given or none matches, which makes the confirm button show the toast.
         */
        public ChooseGroupForChannelDialog.GroupItem getSelectedItem()
        {
            if ((this.selectedItem == null) && (!TextUtils.isEmpty(ChooseGroupForChannelDialog.this.selectedGroupName)))
            {
                Iterator<ChooseGroupForChannelDialog.GroupItem> iterator = this.items.iterator();
                while (iterator.hasNext())
                {
                    ChooseGroupForChannelDialog.GroupItem item = iterator.next();
                    if ((item != null) && (ChooseGroupForChannelDialog.this.selectedGroupName.equalsIgnoreCase(item.name)))
                    {
                        this.selectedItem = item;
                        break;
                    }
                }
            }
            return this.selectedItem;
        }

        /**
         * The create dialog reports back through callback, which updates the rows and the
         * selection.
         */
        private void showCreateGroupDialog()
        {
            CreateChannelGroupDialog.create(this.context, this.callback).show();
        }

        @Override
        public int getCount()
        {
            return this.items.size();
        }

        public ChooseGroupForChannelDialog.GroupItem itemAt(int position)
        {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0L;
        }

        /**
         * Compares by identity and refreshes only when the selection actually changes.
         */
        private void setSelectedItem(ChooseGroupForChannelDialog.GroupItem item)
        {
            if (item != this.selectedItem)
            {
                this.selectedItem = item;
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final ChooseGroupForChannelDialog.GroupItem item = this.items.get(position);
            LayoutInflater inflater = LayoutInflater.from(this.context);
            // Recycled views come only from rows of the same type, since getItemViewType separates
            // them, so a hint view is never rebound as a group row.
            switch (item.type)
            {
            case CREATE_GROUP_HINT:
                // The theme is read only when inflating, so a recycled view keeps the layout it
                // was built with.
                if (convertView == null)
                {
                    if (ThemeManager.getInstance().isNightMode())
                        convertView = inflater.inflate(R.layout.choose_group_for_channel_dlg_hint_nt, parent, false);
                    else
                        convertView = inflater.inflate(R.layout.choose_group_for_channel_dlg_hint, parent, false);
                }
                // The listener is set on every bind because a recycled view may have served
                // another position.
                convertView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        ChooseGroupForChannelDialog.GroupAdapter.this.showCreateGroupDialog();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                break;
            case TO_BE_CREATED_GROUP:
            case USER_GROUP:
            {
                if (convertView == null)
                {
                    if (ThemeManager.getInstance().isNightMode())
                        convertView = inflater.inflate(R.layout.choose_group_for_channel_dlg_item_nt, parent, false);
                    else
                        convertView = inflater.inflate(R.layout.choose_group_for_channel_dlg_item, parent, false);
                }
                ImageView notSelectedIcon = (ImageView)convertView.findViewById(R.id.btnNotSelected);
                ImageView selectedIcon = (ImageView)convertView.findViewById(R.id.btnSelected);
                // Until a selection exists, binding a row whose name matches selectedGroupName
                // case-insensitively makes that row the selection.
                if (this.selectedItem == null)
                {
                    if (item.name.equalsIgnoreCase(ChooseGroupForChannelDialog.this.selectedGroupName))
                    {
                        this.selectedItem = item;
                        notSelectedIcon.setVisibility(View.INVISIBLE);
                        selectedIcon.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        notSelectedIcon.setVisibility(View.VISIBLE);
                        selectedIcon.setVisibility(View.INVISIBLE);
                    }
                }
                else if (this.selectedItem == item)
                {
                    selectedIcon.setVisibility(View.VISIBLE);
                    notSelectedIcon.setVisibility(View.INVISIBLE);
                }
                else
                {
                    notSelectedIcon.setVisibility(View.VISIBLE);
                    selectedIcon.setVisibility(View.INVISIBLE);
                }
                convertView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        ChooseGroupForChannelDialog.GroupAdapter.this.setSelectedItem(item);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                break;
            }
            default:
                break;
            }
            // Both row layouts must provide group_name and bottom_divider_line, since this runs
            // for every row type.
            TextView nameView = (TextView)convertView.findViewById(R.id.group_name);
            View dividerView = convertView.findViewById(R.id.bottom_divider_line);
            // The last row hides its divider.
            if (position == -1 + this.items.size())
                dividerView.setVisibility(View.INVISIBLE);
            else
                dividerView.setVisibility(View.VISIBLE);
            nameView.setText(item.name);
            return convertView;
        }

        @Override
        public int getViewTypeCount()
        {
            // Three view types, one per GroupType; getItemViewType returns the ordinal, which
            // stays within 0 to count minus 1 as ListView requires.
            return ChooseGroupForChannelDialog.GroupType.values().length;
        }

        @Override
        public int getItemViewType(int position)
        {
            return itemAt(position).type.ordinal();
        }
    }

    public static abstract interface Listener
    {
        public abstract void onCancel();

        /**
         * toBeCreated is true when the name came from the create dialog and the group does not
         * exist yet.
         */
        public abstract void onGroupSelected(String groupName, boolean toBeCreated);
    }

    public static class Builder
    {
        private ChooseGroupForChannelDialog.Listener listener;
        private List<String> groupNames;
        private String selectedGroupName;

        public Builder setGroupNames(List<String> groupNames)
        {
            this.groupNames = groupNames;
            return this;
        }

        public Builder setSelectedGroupName(String selectedGroupName)
        {
            this.selectedGroupName = selectedGroupName;
            return this;
        }

        public Builder setListener(ChooseGroupForChannelDialog.Listener listener)
        {
            this.listener = listener;
            return this;
        }

        /**
         * Returns null unless both the listener and the group names were set; the selected name
         * may be left null.
         */
        public ChooseGroupForChannelDialog build(Context context)
        {
            ChooseGroupForChannelDialog dialog = null;
            if ((this.listener != null) && (this.groupNames != null))
            {
                dialog = new ChooseGroupForChannelDialog(context);
                dialog.listener = this.listener;
                dialog.groupNames = this.groupNames;
                dialog.selectedGroupName = this.selectedGroupName;
            }
            return dialog;
        }
    }

    /**
     * Ordinals double as adapter view types, so adding a constant also adds a view type.
     */
    public enum GroupType
    {
        CREATE_GROUP_HINT, TO_BE_CREATED_GROUP, USER_GROUP;
    }
}
