/*
 * Lists the user's devices as groups of an expandable list, working on its own copy of the list of
 * MyDevice objects. getChildrenCount returns 0 for every group, so groups expand to no rows. Each
 * group row shows a door-lock or other icon chosen by isDoorLock, plus the device name. View
 * holders are kept as view tags so recycled rows skip the findViewById calls.
 */
package com.cydevex.woniuguanjia.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.data.MyDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的设备，通用可扩展样列适配器
 */
public class DeviceExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Holds the same MyDevice objects as the caller's list, but not the list itself, so adding or
     * removing entries in the caller's list has no effect until notifyDataSetChanged(list) is
     * called.
     */
    private List<MyDevice> mReference = new ArrayList<>();

    /**
     * 构造函数
     *
     * @param list 数据源
     */
    public DeviceExpandableListAdapter(List<MyDevice> list) {
        mReference.clear();
        mReference.addAll(list);
    }

    /**
     * 刷新数据
     *
     * @param list 更新的数据
     */
    public void notifyDataSetChanged(List<MyDevice> list) {
        // mReference is set at declaration and not reassigned in this class, so this check passes;
        // passing a null list makes addAll throw.
        if (null != mReference) {
            mReference.clear();
            mReference.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        return mReference.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Because this returns 0, getChild and getChildView are not reached through normal
        // expansion, although they still index mItems by position.
        return 0;
    }

    @Override
    public MyDevice getGroup(int groupPosition) {
        return mReference.get(groupPosition);
    }

    @Override
    public MyDevice.MyItem getChild(int groupPosition, int childPosition) {
        return mReference.get(groupPosition).mItems.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so the list does not rely on ids
        // surviving a data change.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.item_my_device, null);
            viewHolder.mImvIcon = convertView.findViewById(R.id.imvIcon);
            viewHolder.mTevGroup = convertView.findViewById(R.id.tevGroup);
            // Group views keep their holder in the untagged slot, while child views use R.id.tag,
            // so the two lookups never read each other's holder.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MyDevice device = mReference.get(groupPosition);
        // For example, a door-lock device gets R.drawable.lock and any other device gets
        // R.drawable.shequ; the background is set each time because recycled views keep the last
        // icon.
        if (device.isDoorLock()) {
            viewHolder.mImvIcon.setBackgroundResource(R.drawable.lock);
        } else {
            viewHolder.mImvIcon.setBackgroundResource(R.drawable.shequ);
        }
        viewHolder.mTevGroup.setText(device.mName);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.item_my_child_device, null);
            viewHolder.mTevChild = convertView.findViewById(R.id.tevChild);
            convertView.setTag(R.id.tag, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.tag);
        }
        viewHolder.mTevChild.setText(mReference.get(groupPosition).mItems.get(childPosition).mName);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 清空数据
     */
    public void clear() {
        // Clearing mItems and setting it to null changes the MyDevice objects themselves, which
        // are shared with the caller's list; no notifyDataSetChanged is sent here.
        if (null != mReference) {
            for (MyDevice device : mReference) {
                if (null != device.mItems) {
                    device.mItems.clear();
                }
                device.mItems = null;
            }
            mReference.clear();
        }
    }

    /**
     * One holder type serves both row kinds: group rows fill mImvIcon and mTevGroup, child rows
     * fill only mTevChild.
     */
    private class ViewHolder {
        ImageView mImvIcon;
        TextView mTevChild, mTevGroup;
    }
}
