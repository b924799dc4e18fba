/*
 * Lists side menu entries, each an icon and a name, and keeps the first entry in line with the
 * stored account. getMenuList builds the default four entries. The constructor and changeStatus
 * then replace entry 0 with one of two user entries, chosen by whether the stored account uid is
 * empty.
 */
package com.android.newsp.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.newsp.NewSpApplication;
import com.android.newsp.R;
import com.android.newsp.data.AccountsData;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenuInfoAdapter extends BaseListAdapter {

    public static final String TAG = SlidingMenuInfoAdapter.class.getSimpleName();

    /**
     * The list must have at least one entry and must allow set, because changeStatus replaces
     * index 0 right away.
     */
    public SlidingMenuInfoAdapter(Context context, List list) {
        super(context, list);
        changeStatus();
    }

    /**
     * Inflates the row and caches its views in the tag on first use, then reuses them when a row
     * is recycled.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_sliding_menu_info, null);
            holder = new Holder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        SlidingMenuInfo menuInfo = (SlidingMenuInfo) getItem(position);
        holder.icon.setImageResource(menuInfo.iconResId);
        holder.name.setText(menuInfo.name);
        return convertView;
    }

    class Holder {
        public LinearLayout layout;
        public ImageView icon;
        public TextView name;
    }

    /**
     * A non-empty uid gives the orange user icon with one label; an empty or null uid gives the
     * gray icon with another. Only the list entry changes here.
     */
    public void changeStatus() {
        String uid = AccountsData.getAccountUid(mContext);
        Log.d(TAG, "uid-->" + uid);
        SlidingMenuInfo menu = null;
        if (!TextUtils.isEmpty(uid)) {
            menu = new SlidingMenuInfo(mContext.getString(R.string.slidingmenuinfo_text_1),
                    R.drawable.sz_user_orange);
        } else {
            menu = new SlidingMenuInfo(mContext.getString(R.string.slidingmenuinfo_text_2),
                    R.drawable.sz_user_gray);
        }

        mList.set(0, menu);
    }

    /**
     * Order matters: index 0 is the user entry that changeStatus overwrites, followed by settings,
     * collect and feedback. Labels come from the application context, so this works without an
     * adapter instance.
     */
    public static List<SlidingMenuInfo> getMenuList() {
        List<SlidingMenuInfo> list = new ArrayList<SlidingMenuInfo>();
        SlidingMenuInfo user = new SlidingMenuInfo(NewSpApplication.getSafeContext().getString(R.string.slidingmenuinfo_text_3),
                R.drawable.sz_user_gray);
        SlidingMenuInfo settings = new SlidingMenuInfo(NewSpApplication.getSafeContext().getString(R.string.slidingmenuinfo_text_4),
                R.drawable.sz_shezhi_gray);
        SlidingMenuInfo collect = new SlidingMenuInfo(NewSpApplication.getSafeContext().getString(R.string.slidingmenuinfo_text_5),
                R.drawable.sz_shoucang_gray);
        SlidingMenuInfo feedback = new SlidingMenuInfo(NewSpApplication.getSafeContext().getString(R.string.slidingmenuinfo_text_6),
                R.drawable.sz_add_gray);
        list.add(user);
        list.add(settings);
        list.add(collect);
        list.add(feedback);
        return list;
    }

    /**
     * Holds a menu label and the drawable resource id of its icon.
     */
    public static final class SlidingMenuInfo {
        public String name;
        public int iconResId;

        public SlidingMenuInfo(String name, int iconResId) {
            this.name = name;
            this.iconResId = iconResId;
        }
    }
}
