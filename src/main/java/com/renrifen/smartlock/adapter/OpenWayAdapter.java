/*
 * Shows a list of unlock-method entries, each row wrapped in a swipeable SwipeItemView that
 * reveals edit and delete buttons. getView builds a row only when no recycled view is given and
 * keeps its widgets in a ViewHolder tag. On each bind it sets the name, an icon chosen from the
 * entry's type and role, and the row position as the buttons' tags. A button tap closes the open
 * row and posts CMD_EDIT or CMD_DELETE with that position to the Handler from setHandler, leaving
 * the actual change to the Handler's owner. The shared slide listener tracks the open row so that
 * sliding another row shrinks it.
 */
package com.renrifen.smartlock.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrifen.smartlock.R;
import com.renrifen.smartlock.bean.OpenWayEntity;
import com.renrifen.smartlock.core.OpenWay;
import com.renrifen.smartlock.core.OpenWayUseType;
import com.renrifen.smartlock.listview.SwipeItemView;

import java.util.ArrayList;
import java.util.List;

public class OpenWayAdapter extends BaseAdapter {
    private List<OpenWayEntity> data;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Message.what codes posted to the Handler; arg1 carries the list position of the tapped row.
     */
    public static final int CMD_EDIT = 257;
    public static final int CMD_DELETE = 258;
    private Handler handler;
    private LastItemListener lastItemListener;
    /**
     * The row last slid open; the slide listener updates it and both button handlers scroll it
     * shut before posting their message.
     */
    private SwipeItemView mLastSlideViewWithStatusOn;

