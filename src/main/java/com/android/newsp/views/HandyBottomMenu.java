/*
 * A bottom bar for article screens that pairs four action buttons (back, favorite, share, more)
 * with six share-target buttons, all found among its own inflated children. It only wires callers'
 * click listeners to those buttons and holds no state of its own. onFinishInflate must run first,
 * because it is the one place the button fields are filled. Until then every field is null, and
 * any setter would throw a NullPointerException.
 */
package com.android.newsp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.newsp.R;

public class HandyBottomMenu extends LinearLayout {

    /**
     * The four main action buttons. They are null until onFinishInflate has run.
     */
    private Button mBackBut;
    private Button mFavoriteBut;
    private Button mShareBut;
    private Button mMoreBut;

    /**
     * The six share-target buttons. They are found the same way as the action buttons and need the
     * same inflation order.
     */
    private Button mShareSinaBut;
    private Button mShareTencentBut;
    private Button mShareWeixinBut;
    private Button mShareFriendBut;
    private Button mShareQzoneBut;
    private Button mShareRenrenBut;

    public HandyBottomMenu(Context context) {
        super(context);
    }

    public HandyBottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HandyBottomMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs once the XML children are attached, so findViewById can see them here and not in the
     * constructors. If an id is missing from the layout, its field stays null and the matching
     * setter throws later.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBackBut = (Button) findViewById(R.id.article_menu_btn_back);
        mFavoriteBut = (Button) findViewById(R.id.article_menu_btn_heart);
        mShareBut = (Button) findViewById(R.id.article_menu_btn_share);
        mMoreBut = (Button) findViewById(R.id.article_menu_btn_more);

        mShareSinaBut = (Button) findViewById(R.id.share_sina_weibo);
        mShareTencentBut = (Button) findViewById(R.id.share_qq_weibo);
        mShareWeixinBut = (Button) findViewById(R.id.share_weixin);
        mShareFriendBut = (Button) findViewById(R.id.share_friend);
        mShareQzoneBut = (Button) findViewById(R.id.share_qq_zone_2);
        mShareRenrenBut = (Button) findViewById(R.id.share_renren);
    }

    /**
     * Each setter replaces any listener already on its button. Passing null clears it.
     */
    public void setOnBackClickListener(View.OnClickListener onBackClickListener) {
        mBackBut.setOnClickListener(onBackClickListener);
    }

    public void setOnFavoriteClickListener(View.OnClickListener onFavoriteClickListener) {
        mFavoriteBut.setOnClickListener(onFavoriteClickListener);
    }

    public void setOnShareClickListener(View.OnClickListener onShareClickListener) {
        mShareBut.setOnClickListener(onShareClickListener);
    }

    public void setOnMoreButClickListener(View.OnClickListener onMoreButClickListener) {
        mMoreBut.setOnClickListener(onMoreButClickListener);
    }

    /**
     * The share setters work like the action setters: one button each, with the latest listener
     * winning.
     */
    public void setShareSinaClickListener(View.OnClickListener onClickListener) {
        mShareSinaBut.setOnClickListener(onClickListener);
    }

    public void setShareTencentClickListener(View.OnClickListener onClickListener) {
        mShareTencentBut.setOnClickListener(onClickListener);
    }

    public void setShareWeixinClickListener(View.OnClickListener onClickListener) {
        mShareWeixinBut.setOnClickListener(onClickListener);
    }

    public void setShareFriendClickListener(View.OnClickListener onClickListener) {
        mShareFriendBut.setOnClickListener(onClickListener);
    }

    public void setShareQzoneClickListener(View.OnClickListener onClickListener) {
        mShareQzoneBut.setOnClickListener(onClickListener);
    }

    public void setShareRenrenClickListener(View.OnClickListener onClickListener) {
        mShareRenrenBut.setOnClickListener(onClickListener);
    }

}
