/*
 * Shows the points-exchange screen: a header with the user's score or a login prompt, a
 * server-loaded prize list, a sort popup and a notice banner. initData picks the header state from
 * whether a stored account uid exists, then posts the prize request and the notice request.
 * requestPrizes replaces mDataList, which PrizeListAdapter reads directly and the item-click
 * handler offsets by one for the header row. A row's exchange button goes through exchangePrize, a
 * confirmation dialog, a post to the server and validate, which acts on the reply's Result code.
 * One listener registered with the account and score notifiers finishes the page on account
 * changes and refreshes the score text on score changes.
 */
package com.android.newsp.ui.activitys;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.newsp.R;
import com.android.newsp.data.AccountsData;
import com.android.newsp.data.model.Prize;
import com.android.newsp.data.model.datalist.Prizes;
import com.android.newsp.manager.AccountChangeListener;
import com.android.newsp.manager.AccountNotifier;
import com.android.newsp.manager.ScoreNotifer;
import com.android.newsp.net.AsyncHttpResponseHandler;
import com.android.newsp.net.RequestParams;
import com.android.newsp.utils.ActivityUtils;
import com.android.newsp.utils.Constant;
import com.android.newsp.utils.HttpUtils;
import com.android.newsp.utils.RequestParamsHelper;
import com.android.newsp.utils.Utils;
import com.android.newsp.views.HandyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分兑换页面
 */
public class JifenExchangeActivity extends NewSpActivity implements View.OnClickListener {

    private static final String TAG = "JifenExchangeActivity";

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in initData so that each prize image is cached in memory and on disk, with a stub
     * drawable shown until it loads.
     */
    private DisplayImageOptions options;

    private ImageButton historyBut; // 历史记录
    private ListView mListView; // 礼品列表
    private View mBackBut; // 返回键
    private TextView mScoreNumTev; // 积分
    private TextView mScoreNotLoginTev; // 尚未登录
    private Button mHowGetScoreBut; // 怎样获取积分
    private TextView mLoadingTev; // loading
    private View mOrderLayout; // 排序
    private Button mInviteBut; // 邀请好友
    private View mScoreLayout; // 积分布局
    private View mLoginBut; // 去登陆的
    private View mRetryView;
    private Button mRetryBut;

    private View mPublishingLayout; // 即将出版
    private TextView mPublishingTev;

    /**
     * Sort type sent with the prize request. The popup passes 1, 2 or 6, and requestPrizes stores
     * each new value before sending.
     */
    private int mCurrentOrder = 1; // 保存当前的排序类型
    /**
     * Null until the first response. Each successful response replaces the whole list, and
     * requestPrizes clears it in place before a new request. The adapter and the item-click
     * handler index into it directly.
     */
    private List<Prize> mDataList; // 礼品列表
    /**
     * Account uid read in initData. Empty or null means logged out, and requestPrizes turns null
     * into an empty string before sending it.
     */
    private String mUid;

