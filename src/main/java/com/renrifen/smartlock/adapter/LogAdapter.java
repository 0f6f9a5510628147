/*
 * Flattens batches of log records into one list for a ListView, with day headers between them, and
 * binds each row. handleLogData appends each batch to mData and adds a GroupTitle wherever a
 * record's day differs from the one before it, including across batches through getLastOne.
 * getItemViewType tells headers from records by their class. Record rows show icon, time, title
 * and detail taken from the record's log type, plus up to three alarm photos fetched through the
 * shared ImageLoader; tapping a photo opens it in a dialog. setIsAll marks the list complete,
 * which shows a cover view under the last row.
 */
package com.renrifen.smartlock.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.Utils.TimeUtil;
import com.renrifen.smartlock.log.ActionLogType;
import com.renrifen.smartlock.log.IRecordEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;
import org.json.JSONArray;

public class LogAdapter extends BaseAdapter {
    /**
     * The values 0 and 1 must stay below getViewTypeCount, as ListView requires for view types.
     */
    private final static int TYPE_TITLE = 0;
    private final static int TYPE_ITEM = 1;
    private Context mContext;
    /**
     * Holds GroupTitle and IRecordEntity objects mixed together, in display order.
     */
    private List<Object> mData;
    private boolean isAll = false;
    private LayoutInflater inflater;

    public LogAdapter(List<IRecordEntity> data, Context context) {
        mContext = context;
        // handleLogData reads mContext for header text, so mContext must be assigned first; data
        // must not be null because its size is read.
        handleLogData(data);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Views are built only when none is recycled; ListView recycles only views of the same
            // view type, so the tag cast below matches the layout.
            switch (getItemViewType(position)) {
                case TYPE_TITLE:
                    TitleViewHolder viewHolder = new TitleViewHolder();
                    convertView = inflater.inflate(R.layout.list_item_log_title, null);
                    viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                    viewHolder.coverView = convertView.findViewById(R.id.coverUp);
                    convertView.setTag(viewHolder);
                    break;
                case TYPE_ITEM:
                    LogViewHolder logViewHolder = new LogViewHolder();
                    convertView = inflater.inflate(R.layout.list_item_log, null);
                    logViewHolder.icon = (ImageView) convertView.findViewById(R.id.cImage);
                    logViewHolder.coverView = convertView.findViewById(R.id.coverDown);
                    logViewHolder.imgLayout = convertView.findViewById(R.id.imgLayout);
                    logViewHolder.title = (TextView) convertView.findViewById(R.id.title);
                    logViewHolder.time = (TextView) convertView.findViewById(R.id.time);
                    logViewHolder.detail = (TextView) convertView.findViewById(R.id.detail);
                    logViewHolder.img1 = (ImageView) convertView.findViewById(R.id.img1);
                    logViewHolder.img1.setOnClickListener(imageViewOnClick);
                    logViewHolder.img2 = (ImageView) convertView.findViewById(R.id.img2);
                    logViewHolder.img2.setOnClickListener(imageViewOnClick);
                    logViewHolder.img3 = (ImageView) convertView.findViewById(R.id.img3);
                    logViewHolder.img3.setOnClickListener(imageViewOnClick);
                    convertView.setTag(logViewHolder);
                    break;
            }

        }

        switch (getItemViewType(position)) {
            case TYPE_TITLE:
                TitleViewHolder viewHolder = (TitleViewHolder) convertView.getTag();
                GroupTitle title = (GroupTitle) getItem(position);
                viewHolder.titleView.setText(title.title);
                // Only the header at the top of the list shows its cover view.
                if (position == 0) {
                    viewHolder.coverView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.coverView.setVisibility(View.INVISIBLE);
                }
                break;
            case TYPE_ITEM:
                final LogViewHolder logViewHolder = (LogViewHolder) convertView.getTag();
                IRecordEntity entity = (IRecordEntity) getItem(position);
                logViewHolder.icon.setImageResource(entity.getLogType().getIcon());
                logViewHolder.time.setText(TimeUtil.TIME_NOT_SECOND_OF_DAY.format(entity.getCreateTime()));
                logViewHolder.title.setText(entity.getLogType().getTitle(mContext));
                logViewHolder.detail.setVisibility(View.VISIBLE);
                String detail = entity.getLogType().getContent(mContext, entity);
                // Detail is hidden when the log type gives no text and is always hidden for
                // LOG_GROUP_OPEN; VISIBLE is reset in the other case because rows are recycled.
                if (TextUtils.isEmpty(detail) || entity.getLogType() == ActionLogType.LOG_GROUP_OPEN) {
                    logViewHolder.detail.setVisibility(View.GONE);
                } else {
                    logViewHolder.detail.setText(entity.getLogType().getContent(mContext, entity));
                    logViewHolder.detail.setVisibility(View.VISIBLE);
                }
                loadImages(entity,logViewHolder);
                // The bottom cover appears only once the list is complete and this is the last
                // row.
                if (isAll && position == getCount() - 1) {
                    logViewHolder.coverView.setVisibility(View.VISIBLE);
                } else {
                    logViewHolder.coverView.setVisibility(View.INVISIBLE);
                }
                break;
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof GroupTitle ? TYPE_TITLE : TYPE_ITEM;
    }