    /**
     * A null list is replaced by an empty one, so getCount and the add methods find a non-null
     * list from the start.
     */
    public OpenWayAdapter(Context context, List<OpenWayEntity> data) {
        if (null == data) {
            data = new ArrayList<>();
        }
        this.data = data;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public class ViewHolder {
        TextView name;
        ImageView icon;
        View line;
        TextView edit;
        TextView delete;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public OpenWayEntity getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are ones this adapter returned, and getView only returns SwipeItemView, so
        // the cast holds whenever convertView is non-null.
        SwipeItemView slideView = (SwipeItemView) convertView;
        ViewHolder holder;
        if (slideView == null) {
            View itemView = inflater.inflate(R.layout.list_item_open_way, null);
            holder = new ViewHolder();
            holder.name = (TextView) itemView.findViewById(R.id.name);
            holder.icon = (ImageView) itemView.findViewById(R.id.icon);
            holder.line = itemView.findViewById(R.id.line);
            // The swipe container provides the edit and delete buttons itself; the inflated row is
            // set as its content further down.
            slideView = new SwipeItemView(mContext);
            holder.delete = (TextView) slideView.findViewById(R.id.delete);
            holder.edit = (TextView) slideView.findViewById(R.id.edit);
            // Listeners are attached once per created row, so they cannot capture position; they
            // read the position stored in the button's tag at the latest bind.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setHandler has to be called before any button is tapped, since the handler
                    // is used here without a null check.
                    Message message = handler.obtainMessage();
                    mLastSlideViewWithStatusOn.scrollTo(0, 0);
                    notifyDataSetChanged();
                    message.what = CMD_DELETE;
                    message.arg1 = (int) v.getTag();
                    handler.sendMessage(message);
                }
            });
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = handler.obtainMessage();
                    mLastSlideViewWithStatusOn.scrollTo(0, 0);
                    notifyDataSetChanged();
                    message.what = CMD_EDIT;
                    message.arg1 = (int) v.getTag();
                    handler.sendMessage(message);
                }
            });
            slideView.setOnSlideListener(slideListener);
            slideView.setContentView(itemView);
            slideView.setTag(holder);
        } else {
            holder = (ViewHolder) slideView.getTag();
        }
        OpenWayEntity openWayEntity = getItem(position);
        holder.name.setText(openWayEntity.getName());
        // For example, a FINGERPRINT entry with role ALARM gets the hold-fingerprint image. A role
        // other than OPEN or ALARM, or another type, sets no image, so the icon from the view's
        // previous binding stays.
        if (openWayEntity.getType() == OpenWay.PASSWORD) { //密码
            if (openWayEntity.getRole() == OpenWayUseType.OPEN.getValue()) { //开锁
                holder.icon.setImageResource(R.mipmap.list_item_open_password);
            } else if (openWayEntity.getRole() == OpenWayUseType.ALARM.getValue()) { //胁迫
                holder.icon.setImageResource(R.mipmap.list_item_hold_password);
            }
        } else if (openWayEntity.getType() == OpenWay.FINGERPRINT) {
            if (openWayEntity.getRole() == OpenWayUseType.OPEN.getValue()) {
                holder.icon.setImageResource(R.mipmap.list_item_open_fingerprint);
            } else if (openWayEntity.getRole() == OpenWayUseType.ALARM.getValue()) {
                holder.icon.setImageResource(R.mipmap.list_item_hold_fingerprint);
            }
        } else if (openWayEntity.getType() == OpenWay.ICCARD) {
            if (openWayEntity.getRole() == OpenWayUseType.OPEN.getValue()) {
                holder.icon.setImageResource(R.mipmap.icon_iccard_open);
            } else if (openWayEntity.getRole() == OpenWayUseType.ALARM.getValue()) {
                holder.icon.setImageResource(R.mipmap.coerce_iccard);
            }
        }
        // The divider under the last row is hidden; INVISIBLE keeps the space it takes, unlike
        // GONE.
        if (position == getCount() - 1) {
            holder.line.setVisibility(View.INVISIBLE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        // Set on every bind so a recycled row's buttons report its current position.
        holder.delete.setTag(position);
        holder.edit.setTag(position);
        // Runs each time the last position is bound, so while scrolling the listener may get the
        // same position more than once.
        if (position == getCount() - 1 && lastItemListener != null) {
            lastItemListener.onLastItem(position);
        }
        return slideView;
    }

    /**
     * When a row slides, a different row recorded as open is shrunk first. SLIDE_STATUS_ON records
     * the sliding row, and SLIDE_STATUS_OFF refreshes the list so rows rebind.
     */
    SwipeItemView.OnSlideListener slideListener = new SwipeItemView.OnSlideListener() {
        @Override
        public void onSlide(View view, int status) {
            if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
                mLastSlideViewWithStatusOn.shrink();
            }
            if (status == SwipeItemView.SLIDE_STATUS_ON) {
                mLastSlideViewWithStatusOn = (SwipeItemView) view;
            }
            if (status == SwipeItemView.SLIDE_STATUS_OFF) {
                notifyDataSetChanged();
            }
        }
    };

    /**
     * The list given to the constructor or setData is changed in place, not copied.
     */
    public void addData(List<OpenWayEntity> entities) {
        data.addAll(entities);
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying, so the view keeps old rows until a later
     * notifyDataSetChanged.
     */
    public void clear() {
        data.clear();
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list appear
     * here after a notify.
     */
    public void setData(List<OpenWayEntity> entities) {
        data = entities;
        notifyDataSetChanged();
    }

    public void addItem(OpenWayEntity entity) {
        data.add(entity);
        notifyDataSetChanged();
    }

    /**
     * Positions at or past the end are ignored and trigger no refresh.
     */
    public void remove(int position) {
        if (position < data.size()) {
            data.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Only the first entry with the id is removed. The break leaves the loop right after the
     * removal, before the for-each iterator would step over the changed list. A refresh is sent
     * even when no id matched.
     */
    public void removeById(int id) {
        for (OpenWayEntity entity : data) {
            if (entity.getId() == id) {
                data.remove(entity);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public interface LastItemListener {
        void onLastItem(int position);
    }

    public LastItemListener getLastItemListener() {
        return lastItemListener;
    }

    public void setLastItemListener(LastItemListener lastItemListener) {
        this.lastItemListener = lastItemListener;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