    /**
     * The order of the three calls matters: initViews and initData use the fields findViews
     * assigns, and initData builds the adapter that requestPrizes notifies.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jifen);

        findViews();
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Both removals are needed because findViews registers the same listener with each
        // notifier. Without them, later notifications would still reach this finished page.
        AccountNotifier.getInstance().deleteObserver(mAccountChangeListener);
        ScoreNotifer.getInstance().deleteObserver(mAccountChangeListener);
        super.onDestroy();
    }

    private void findViews() {
        // The same listener is registered with both notifiers. Account changes finish the page,
        // and score changes refresh mScoreNumTev, which is assigned just below and before any
        // callback can use it. onDestroy removes it from both.
        AccountNotifier.getInstance().addObserver(mAccountChangeListener);
        ScoreNotifer.getInstance().addObserver(mAccountChangeListener);

        historyBut = (ImageButton) findViewById(R.id.but_1);
        mHowGetScoreBut = (Button) findViewById(R.id.user_get_score_btn);
        mScoreNumTev = (TextView) findViewById(R.id.user_score_num);
        mLoadingTev = (TextView) findViewById(R.id.loading_tev);
        mListView = (ListView) findViewById(R.id.prize_listview);
        mBackBut = findViewById(R.id.view_up);
        mOrderLayout = findViewById(R.id.view_order);
        mInviteBut = (Button) findViewById(R.id.uesr_invite_friend);
        mScoreLayout = findViewById(R.id.user_score_layout);
        mScoreNotLoginTev = (TextView) findViewById(R.id.user_score_not_login);

        // The header is inflated on its own and added as the list's first row, so every list
        // position is one more than its index in mDataList.
        View headView = getLayoutInflater().inflate(R.layout.view_jifen_head, null);
        // This lookup in the header replaces the one made above. The invite button whose listener
        // and visibility are set later is therefore the copy in the header row.
        mInviteBut = (Button) headView.findViewById(R.id.uesr_invite_friend);
        mLoginBut = headView.findViewById(R.id.user_not_login_view);
        // The header is added here, before initData calls setAdapter, since ListView expects
        // headers to be added first.
        mListView.addHeaderView(headView);


        mRetryView = findViewById(R.id.jifen_retry_Layout);
        mRetryBut = (Button) findViewById(R.id.jifen_retry_but);

        mPublishingLayout = findViewById(R.id.user_prize_push_info);
        mPublishingTev = (TextView) findViewById(R.id.user_prize_push_tev);
    }

    private void initViews() {
        historyBut.setOnClickListener(this);
        mHowGetScoreBut.setOnClickListener(this);
        mBackBut.setOnClickListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click can arrive before the first response, or after requestPrizes has cleared
                // the list. In both cases there is nothing to open.
                if (mDataList == null || mDataList.size() == 0) {
                    return;
                }
                // 位置0是头部视图
                if (position < 1) {
                    return;
                }
                // Undo the header offset: tapping position 3 opens mDataList.get(2).
                Prize prize = mDataList.get(position - 1);
                Intent intent = new Intent(JifenExchangeActivity.this, PrizesDetailActivity.class);
                intent.putExtra("prize", prize);
                startActivity(intent);
                // Each opened prize is also reported as an analytics event whose single value
                // joins the prize id and title.
                HashMap<String, String> newsRecordMap = new HashMap<String, String>();
                newsRecordMap.put("event_award", "ID:" + prize.getId() + " Title:" + prize.getTitle());
                MobclickAgent.onEvent(JifenExchangeActivity.this, "event_award", newsRecordMap);
            }
        });

        mInviteBut.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(JifenExchangeActivity.this, InviteFriendActivity.class);
                        startActivity(intent);
                    }
                }
        );


        mLoginBut.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(JifenExchangeActivity.this, LoginActivity.class);
                        // Login opens for a result under request code 1400.
                        startActivityForResult(intent, 1400);
                    }
                }
        );

        mRetryBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPrizes(mCurrentOrder);
            }
        });

        mOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped sort view becomes the anchor that the popup is centred under.
                showOrderPop(v);
            }
        });

    }

    private void initData() {
        mUid = AccountsData.getAccountUid(this);
        // With a uid, the header shows the stored score and the invite button. Without one, it
        // shows the not-logged-in text and the login entry. The stored score appears at once, and
        // the refresh call further down can replace it.
        if (!TextUtils.isEmpty(mUid)) {
            mScoreLayout.setVisibility(View.VISIBLE);
            mScoreNotLoginTev.setVisibility(View.GONE);
            mInviteBut.setVisibility(View.VISIBLE);
            mLoginBut.setVisibility(View.GONE);
            mScoreNumTev.setText(String.valueOf(AccountsData.getAccountScore(this)));
        } else {
            mScoreLayout.setVisibility(View.GONE);
            mScoreNotLoginTev.setVisibility(View.VISIBLE);
            mInviteBut.setVisibility(View.GONE);
            mLoginBut.setVisibility(View.VISIBLE);
        }

        options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().showStubImage(R.drawable.ic_stub).build();

        // The adapter must exist before requestPrizes runs, because both its clearing step and its
        // response callback call notifyDataSetChanged on it.
        prizeAdapter = new PrizeListAdapter();
        mListView.setAdapter(prizeAdapter);

        // On a fresh page mDataList is still null, so the first load always uses order 1.
        if (mDataList == null || mDataList.size() == 0) {
            requestPrizes(1);
            mCurrentOrder = 1;
        }
        // The same score refresh is used by the score-change listener and after a successful
        // exchange.
        ActivityUtils.refreshUserScore(this, mScoreNumTev, false);

        requestPublishing();
    }

    /**
     * One listener serves two notifiers. An account change, whatever its login status, finishes
     * the page, while a score change only refreshes the score text.
     */
    AccountChangeListener mAccountChangeListener = new AccountChangeListener() {
        @Override
        public void onAccountChangeListener(boolean loginStatus) {
            Log.d(TAG, "onAccountChangeListener");
            JifenExchangeActivity.this.finish();
        }

        @Override
        public void onScoreChangeListener() {
            ActivityUtils.refreshUserScore(JifenExchangeActivity.this, mScoreNumTev, false);
        }
    };