    public void setIsAll(boolean isAll) {
        this.isAll = isAll;
    }

    public boolean isAll() {
        return isAll;
    }

    public void addLog(List<IRecordEntity> data) {
        // Appends to the existing rows but does not notify the list, so the caller must call
        // notifyDataSetChanged.
        handleLogData(data);
    }

    private void handleLogData(List<IRecordEntity> data) {
        if (mData == null)
            mData = new ArrayList<>();

        // An empty batch adds nothing, not even a header; mData has still been created so getCount
        // works.
        if (data.size() == 0)
            return;

        // The first batch gets a leading header. A later batch's first entry gets one only when it
        // falls on another day than the last entry shown.
        if (mData.size() == 0) {
            GroupTitle groupTitle = new GroupTitle();
            // For example, if the first record of the first batch is from today, the header reads
            // today and holds the current time; otherwise it shows that record's date without the
            // year.
            if (DateUtils.isSameDay(data.get(0).getCreateTime(), new Date())) {
                groupTitle.title = mContext.getString(R.string.today);
                groupTitle.time = new Date();
                mData.add(0, groupTitle);
            } else {
                groupTitle.title = TimeUtil.DATE_NOT_YEAR_1.format(data.get(0).getCreateTime());
                groupTitle.time = data.get(0).getCreateTime();
                mData.add(0, groupTitle);
            }
        } else if (!DateUtils.isSameDay(data.get(0).getCreateTime(), getLastOne().getCreateTime())) {
            GroupTitle groupTitle = new GroupTitle();
            groupTitle.title = TimeUtil.DATE_NOT_YEAR_1.format(data.get(0).getCreateTime());
            groupTitle.time = data.get(0).getCreateTime();
            mData.add(groupTitle);
        }
        mData.add(data.get(0));
        // For example, a batch with records on days A, A, B yields record A, record A, header B,
        // record B after any leading header.
        for (int i = 1; i < data.size(); ++i) {
            if (!DateUtils.isSameDay(data.get(i).getCreateTime(), data.get(i - 1).getCreateTime())) {
                GroupTitle groupTitle = new GroupTitle();
                groupTitle.title = TimeUtil.DATE_NOT_YEAR_1.format(data.get(i).getCreateTime());
                groupTitle.time = data.get(i).getCreateTime();
                mData.add(groupTitle);
            }
            mData.add(data.get(i));
        }
    }

    public IRecordEntity getLastOne() {
        // Once a batch has been added the last element is always a record, because each header is
        // added directly before its record.
        return mData == null ? null : (IRecordEntity) mData.get(mData.size() - 1);
    }

    public class TitleViewHolder {
        TextView titleView;
        View coverView;
    }

    private class GroupTitle {
        String title;
        Date time;
    }

    public class LogViewHolder {
        ImageView icon;
        TextView title;
        TextView time;
        TextView detail;
        View imgLayout;
        ImageView img1;
        ImageView img2;
        ImageView img3;
        View coverView;
    }

