/*
 * Stores one device action log entry in the ActiveAndroid table "action_log" and serves it through
 * the IRecordEntity interface. Besides its own columns, it reads extra values such as images and a
 * fallback user name from the JSON content. The action code is used as an index into
 * ActionLogType, and the device name is looked up each time in the cached user's device list.
 */
package com.renrifen.smartlock.bean;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.renrifen.smartlock.core.CacheManager;
import com.renrifen.smartlock.log.ActionLogType;
import com.renrifen.smartlock.log.ILogUnit;
import com.renrifen.smartlock.log.IRecordEntity;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "action_log")
public class OperationRecord extends Model implements IRecordEntity {

    @Column(name = "serial")
    private String serial;

    @Column(name = "user_name")
    private String userName;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "action")
    private int action;

    @Column(name = "content")
    private JSONObject content;

    @Override
    public String getSerial() {
        return serial;
    }

    @Override
    public String getUserName() {
        // Falls back to the "user_name" key of content when the column is null or empty; if
        // content is null or lacks the key, the result is "".
        return !TextUtils.isEmpty(userName) ? userName : getStringExtendParams("user_name");
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public JSONObject getContent() {
        return content;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    @Override
    public ILogUnit getLogType() {
        // Treats the action code as an ordinal, e.g. -1 or any value equal to or above the number
        // of types yields LOG_UNDEFINE.
        return action < ActionLogType.values().length && action >= 0 ? ActionLogType.values()[action] : ActionLogType.LOG_UNDEFINE;
    }

    @Override
    public String getDeviceName() {

        // Resolved each call from the current cached user, so a renamed device shows its new name;
        // with no cached user or no device with this serial, the fixed text is returned.
        UserInfo userInfo = CacheManager.getInstance().getUserInfo();
        if (userInfo != null) {
            Device device = userInfo.getDeviceBySerial(serial);
            if (device != null) {
                return device.getName();
            }
        }
        return "未知设备";
    }

    @Override
    public JSONArray getImages() {
        // Returns null when content is null, "imgs" is absent or JSON null, or the value is not an
        // array, the last case after printing the exception.
        JSONArray arrayImgs = null;
        try {
            if (content != null && !content.isNull("imgs")) {
                arrayImgs = content.getJSONArray("imgs");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayImgs;
    }


    @Override
    public Object getExtendParams(String key) {
        // A null content or a missing key yields null.
        Object obj = null;
        try {
            if (content != null)
                obj = content.get(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public String getStringExtendParams(String key) {
        // Starts as "", which stays the result when content is null or the key is missing, since
        // the JSONException is caught and printed.
        String str = "";
        try {
            if (content != null)
                str = content.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }
}