    /**
     * Assigned in initData, then used by requestPrizes and its success callback.
     */
    private PrizeListAdapter prizeAdapter;

    private class PrizeListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts prizes only, because ListView adds the header row itself. A null list gives
            // zero rows, so getItem and getView are not asked for rows before data arrives.
            return null == mDataList ? 0 : mDataList.size();
        }

        @Override
        public Object getItem(int i) {
            return mDataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder;
            // Rows are recycled. A new row is inflated and its child views are cached in a Holder
            // tag once; a recycled row reuses that Holder, so every field below must be reset for
            // the new prize.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_new_prize, null);
                holder = new Holder();
                holder.exchangeBut = (Button) view.findViewById(R.id.exchange_prize_but);
                holder.scoreAndNameTev = (TextView) view.findViewById(R.id.score_prize_name);
                holder.explainTev = (TextView) view.findViewById(R.id.item_prize_explain_tev);

                holder.singlePicLayout = view.findViewById(R.id.single_pic_layout);
                holder.singlePic = (ImageView) view.findViewById(R.id.item_prize_single_pic);
                holder.contentTev = (TextView) view.findViewById(R.id.item_prize_content);

                holder.morePicLayout = view.findViewById(R.id.more_pic_layout);
                holder.morePic0 = (ImageView) view.findViewById(R.id.item_more_pic_0);
                holder.morePic1 = (ImageView) view.findViewById(R.id.item_more_pic_1);
                holder.morePic2 = (ImageView) view.findViewById(R.id.item_more_pic_2);
                view.setTag(holder);

            } else {
                holder = (Holder) view.getTag();
            }

            final Prize prize = mDataList.get(i);
            // The title line reads score, then the localized points word, then " | " and the
            // title.
            holder.scoreAndNameTev.setText("" + prize.getScore() + getString(R.string.jifen) + " | " + prize.getTitle());
            holder.explainTev.setText(prize.getExplain());

            int imgStatus = prize.getImgStatus();
            Log.d(TAG, "url-->" + prize.getOutImage());
            // imgStatus 0 gets one image plus the content text, and any other value gets the
            // three-image strip. Both layouts' visibility is set each time because a recycled row
            // may have shown the other one.
            if (imgStatus == 0) {// 单图文
                holder.singlePicLayout.setVisibility(View.VISIBLE);
                holder.morePicLayout.setVisibility(View.GONE);
                imageLoader.displayImage(prize.getOutImage(), holder.singlePic, options);
                holder.contentTev.setText(prize.getContent());
            } else {// 多图文
                holder.singlePicLayout.setVisibility(View.GONE);
                holder.morePicLayout.setVisibility(View.VISIBLE);
                // A multi-image prize holds its image URLs in one string joined by "∧". The first
                // three are shown; a missing one leaves its view empty.
                String[] pics = Arrays.copyOf(prize.getOutImage().split("∧"), 3);
                imageLoader.displayImage(pics[0], holder.morePic0, options);
                imageLoader.displayImage(pics[1], holder.morePic1, options);
                imageLoader.displayImage(pics[2], holder.morePic2, options);
            }
            // Type 4 prizes get a different exchange-button background and every other type gets
            // the default. Both branches set it, so a recycled row never keeps the previous
            // background.
            if (prize.getType() == 4) {
                holder.exchangeBut.setBackgroundResource(R.drawable.qll_choujiang);
            } else {
                holder.exchangeBut.setBackgroundResource(R.drawable.qll_djdh);
            }
            // The listener is replaced on each bind, so a recycled row exchanges the prize it now
            // shows, captured through the final local.
            holder.exchangeBut.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exchangePrize(prize);
                        }
                    }
            );

            return view;
        }

        /**
         * Child views of one row, looked up once when the row is inflated.
         */
        class Holder {
            Button exchangeBut;
            TextView scoreAndNameTev;
            TextView explainTev;
            View singlePicLayout;
            ImageView singlePic;
            TextView contentTev;
            View morePicLayout;
            ImageView morePic0;
            ImageView morePic1;
            ImageView morePic2;
        }
    }

    private void exchangePrize(final Prize prize) {
        // An empty uid, as read in initData, stops here with a login prompt and sends no request.
        if (TextUtils.isEmpty(mUid)) {
            Toast.makeText(this, getString(R.string.toast_login_tip), 200).show();
        } else {
            HandyDialog dialog = new HandyDialog(JifenExchangeActivity.this);
            // The confirmation text joins the question, the prize title, a question mark, and then
            // the cost in points.
            dialog.setContent(getString(R.string.dialog_is_exchange) + prize.getTitle() + "?" + getString(R.string.dialog_consume_jifen) + prize.getScore() + getString(R.string.dialog_jifen));
            dialog.setOnDialogButtonClickListener(new HandyDialog.OnDialogButtonClickListener() {
                @Override
                public void onOkButtonClick() {
                    // The uid is read again from AccountsData at the moment of confirmation, not
                    // taken from mUid.
                    RequestParams requestParams = RequestParamsHelper.requestExchange(AccountsData.getAccountUid(JifenExchangeActivity.this), prize.getId() );
                    HttpUtils.post("UserAction.ashx", requestParams, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            Log.d(TAG, "onSuccess---requestExchange-->" + content);
                            // validate interprets every reply body, and only a transport failure
                            // reaches onFailure below.
                            validate(content, prize);
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            Log.d(TAG, "onFailure---requestExchange-->" + content);
                            Toast.makeText(JifenExchangeActivity.this, getString(R.string.toast_exchange_failed), 200).show();
                        }
                    });
                }

                @Override
                public void onCancelButtonClick() {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only three views register this activity as their click listener in initViews, so any
        // other id does nothing.
        switch (v.getId()) {
            case R.id.user_get_score_btn:
                Intent intent = new Intent(this, UserActivity.class);
                startActivity(intent);
                break;
            case R.id.view_up:
                // Up finishes with RESULT_OK, the same result the back key gives in onKeyDown.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.but_1:
                // Exchange history requires a login, checked the same way as in exchangePrize.
                if (TextUtils.isEmpty(mUid)) {
                    Toast.makeText(this, getString(R.string.toast_login_tip), 200).show();
                } else {
                    intent = new Intent(this, RecordActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * @param content
     * @param prize
     */
    public void validate(String content, Prize prize) {
        // Reads the integer Result from the reply. 1 is success, -1 means too few points, and
        // anything else is a generic failure, including an absent field, which optInt turns into
        // 0. A null reply, or one that does not parse as JSON, produces no message.
        try {
            if (content != null) {
                JSONObject jsonObject = new JSONObject(content);
                int result = jsonObject.optInt("Result");

                if (result == 1) {
                    Log.d(TAG, "content-->" + content);
                    // MaxId is read as text and handed to the success dialog.
                    String successId = jsonObject.optString("MaxId");
                    showSuccessDialog(successId, prize);
                    // 刷新user积分
                    ActivityUtils.refreshUserScore(this, mScoreNumTev, false);
                    // 历史积分
                    int historyScore = AccountsData.getAccountHistoryScore(this);
                    // The stored history score grows by the prize's score: a stored 120 after
                    // exchanging a 30-point prize becomes 150.
                    int newHistoryScore = historyScore +  prize.getScore();
                    AccountsData.setAccountHistoryScore(this, newHistoryScore);
                } else if (result == -1) {
                    // Both button callbacks of this too-few-points dialog are empty.
                    HandyDialog dialog = new HandyDialog(this);
                    dialog.setContent(getString(R.string.dialog_exchange_failed_no_jifen));
                    dialog.setOnDialogButtonClickListener(new HandyDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onOkButtonClick() {
                        }

                        @Override
                        public void onCancelButtonClick() {
                        }
                    });
                } else {
                    Toast.makeText(this, "兑换失败...", 200).show();
                }
            }
        } catch (JSONException e) {
        }

    }

    /**
     * 兑换成功之后, 显示分享提示图
     *
     * @param successId
     */
    private void showSuccessDialog(String successId, final Prize prize) {
        // The ok callback is empty. The cancel button is relabelled as share, and it sends the
        // prize title, content and a link built from the prize id.
        HandyDialog dialog = new HandyDialog(this);
        dialog.setTitle(getString(R.string.dialog_exchange_success));
        dialog.setContent(getString(R.string.dialog_exchange_sucess_tips));
        dialog.setOkButText(getString(R.string.dialog_ok));
        dialog.setCancelBut(getString(R.string.dialog_share_gift));
        dialog.setOnDialogButtonClickListener(new HandyDialog.OnDialogButtonClickListener() {
            @Override
            public void onOkButtonClick() {
            }

            @Override
            public void onCancelButtonClick() {
                // The prize id ends the link's query, so id 12 gives a link ending in id=12.
                String shareUrl = "http://newspaper.example:8001/android/share.htm?Type=2&&id=" + prize.getId();
                ActivityUtils.shareToWXOrFriend(
                        JifenExchangeActivity.this,
                        prize.getTitle(),
                        prize.getContent(),
                        shareUrl,
                        false);
                Constant.shareWeixinType = 7;
            }
        });

    }

    // ------------------ 以下是网络请求部分 ------------------------------------------------------
    private void requestPrizes(int order) {
        // Clearing the list in place and notifying the adapter empties the screen while the new
        // ordering loads, so rows in the old order are not left under the new choice.
        mCurrentOrder = order;
        if (mDataList != null) {
            mDataList.clear();
            prizeAdapter.notifyDataSetChanged();
        }

        mLoadingTev.setVisibility(View.VISIBLE);
        // A null uid is sent as an empty string, so the request helper always receives a string.
        if(TextUtils.isEmpty(mUid)) {
            mUid = "";
        }
        RequestParams requestParams = RequestParamsHelper.requestPrizes(mUid, order);
        HttpUtils.post("UserAction.ashx", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                Log.d(TAG, "onSuccess-->" + content);
                // Both status views are hidden first, and the retry view comes back only if
                // parsing throws. A null body leaves the list as requestPrizes cleared it.
                mLoadingTev.setVisibility(View.GONE);
                mRetryView.setVisibility(View.GONE);
                if (content != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // getPrizeList
                        Prizes prizes = new Prizes(jsonObject);
                        // The list reference is replaced rather than filled, and the adapter reads
                        // the new list after the notify call below.
                        mDataList = prizes.getPrizeList();
                        prizeAdapter.notifyDataSetChanged();
                        // An empty or absent list is reported with a toast. The header row still
                        // shows.
                        if(mDataList == null || mDataList.size() == 0) {
                            Toast.makeText(JifenExchangeActivity.this, getString(R.string.toast_no_data), 200).show();
                        }
                    } catch (JSONException e) {
                        mRetryView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mLoadingTev.setVisibility(View.GONE);
                // A network failure or an unparsable reply shows the retry view. Its button
                // reloads using mCurrentOrder.
                mRetryView.setVisibility(View.VISIBLE);
                Toast.makeText(JifenExchangeActivity.this, getString(R.string.toast_check_net), 200).show();
            }
        });
    }


    /**
     * 监听到back事件, 回传RESULT_OK状态
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // An empty Intent goes with the result, whereas the up button sends the result
                // without one.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
        // Back sets RESULT_OK before finishing, as the up button does. Other keys keep their
        // default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * 即将出版的Notice
     */
    private void requestPublishing() {
        // Without a connection no request is made and the notice banner is hidden.
        if (Utils.hasInternet(this)) {
            RequestParams requestParams = RequestParamsHelper.requestPublishing();
            HttpUtils.post("GetNewPaper.ashx", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    Log.d(TAG, "requestPublishing-->onSuccess-->" + content);
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // The banner appears only when Mes is present and not JSON null. Otherwise
                        // its visibility is left unchanged.
                        if (!jsonObject.isNull("Mes")) {
                            mPublishingLayout.setVisibility(View.VISIBLE);
                            String mes = jsonObject.optString("Mes");
                            mPublishingTev.setText(mes);
                            mPublishingTev.requestFocus();
                        }

                    } catch (JSONException e) {
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Log.d(TAG, "requestPublishing-->onFailure-->" + content);
                    // A failed request hides the banner.
                    mPublishingLayout.setVisibility(View.GONE);
                }
            });

        } else {
            mPublishingLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Built on first use and then reused. rootWidth is its measured width, taken once when it is
     * built.
     */
    private PopupWindow mOrderPop;
    private int rootWidth = 0;

    /**
     * 显示排序的pop
     *
     * @param v
     */
    private void showOrderPop(View v) {
        if (null == mOrderPop) {
            View popView = getLayoutInflater().inflate(R.layout.view_order_pop, null);
            // 最新
            popView.findViewById(R.id.order_1).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each choice reloads the list with its order code and closes the
                            // popup.
                            requestPrizes(1);
                            mOrderPop.dismiss();
                        }
                    }
            );
            // 份数
            popView.findViewById(R.id.order_2).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPrizes(2);
                            mOrderPop.dismiss();
                        }
                    }
            );
            // 免费
            popView.findViewById(R.id.order_6).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPrizes(6);
                            mOrderPop.dismiss();
                        }
                    }
            );
            mOrderPop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background, together with outside-touchable and focusable, lets a touch outside
            // the popup or the back key dismiss it.
            mOrderPop.setBackgroundDrawable(new BitmapDrawable());
            mOrderPop.setOutsideTouchable(true);
            mOrderPop.setFocusable(true);
            popView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Measured before it is ever shown, so its width is known for centring.
            popView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rootWidth = popView.getMeasuredWidth();
        }
        // This offset centres the popup under the anchor. A popup 300 wide and an anchor 100 wide
        // give xPos = 150 - 50 = 100. The popup then drops 100 px left of the anchor's left edge,
        // and both centres line up.
        int xPos = rootWidth / 2 - v.getWidth() / 2;
        mOrderPop.showAsDropDown(v, -xPos, 0);
    }
}