    private void loadImages(IRecordEntity entity,final LogViewHolder viewHolder) {
        JSONArray imgs = entity.getImages();
        Log.e("AlarmLog","imgs"+imgs);
        final String imageUrl1;
        final String imageUrl2;
        final String imageUrl3;
        ImageSize mImageSize;
        DisplayImageOptions options;
        // The image base URL comes from a system property, falling back to a built-in default;
        // image paths are built as base plus serial plus the file name.
        String alarmUrl = System.getProperty("smartlock.alarm.url", "https://www.smartlock.example/alarmImg/");
        // The width dimension is used for both sides, so images load as squares.
        mImageSize = new ImageSize(mContext.getResources().getDimensionPixelOffset(R.dimen.log_catch_image_width),
                mContext.getResources().getDimensionPixelOffset(R.dimen.log_catch_image_width));
        // Images are cached in memory and on disk, and decoded as RGB_565, which uses two bytes
        // per pixel.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        if (imgs != null && imgs.length() > 0) {
            viewHolder.imgLayout.setVisibility(View.VISIBLE);
            // Views without an image of this entry are hidden, so a recycled row shows none of the
            // previous entry's images. Beyond three images, the first three are shown.
            viewHolder.img1.setVisibility(imgs.length() >= 3 ? View.VISIBLE : View.GONE);
            // img3 is not toggled, so it stays visible whenever there is at least one image.
            viewHolder.img2.setVisibility(imgs.length() >= 2 ? View.VISIBLE : View.GONE);
            try {
            // More images fall through to also load the earlier ones
            switch (Math.min(imgs.length(), 3)) {
                case 3:
                    // Images fill the views from the right: with two images, img1 is hidden, img2
                    // shows the second and img3 shows the first.
                    imageUrl1 = alarmUrl + entity.getSerial() + "/" + imgs.getJSONObject(2).getString("img");
                    // The URL tag lets the load callback check that the view still belongs to this
                    // entry, and the click handler reads it to open the full image; black shows
                    // until the bitmap arrives.
                    viewHolder.img1.setTag(imageUrl1);
                    viewHolder.img1.setImageResource(android.R.color.black);
                    ImageLoader.getInstance().loadImage(imageUrl1, mImageSize, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            // A bitmap arriving after the row was rebound to another entry is
                            // ignored because the tag no longer matches.
                            if(viewHolder.img1.getTag().equals(imageUrl1))
                            viewHolder.img1.setImageBitmap(loadedImage);
                        }
                    });
                case 2:
                    imageUrl2 = alarmUrl + entity.getSerial() + "/" + imgs.getJSONObject(1).getString("img");
                    viewHolder.img2.setTag(imageUrl2);
                    viewHolder.img2.setImageResource(android.R.color.black);
                    ImageLoader.getInstance().loadImage(imageUrl2, mImageSize, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            if(viewHolder.img2.getTag().equals(imageUrl2))
                                viewHolder.img2.setImageBitmap(loadedImage);
                        }
                    });
                case 1:
                    imageUrl3 = alarmUrl + entity.getSerial() + "/" + imgs.getJSONObject(0).getString("img");
                    viewHolder.img3.setTag(imageUrl3);
                    viewHolder.img3.setImageResource(android.R.color.black);
                    ImageLoader.getInstance().loadImage(imageUrl3, mImageSize, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            if(viewHolder.img3.getTag().equals(imageUrl3))
                                viewHolder.img3.setImageBitmap(loadedImage);
                        }
                    });

            }
            } catch(Exception e) {
                // A JSON error, such as an element without an img key, stops loading the remaining
                // images; views bound before the error keep their new URLs.
                e.printStackTrace();
            }
        } else {
            viewHolder.imgLayout.setVisibility(View.GONE);
        }
    }

    /**
     * One listener serves all three image views and takes the full-size image URL from the clicked
     * view's tag.
     */
    private View.OnClickListener imageViewOnClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            View imgEntryView = LayoutInflater.from(mContext).inflate(R.layout.dialog_photo_entry, null);
            final Dialog dialog = new Dialog(mContext, R.style.NobackDialog);
            final ImageView img = (ImageView) imgEntryView.findViewById(R.id.large_image);
            int width = ViewGroup.LayoutParams.MATCH_PARENT;

            // A null size and null options make the loader use its own defaults, so the image
            // loads at full size.
            ImageLoader.getInstance().loadImage(String.valueOf(v.getTag()), null, null, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    img.setImageBitmap(loadedImage);
                }
            });

            // Outside an Activity the dialog keeps the match-parent width.
            if (mContext instanceof Activity) {
                Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
                width = display.getWidth();
            }
            dialog.setContentView(imgEntryView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            // Tapping the enlarged image closes the dialog, as does touching outside it.
            imgEntryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }
    };

}
