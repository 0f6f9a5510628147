/*
 * Holds one alarm log entry as an ActiveAndroid model in the alarm_log table: lock serial,
 * creation time, a numeric alarm type and a JSON object of extra data. The IRecordEntity getters
 * turn these into display values. The type indexes into AlarmLogType, the device name is looked up
 * by serial in the cached user's devices, and the user name and images are read from the extra
 * JSON. Each typed getter on the extra data catches JSONException and returns a default (null, 0
 * or an empty string) rather than throwing.
 */
package com.renrifen.smartlock.bean;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.renrifen.smartlock.core.CacheManager;
import com.renrifen.smartlock.log.AlarmLogType;
import com.renrifen.smartlock.log.IRecordEntity;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "alarm_log")
public class AlarmRecord extends Model implements IRecordEntity {

    @Column(name = "serial")
    private String serial;
    @Column(name = "create_time")
    private Date createTime;
    @Column(name = "type")
    private int type;

    /**
     * Extra fields read by key, such as user_name and imgs; null when BeanFactory.AlarmLog could
     * not parse the JSON.
     */
    @Column(name = "extend")
    private JSONObject extend;

    @Override
    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    @Override
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setExtend(JSONObject extend) {
        this.extend = extend;
    }

    public JSONObject getExtend() {
        return extend;
    }

    @Override
    public AlarmLogType getLogType() {
        // The type is used as an ordinal. For example, type 2 maps to the third AlarmLogType
        // constant if the enum has at least three, and otherwise to LOG_UNDEFINE.
        return AlarmLogType.values().length > type ? AlarmLogType.values()[type] : AlarmLogType.LOG_UNDEFINE;
    }

    @Override
    public String getDeviceName() {
        // Falls back to the fixed unknown-device label when no user is cached or the serial
        // matches none of that user's devices.
        UserInfo userInfo = CacheManager.getInstance().getUserInfo();
        if (userInfo != null) {
            Device device = userInfo.getDeviceBySerial(this.serial);
            if (device != null)
                return device.getName();
        }
        return "未知设备";
    }

    @Override
    public JSONArray getImages() {
        // Gives null when extend is missing, when imgs is absent or JSON null, or when imgs is not
        // an array, in which case the exception is printed.
        JSONArray obj = null;
        try {
            if (extend != null && !extend.isNull("imgs"))
                obj = extend.getJSONArray("imgs");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public String getUserName() {
        // Gives an empty string, not null, when no user_name is stored.
        return getStringExtendParams("user_name");
    }

    /**
     * Returns null when extend is missing, or after printing the JSONException when the key is
     * absent.
     */
    @Override
    public Object getExtendParams(String key) {
        Object obj = null;
        try {
            if (extend != null)
                obj = extend.get(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Returns 0 when extend is missing, or the key is absent or not numeric.
     */
    public int getIntExtendParams(String key) {
        int value = 0;
        try {
            if (extend != null)
                value = extend.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Unlike the other getters, this checks the key first. It returns an empty string when extend
     * or the key is missing.
     */
    @Override
    public String getStringExtendParams(String key) {
        String value = "";
        Log.e("","key:"+key);
        try {
            if (extend != null && extend.has(key))
                value = extend.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns 0 when extend is missing or the key is absent or not numeric.
     */
    public double getDoubleExtendParams(String key) {
        double value = 0;
        try {
            if (extend != null)
                value = extend.getDouble(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns 0 in the same cases as getIntExtendParams.
     */
    public long getLongExtendParams(String key) {
        long value = 0;
        try {
            if (extend != null)
                value = extend.getLong(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

}
