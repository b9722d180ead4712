/*
 * Shows a flat list of keys, fingerprints, passwords and cards, where each KeyDevice's mType picks
 * a title row (0) or a content row (1). Title rows are disabled and show a group name and a count.
 * Content rows show an icon, the name, the end time and a switch. A switch click flips mIsOpen,
 * passes the new value to SwitchClickCallback and stores what the callback returns. A long press
 * reports the row's position to OnClickDeleteItem. Both listeners read the position from view
 * tags, which are refreshed each time a view is reused.
 */
package com.cydevex.woniuguanjia.adapter;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.data.KeyDevice;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import java.util.ArrayList;

/**
 * 钥匙或者指纹、密码、卡列表适配器
 */
public class KeyListViewAdapter extends BaseAdapter {

    public static final int TYPE_ITEM_TITLE = 0;
    public static final int TYPE_ITEM_CONTENT = 1;
    /**
     * getViewTypeCount returns this count, so every mType must be 0 or 1 for ListView's per-type
     * view recycling to work.
     */
    public static final int TYPE_NUM = 2;
    /**
     * 数据源
     */
    private ArrayList<KeyDevice> mArrayList = new ArrayList<>();
    /**
     * Both listeners are optional; while one is null, the matching switch click or long press
     * changes nothing.
     */
    private SwitchClickCallback mSwitchClickCallback;
    private OnClickDeleteItem mOnClickDeleteItem;

    public KeyListViewAdapter(ArrayList<KeyDevice> arrayList) {
        mArrayList.clear();
        mArrayList.addAll(arrayList);
    }

    /**
     * 刷新适配器
     *
     * @param arrayList 刷新的数据源
     */
    public void setNotifyDataChanged(ArrayList<KeyDevice> arrayList) {
        mArrayList.clear();
        mArrayList.addAll(arrayList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == mArrayList ? 0 : mArrayList.size();
    }

    @Override
    public KeyDevice getItem(int position) {
        return null == mArrayList ? null : mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        KeyDevice device = mArrayList.get(position);
        // A null entry is treated as a title row; any mType other than 0 or 1 skips both branches
        // of getView, and the passed convertView is returned as is.
        return null == device ? 0 : (device.mType);
    }

    @Override
    public int getViewTypeCount() {
        return null == mArrayList ? 0 : TYPE_NUM;
    }

    @Override
    public boolean isEnabled(int position) {
        // Title rows cannot be clicked or selected, so list item clicks only reach content rows.
        if (getItemViewType(position) == TYPE_ITEM_TITLE)
            return false;
        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_ITEM_TITLE) {
            // A new holder is built on every call but is replaced by the stored tag when a view is
            // reused.
            ViewHolder titleHolder = new ViewHolder();
            if (null == convertView) {
                convertView = View.inflate(parent.getContext(), R.layout.item_key_title_device, null);
                titleHolder.mTevGroupName = convertView.findViewById(R.id.tevGroupName);
                titleHolder.mTevNum = convertView.findViewById(R.id.tevNum);
                convertView.setTag(titleHolder);
            } else {
                titleHolder = (ViewHolder) convertView.getTag();
            }

            KeyDevice device = mArrayList.get(position);
            titleHolder.mTevGroupName.setText(device.mTitleName);
            titleHolder.mTevNum.setText(device.mNum);
        } else if (getItemViewType(position) == TYPE_ITEM_CONTENT) {
            ViewHolder viewHolder = new ViewHolder();
            if (null == convertView) {
                convertView = View.inflate(parent.getContext(), R.layout.item__key_content_device, null);
                viewHolder.mLltItem = convertView.findViewById(R.id.lltItem);
                viewHolder.mImvIcon = convertView.findViewById(R.id.imvIcon);
                viewHolder.mTevName = convertView.findViewById(R.id.tevName);
                viewHolder.mTevPhone = convertView.findViewById(R.id.tevPhone);
                viewHolder.mSwitchCompat = convertView.findViewById(R.id.swcButton);
                // The position is tagged on both the switch and the row so the listeners, which
                // are attached only once per inflated view, act on the row the view currently
                // shows.
                viewHolder.mSwitchCompat.setTag(position);
                viewHolder.mLltItem.setTag(position);
                viewHolder.mLltItem.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int position = (int) v.getTag();
                        if (null != mOnClickDeleteItem) {
                            mOnClickDeleteItem.delete(position);
                        }
                        // Returning false leaves the long press unconsumed, so the view's normal
                        // click handling may still follow.
                        return false;
                    }
                });
                // The final copy lets the listener reach the switch; it stays correct on reuse
                // because a recycled view keeps the same holder.
                final ViewHolder finalViewHolder = viewHolder;
                viewHolder.mSwitchCompat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyDevice device = mArrayList.get((int) v.getTag());
                        if (null != device) {
                            if (null != mSwitchClickCallback) {
                                // 改变开关状态
                                device.mIsOpen = !device.mIsOpen;
                                // Worked case: mIsOpen false is flipped to true and sent to the
                                // callback; if the callback returns false, false is stored and the
                                // switch is set back to unchecked.
                                device.mIsOpen = mSwitchClickCallback.changed((int) v.getTag(), device.mIsOpen);
                                finalViewHolder.mSwitchCompat.setChecked(device.mIsOpen);
                            }
                        }
                    }
                });
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                // Recycled views may now show another position, so both tags are updated before
                // the listeners can fire again.
                viewHolder.mLltItem.setTag(position);
                viewHolder.mSwitchCompat.setTag(position);
            }

            KeyDevice device = mArrayList.get(position);
            viewHolder.mImvIcon.setImageDrawable(CoreUtils.getDrawable(device.mDrawableId));
            viewHolder.mTevName.setText(String.format("%s%s", "名称：", device.mName));
            viewHolder.mTevPhone.setText(String.format("%s%s", "截止时间：", device.getTime()));
            // Set from the data on every bind, so a recycled switch does not keep the checked
            // state of an earlier row.
            viewHolder.mSwitchCompat.setChecked(device.mIsOpen);
        }
        return convertView;
    }

    /**
     * 切换状态监听器
     *
     * @param switchClickCallback 开关状态接口
     */
    public void setSwitchClickCallback(SwitchClickCallback switchClickCallback) {
        mSwitchClickCallback = switchClickCallback;
    }

    /**
     * 删除接口
     *
     * @param onClickDeleteItem 删除的监听器
     */
    public void setOnClickDeleteItem(OnClickDeleteItem onClickDeleteItem) {
        mOnClickDeleteItem = onClickDeleteItem;
    }

    /**
     * 清空数据源
     */
    public void clear() {
        // The view is not notified, so the list keeps showing old rows until a refresh.
        if (null != mArrayList) {
            mArrayList.clear();
        }
    }

    /**
     * The returned value is the state that is stored and shown, which lets the listener reject or
     * override the toggle.
     */
    public interface SwitchClickCallback {
        boolean changed(int position, boolean isChecked);
    }

    public interface OnClickDeleteItem {
        void delete(int position);
    }

    /**
     * A non-static inner class shared by both row kinds: title rows use the first two text views,
     * content rows use the rest.
     */
    class ViewHolder {
        TextView mTevGroupName, mTevNum;

        LinearLayout mLltItem;
        ImageView mImvIcon;
        TextView mTevName, mTevPhone;
        SwitchCompat mSwitchCompat;
    }
}
