/*
 * Parses server text into the app's bean classes. Most payloads are delimited text, with records
 * separated by recordSplitter and fields by fieldSplitter. Each parser reads fields strictly by
 * position, so a missing field throws NoSuchElementException and a malformed number throws
 * NumberFormatException. Device users and unlock methods arrive as JSON instead; there a
 * JSONException stops parsing and the items collected so far are returned. Most list parsers split
 * rows with splitRow and pass each row to the matching single-record parser.
 */
package com.renrifen.smartlock.bean;

import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Splitter;
import com.renrifen.smartlock.core.OpenWay;
import com.renrifen.smartlock.log.IRecordEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe: Bean Factory,just like bean parser
 */
public class BeanFactory {
    //////////////////////////////////// fields of record ////////////////////////////////////
    private static final String fieldSplitter = "\b"; //字段分隔符
    /**
     * Splitting is a plain string match, so neither separator may appear inside a field value.
     */
    private static final String recordSplitter = "\u0011"; //记录分隔符

    /**
     * 分割字段
     *
     * @return 字段数集合Iterable
     */
    public static Iterable<String> splitField(String text) {
        // Empty fields are kept and only trimmed, so positions stay fixed. For example, a record
        // with an empty middle field gives three items, the middle one empty, rather than shifting
        // later fields left.
        return Splitter.on(fieldSplitter).trimResults().split(text);
    }

    /**
     * 分割行
     *
     * @return 记录行集合Iterable
     */
    public static Iterable<String> splitRow(String text) {
        // Unlike splitField, empty rows are dropped after the whole text is trimmed, so a trailing
        // separator or two separators in a row add no blank record.
        return Splitter.on(recordSplitter).trimResults().omitEmptyStrings().split(text.trim());
    }

    /**
     * 解析用户信息
     *
     * @return UserInfo Instance
     */
    public static UserInfo userBean(String text) {
        // Fields in order: user id, user name, nickname, mobile, last time, head URL, sig and sig
        // time. A ninth field, the sig id, is optional.
        UserInfo user = new UserInfo();
        Iterator<String> items = splitField(text).iterator();
        user.setUserId(Integer.valueOf(items.next()));
        user.setUserName(items.next());
        user.setNickName(items.next());
        user.setMobile(items.next());
        user.setLastTime(items.next());
        user.setHeadUrl(items.next());
        user.setSig(items.next());
        user.setSigTime(Integer.valueOf(items.next()));
        if (items.hasNext()) {
            user.setSigId(Integer.valueOf(items.next()));
        }
        return user;
    }

    public static List<Device> devices(String text) {
        List<Device> devices = new ArrayList<>();
        // Each non-empty row becomes one Device through device(String).
        Iterator<String> items = splitRow(text).iterator();
        while (items.hasNext()) {
            String s = items.next();
            Log.d("device", s);
            devices.add(device(s));
        }
        Log.d("device", "size :" + devices.size());
        return devices;
    }

