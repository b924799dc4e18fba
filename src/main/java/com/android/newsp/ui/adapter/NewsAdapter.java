/*
 * Binds rows of a news cursor to list items in four layouts: a single picture, no picture, three
 * thumbnails, or a time line header. Each row's type string, read through getItem, decides its
 * view type in getItemViewType. newView uses that type to choose the layout, and bindView uses it
 * to choose a view holder and fill it. Holders are built once per view and kept in its tag. The
 * shared image loader fills the picture views with one set of display options, which show a stub
 * picture for missing, empty or failed images.
 */
package com.android.newsp.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.newsp.R;
import com.android.newsp.data.model.News;
import com.android.newsp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NewsAdapter extends CursorAdapter {

    public static final String TAG = NewsAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The library's singleton; case 2 of bindView calls ImageLoader.getInstance() directly and
     * gets the same object.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built the same way in both constructors: a stub picture while loading, for empty URIs and on
     * failure, with memory and disc caching.
     */
    private DisplayImageOptions options;

    /**
     * Starts with no cursor, so the list is empty until a cursor is supplied; autoRequery is
     * false, so the adapter never requeries the cursor by itself.
     */
    public NewsAdapter(Context context) {
        super(context, null, false);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_stub)
                .showImageOnFail(R.drawable.ic_stub)
                .cacheInMemory(true)
                .cacheOnDisc(true).build();
    }

    /**
     * Same setup as the other constructor, but with an initial cursor.
     */
    public NewsAdapter(Context context, Cursor cursor) {
        super(context, cursor, false);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_stub)
                .showImageOnFail(R.drawable.ic_stub)
                .cacheInMemory(true)
                .cacheOnDisc(true).build();
    }

    /**
     * Moves the adapter's cursor to the row and builds a News from columns 1 to 12, in order.
     * Column 0 is not read. Column 1 must hold number text, because it is parsed as the long id.
     * Since this moves the shared cursor, any later read of the cursor sees it at this position.
     */
    @Override
    public News getItem(int position) {
        mCursor.moveToPosition(position);
        long id = Long.parseLong(mCursor.getString(1));
        News news = new News(id, mCursor.getString(2),
                mCursor.getString(3),
                mCursor.getString(4),
                mCursor.getString(5),
                mCursor.getString(6),
                mCursor.getString(7),
                mCursor.getString(8),
                mCursor.getString(9),
                mCursor.getString(10),
                mCursor.getString(11),
                mCursor.getString(12));
        return news;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The cursor passed in is already on the row being created, so its position gives that
        // row's view type.
        int position = cursor.getPosition();
        int type = getItemViewType(position);
        // Time line rows (type 3) use their own layout; the other three types share one layout and
        // differ only in which parts bindView shows.
        return type == 3 ?
                mInflater.inflate(R.layout.item_news_timeline, null) : mInflater.inflate(R.layout.item_home_news, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // getItemViewType and getItem both move the cursor, but to this same position, so the row
        // read is still the one being bound.
        int position = cursor.getPosition();
        final int type = getItemViewType(position);
        News news = getItem(position);
        final String newsType = news.getType();
        Log.d(TAG + "TYPE", "type==" + type + ",title=" + news.getTtitle());
        // Cases 0 to 2 set the visibility of each part they use, because a recycled view of the
        // same type may still carry the previous row's settings.
        switch (type) {
            case 0:
                HasPicHolder hasPicHolder = getHasPicHolder(view);
                // T1A shows the title icon; T2A makes it INVISIBLE, which hides it but keeps its
                // space, so titles line up.
                if (newsType.equals("T1A")) {
                    hasPicHolder.titlePic.setVisibility(View.VISIBLE);
                } else if (newsType.equals("T2A")) {
                    hasPicHolder.titlePic.setVisibility(View.INVISIBLE);
                }
                hasPicHolder.singlePic.setVisibility(View.VISIBLE);
                hasPicHolder.morePicsLayout.setVisibility(View.GONE);
                // Rows with a single picture keep at least two lines of title; the other layouts
                // keep one.
                hasPicHolder.contentTev.setMinLines(2);
                hasPicHolder.contentTev.setText(news.getTtitle());
                hasPicHolder.styleNameTev.setText(news.getPageName());
                hasPicHolder.sourceTev.setText(news.getPaperName() + "  " + news.getAddTime());
                Log.d(TAG, "url-->" + news.getImageUrl());
                imageLoader.displayImage(news.getImageUrl(), hasPicHolder.singlePic, options);
                break;
            case 1:
                NoPicHolder noPicHolder = getNoPicHolder(view);
                if (newsType.equals("T1B")) {
                    noPicHolder.titlePic.setVisibility(View.VISIBLE);
                } else if (newsType.equals("T2B")) {
                    noPicHolder.titlePic.setVisibility(View.INVISIBLE);
                }
                noPicHolder.singlePic.setVisibility(View.GONE);
                noPicHolder.morePicsLayout.setVisibility(View.GONE);
                noPicHolder.contentTev.setMinLines(1);
                noPicHolder.contentTev.setText(news.getTtitle());
                noPicHolder.styleNameTev.setText(news.getPageName());
                noPicHolder.sourceTev.setText(news.getPaperName() + "  " + news.getAddTime());
                break;
            case 2:
                MorePicsHolder morePicsHolder = getMorePicsHolder(view);
                // T1C gets the headlines icon; every other type that falls into case 2 gets the
                // several-pictures icon.
                if (newsType.equals("T1C")) {
                    morePicsHolder.titlePic.setImageResource(R.drawable.headlines);
                } else {
                    morePicsHolder.titlePic.setImageResource(R.drawable.more_pic);
                }
                morePicsHolder.titlePic.setVisibility(View.VISIBLE);
                morePicsHolder.singlePic.setVisibility(View.GONE);
                morePicsHolder.contentTev.setMinLines(1);
                morePicsHolder.contentTev.setText(news.getTtitle());
                morePicsHolder.styleNameTev.setText(news.getPageName());
                morePicsHolder.sourceTev.setText(news.getPaperName() + "  " + news.getAddTime());
                String imgUrl = news.getImageUrl();
                Log.d(TAG + "PIC", "news.getImageUrl()=" + news.getImageUrl());
                // The URL field holds several picture URLs joined by the separator string
                // resource; split treats that string as a regular expression.
                String[] pics = imgUrl.split(mContext.getString(R.string.split_text));
                // Fewer than three parts hides the thumbnail row: a URL with no separator gives
                // one part, so the row stays hidden. With three or more parts, the first three
                // fill the thumbnails and any further ones are ignored.
                if (pics == null || pics.length < 3) {
                    Log.d(TAG + "PIC", "pics--null--");
                    if (pics != null) {
                        Log.d(TAG + "PIC", "pics--length--" + pics.length);
                        Log.d(TAG + "PIC", "pic0--" + pics[0]);
                    }
                    morePicsHolder.morePicsLayout.setVisibility(View.GONE);
                } else {
                    Log.d(TAG + "PIC", "pics--length--" + pics.length);
                    morePicsHolder.morePicsLayout.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(pics[0], morePicsHolder.morePic0, options);
                    ImageLoader.getInstance().displayImage(pics[1], morePicsHolder.morePic1, options);
                    ImageLoader.getInstance().displayImage(pics[2], morePicsHolder.morePic2, options);
                }
                break;
            case 3:
                TimeLineHolder timeLineHolder = getTimeLineHolder(view);
                // For time line rows, the title field holds the date and the contents field holds
                // the text. The text goes through Utils.replaceBlank, and both pieces are then
                // placed after two string resources.
                String date = news.getTtitle();
                String timeLine = Utils.replaceBlank(news.getContents());
                timeLineHolder.timeLine.setText(mContext.getString(R.string.newsadapter_text_1) + date
                        + mContext.getString(R.string.newsadapter_text_2) + timeLine);
                break;
        }
    }

    /**
     * Matches the four values getItemViewType returns, 0 to 3, so the list recycles views only
     * within one type.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    // 0: single picture, 1: no picture, 2: several pictures, 3: time line header
    @Override
    public int getItemViewType(int position) {
        // Any type string not matched below, T1C included, maps to 2, the several-pictures layout.
        News newsStyle = getItem(position);
        String type = newsStyle.getType();
        if (type.equals("T1A") || type.equals("T2A")) {
            return 0;
        } else if (type.equals("T1B") || type.equals("T2B")) {
            return 1;
        } else if (type.equals("TG")) {
            return 3;
        } else {
            return 2;
        }
    }

    /**
     * Holder for single-picture rows; it finds the same views as NoPicHolder, and bindView decides
     * which of them show.
     */
    private class HasPicHolder {
        public ImageView titlePic;
        public ImageView singlePic;
        public TextView contentTev;
        public TextView styleNameTev;
        public TextView sourceTev;
        public LinearLayout morePicsLayout;

        public HasPicHolder(View view) {
            titlePic = (ImageView) view.findViewById(R.id.item_title_pic);
            singlePic = (ImageView) view.findViewById(R.id.item_single_pic);
            contentTev = (TextView) view.findViewById(R.id.item_content_tev);
            styleNameTev = (TextView) view.findViewById(R.id.item_style_name);
            sourceTev = (TextView) view.findViewById(R.id.item_source);
            morePicsLayout = (LinearLayout) view.findViewById(R.id.item_more_pics);
        }
    }

    /**
     * Holder for no-picture rows; the picture views are found only so bindView can hide them.
     */
    private class NoPicHolder {
        public ImageView titlePic;
        public ImageView singlePic;
        public TextView contentTev;
        public TextView styleNameTev;
        public TextView sourceTev;
        public LinearLayout morePicsLayout;

        public NoPicHolder(View view) {
            titlePic = (ImageView) view.findViewById(R.id.item_title_pic);
            singlePic = (ImageView) view.findViewById(R.id.item_single_pic);
            contentTev = (TextView) view.findViewById(R.id.item_content_tev);
            styleNameTev = (TextView) view.findViewById(R.id.item_style_name);
            sourceTev = (TextView) view.findViewById(R.id.item_source);
            morePicsLayout = (LinearLayout) view.findViewById(R.id.item_more_pics);
        }
    }

    /**
     * Adds the three thumbnail views, which are filled when a row's URL field splits into at least
     * three parts.
     */
    private class MorePicsHolder {
        public ImageView titlePic;
        public ImageView singlePic;
        public TextView contentTev;
        public TextView styleNameTev;
        public TextView sourceTev;
        public LinearLayout morePicsLayout;
        public ImageView morePic0, morePic1, morePic2;

        public MorePicsHolder(View view) {
            titlePic = (ImageView) view.findViewById(R.id.item_title_pic);
            singlePic = (ImageView) view.findViewById(R.id.item_single_pic);
            contentTev = (TextView) view.findViewById(R.id.item_content_tev);
            styleNameTev = (TextView) view.findViewById(R.id.item_style_name);
            sourceTev = (TextView) view.findViewById(R.id.item_source);
            morePicsLayout = (LinearLayout) view.findViewById(R.id.item_more_pics);
            morePic0 = (ImageView) view.findViewById(R.id.item_more_pic_0);
            morePic1 = (ImageView) view.findViewById(R.id.item_more_pic_1);
            morePic2 = (ImageView) view.findViewById(R.id.item_more_pic_2);
        }
    }

    /**
     * Holds the single text view of the time line layout.
     */
    private class TimeLineHolder {
        public TextView timeLine;

        public TimeLineHolder(View view) {
            timeLine = (TextView) view.findViewById(R.id.time_line);
        }
    }

    /**
     * Returns the holder cached in the view's tag, creating and storing one on first use; views
     * are only recycled within one view type, so a recycled view already carries a holder of this
     * class.
     */
    private HasPicHolder getHasPicHolder(View view) {
        HasPicHolder holder = (HasPicHolder) view.getTag();
        if (holder == null || view.getTag() == null || !(view.getTag() instanceof HasPicHolder)) {
            holder = new HasPicHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * Same caching as getHasPicHolder, for no-picture rows.
     */
    private NoPicHolder getNoPicHolder(View view) {
        NoPicHolder holder = (NoPicHolder) view.getTag();
        if (holder == null || view.getTag() == null || !(view.getTag() instanceof NoPicHolder)) {
            holder = new NoPicHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * Same caching as getHasPicHolder, for several-picture rows.
     */
    private MorePicsHolder getMorePicsHolder(View view) {
        MorePicsHolder holder = (MorePicsHolder) view.getTag();
        if (holder == null || view.getTag() == null || !(view.getTag() instanceof MorePicsHolder)) {
            holder = new MorePicsHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * Same caching as getHasPicHolder, for time line rows.
     */
    private TimeLineHolder getTimeLineHolder(View view) {
        TimeLineHolder holder = (TimeLineHolder) view.getTag();
        if (holder == null || view.getTag() == null || !(view.getTag() instanceof TimeLineHolder)) {
            holder = new TimeLineHolder(view);
            view.setTag(holder);
        }
        return holder;
    }
}