    public static Device device(String text) {
        Device device = new Device();
        Iterator<String> items = splitField(text).iterator();
        items.next(); //skip first field
        // After the skipped field come: name, serial, status, power, online flag and type; then
        // version name/code pairs for soft, firmware and app; then role, permission, user type,
        // timebar JSON, snapshot flag, remote-open flag and Wi-Fi name. A hardware version name
        // and code may follow.
        device.setName(items.next());
        device.setSerial(items.next());
        // Byte.valueOf limits status to -128..127; larger values throw NumberFormatException.
        device.setStatus(Byte.valueOf(items.next()));
        device.setPower(Integer.valueOf(items.next()));
        // Boolean.valueOf gives true only for "true", ignoring case; any other text, including an
        // empty field, gives false.
        device.setOnline(Boolean.valueOf(items.next()));
        device.setType(Integer.valueOf(items.next()));
        device.setSoft_version_name(items.next());
        device.setSoft_version_code(Integer.valueOf(items.next()));
        device.setFirmware_version_name(items.next());
        device.setFirmware_version_code(Integer.valueOf(items.next()));
        device.setApp_version_name(items.next());
        device.setApp_version_code(Integer.valueOf(items.next()));
        device.setRole(Integer.valueOf(items.next()));
        device.setPermission(Integer.valueOf(items.next()));
        device.setUserType(Integer.valueOf(items.next()));
        String json = items.next();
        // An empty field or the literal text null leaves timebar unset. Invalid JSON is printed,
        // also leaves it unset, and parsing goes on with the next field.
        if (!TextUtils.isEmpty(json) && !json.equals("null")) {
            try {
                device.setTimebar(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        device.setSnapPhotoGraphy(Boolean.valueOf(items.next()));
        device.setRemoteOpen(Boolean.valueOf(items.next()));
        device.setWifiName(items.next());
        if (items.hasNext()) {
            device.setHard_version_name(items.next());
        }
        if (items.hasNext()) {
            device.setHard_version_code(Integer.valueOf(items.next()));
        }
        return device;
    }

    /**
     * 获取设备授权用户
     *
     * @return DeviceUser Instance
     */
    public static List<DeviceUser> getDeviceUser(String json) {
        List<DeviceUser> dUsers = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json);
            // A missing or JSON-null mobile_users gives an empty list. If an element fails, the
            // users parsed before it are still returned.
            if (!obj.isNull("mobile_users")) {
                JSONArray arr = obj.getJSONArray("mobile_users");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject item = (JSONObject) arr.get(i);
                    DeviceUser user = getDeviceUser(item);
                    dUsers.add(user);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dUsers;
    }

    /**
     * json转授权用户
     *
     * @return DeviceUser Instance
     */
    public static DeviceUser getDeviceUser(JSONObject item) throws JSONException {
        // Every key read here is required; a missing one throws JSONException to the caller.
        DeviceUser user = new DeviceUser();
        user.setRecordId(item.getLong("id"));
        user.setName(item.getString("name"));
        user.setMobile(item.getString("mobile"));
        // The ints are narrowed to byte, so for example 300 becomes 44.
        user.setType((byte) item.getInt("type"));
        user.setRole((byte) item.getInt("role"));
        user.setPermission((byte) item.getInt("permission"));
        user.setTimeBar(item.getString("time_bar"));
        user.setParentId(item.getInt("parent_id"));
        user.setUserId(item.getInt("user_id"));
        return user;
    }

    ///////////////////////////////////// temp password /////////////////////////////////////

    /**
     * 获取临时密码
     *
     * @return TempPassword Instance
     */
    public static List<OpenWayEntity> getTempPassword(String json) {
        List<OpenWayEntity> tempPasswords = new ArrayList<>();
        // Null or empty text gives an empty list. Each row holds id, name, password, start and end
        // time in epoch milliseconds, and a byte flag.
        if (!TextUtils.isEmpty(json)) {
            Iterator<String> rows = splitRow(json).iterator();
            while (rows.hasNext()) {
                Iterator<String> items = splitField(rows.next()).iterator();
                OpenWayEntity entity = new OpenWayEntity();
                entity.setId(Integer.valueOf(items.next()));
                entity.setName(items.next());
                entity.setPassword(items.next());
                entity.setStartTime(new Date(Long.valueOf(items.next())));
                entity.setEndTime(new Date(Long.valueOf(items.next())));
                entity.setFlag(Byte.valueOf(items.next()));
                tempPasswords.add(entity);
            }
        }
        return tempPasswords;
    }

    ///////////////////////////////////// log record /////////////////////////////////////

    /**
     * 获取操作记录
     */
    public static OperationRecord ActionLog(String text) {
        OperationRecord operation = new OperationRecord();
        Iterator<String> items = splitField(text).iterator();
        // Fields in order: user name, serial, creation time in epoch milliseconds, JSON content
        // and action number.
        operation.setUserName(items.next());
        operation.setSerial(items.next());
        operation.setCreateTime(new Date(Long.valueOf(items.next())));
        Log.e("showrizhi", "e:" + text);
        if (text != null) {
            try {
                // A leading BOM is removed before parsing. If the JSON is invalid, content stays
                // unset but the action field is still read, because it sits outside the try.
                operation.setContent(new JSONObject(stripBom(items.next())));

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("showrizhi", "e:" + e.toString());
            }
            operation.setAction(Integer.valueOf(items.next()));
        }
        return operation;
    }

    /**
     * 处理BOM头
     */
    public static String stripBom(String in) {
        // consume an optional byte order mark (BOM) if it exists
        if (in != null && in.startsWith("\ufeff")) {
            in = in.substring(1);
        }
        // Only one leading mark is removed; null passes through unchanged.
        return in;
    }

    /**
     * 获取操作记录集合
     */
    public static List<IRecordEntity> getActionLogs(String json) {
        List<IRecordEntity> actionLogs = new ArrayList<>();
        // Null text gives an empty list; each row is parsed by ActionLog.
        if (json != null) {
            Iterator<String> items = splitRow(json).iterator();
            while (items.hasNext()) {
                String s = items.next();
                actionLogs.add(ActionLog(s));
            }
        }
        return actionLogs;
    }

    /**
     * 获取报警记录
     */
    public static AlarmRecord AlarmLog(String text) {
        AlarmRecord alarmRecord = new AlarmRecord();
        Iterator<String> items = splitField(text).iterator();
        // Fields in order: serial, creation time in epoch milliseconds, type and extend JSON. The
        // type goes through Byte.valueOf, so it must be within -128..127 before it widens to int.
        // Invalid JSON leaves extend null, so AlarmRecord's extra-data getters fall back to their
        // defaults.
        alarmRecord.setSerial(items.next());
        alarmRecord.setCreateTime(new Date(Long.valueOf(items.next())));
        alarmRecord.setType(Byte.valueOf(items.next()));
        try {
            alarmRecord.setExtend(new JSONObject(items.next()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return alarmRecord;
    }

    /**
     * 获取报警记录集合
     */
    public static List<IRecordEntity> getAlarmLogs(String json) {
        List<IRecordEntity> alarmLogs = new ArrayList<>();
        if (json != null) {
            Iterator<String> items = splitRow(json).iterator();
            while (items.hasNext()) {
                String s = items.next();
                alarmLogs.add(AlarmLog(s));
            }
        }
        return alarmLogs;
    }

    //////////////////////////////////// call transfer ////////////////////////////////////

    /**
     * 获取呼叫转移底下固定电话
     */
    public static List<CallTransferUser> getCallTransferUsers(String json) {
        List<CallTransferUser> users = new ArrayList<>();
        if (json != null) {
            Iterator<String> rows = splitRow(json).iterator();
            while (rows.hasNext()) {
                String s = rows.next();
                Iterator<String> items = splitField(s).iterator();
                // Fields in order: id, name and a fallback name. A row of 5, an empty name and X
                // gives CallTransferUser(5, X). When the name is present, the third field is never
                // read.
                int id = Integer.valueOf(items.next());
                String name = items.next();
                users.add(new CallTransferUser(id, TextUtils.isEmpty(name) ? items.next() : name));
            }
        }
        return users;
    }


    //////////////////////////////// json params bean ////////////////////////////////

    /**
     * 获取锁具开锁方式
     *
     * @return OpenWayEntity List
     */
    public static List<OpenWayEntity> getOpenWays(JSONObject obj) {
        List<OpenWayEntity> users = new ArrayList<>();
        try {
            // Missing or JSON-null users gives an empty list. A failing element ends parsing, and
            // the entries already added are kept.
            if (!obj.isNull("users")) {
                JSONArray array = obj.getJSONArray("users");
                for (int i = 0; i < array.length(); i++) {
                    users.add(getOpenWay(array.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return users;
    }

    /**
     * 获取锁具开锁方式
     *
     * @return OpenWayEntity Instance
     */
    public static OpenWayEntity getOpenWay(JSONObject obj) throws JSONException {
        OpenWayEntity entity = new OpenWayEntity();
        // id, role, type and name are required, and the type number is mapped through
        // OpenWay.getType. relation_number, startTime and endTime are optional and stay unset when
        // absent or JSON null.
        entity.setId(obj.getInt("id"));
        entity.setRole(obj.getInt("role"));
        entity.setType(OpenWay.getType(obj.getInt("type")));
        entity.setName(obj.getString("name"));
        if (!obj.isNull("relation_number")) {
            entity.setRelationPhone(obj.getString("relation_number"));
        }
        if (!obj.isNull("startTime")) {
            entity.setStartTime(new Date(obj.getLong("startTime")));
        }
        if (!obj.isNull("endTime")) {
            entity.setEndTime(new Date(obj.getLong("endTime")));
        }
        return entity;
    }

    public static VersionInfo getVersion(String data) {
        // Fields in order: version code, name, type, level, URL and update info.
        Iterator<String> fields = splitField(data).iterator();
        VersionInfo versionInfo = new VersionInfo();
        if (fields.hasNext()) {
            versionInfo.setCode(Integer.valueOf(fields.next()));
            versionInfo.setName(fields.next());
            versionInfo.setType(Integer.valueOf(fields.next()));
            versionInfo.setLevel(Integer.valueOf(fields.next()));
            versionInfo.setUrl(fields.next());
            versionInfo.setUpdateInfo(fields.next());
        }
        return versionInfo;
    }
}
