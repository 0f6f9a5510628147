/*
 * Maps a logged-in user's profile to the ActiveAndroid table "users"; only the annotated fields
 * are saved, while the signature values, last time and device list live in memory only. The device
 * list is created on first use and kept unique by serial on add, and it is searched and trimmed by
 * serial. Static helpers load a single user by mobile number or delete users by mobile number or
 * user id.
 */
package com.renrifen.smartlock.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "users")
public class UserInfo extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "user_id")
    private int userId;

    @Column(name = "user_name")
    private String userName;

    @Column(name = "nick_name")
    private String nickName;

    @Column(name = "mobile")
    private String mobile;

    @Column(name = "type")
    private int type;

    @Column(name = "head_url")
    private String headUrl;

    /**
     * Not columns: after load these and the device list hold defaults, so they must be set again.
     */
    private String sig;

    private int sigid;

    private int SigTiime;

    private String lastTime;

    private List<Device> devices;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHeadUrl() {
        // Appends userId and headUrl to the prefix setting. For example, userId 12 and "a.png" end in
        // "/12/a.png", and a null headUrl ends in "/null".
        return System.getProperty("smartlock.head.url", "http://www.app-server.example/userIcon/") + getUserId() + "/" + headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public void setSigId(int sigid) {
        this.sigid = sigid;
    }

    public int getSigId() {
        return sigid;
    }

    public int getSigTime() {
        return SigTiime;
    }

    public void setSigTime(int sigTime) {
        SigTiime = sigTime;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    /**
     * Creates an empty list only when devices is null; an existing empty list is returned as is,
     * and because the live list is returned, callers that change it change this user's devices.
     */
    public List<Device> getDevices() {
        if ((null == devices || 0 == devices.size()) && null == devices) {
            devices = new ArrayList<Device>();
        }
        return devices;
    }

    /**
     * Clears and then copies from devs, so later changes to devs do not reach this list and a null
     * devs leaves it empty; passing the list from getDevices() ends with an empty list, since it
     * is cleared before being copied.
     */
    public void setDevices(List<Device> devs) {
        if (null == devices && null == devices) {
            devices = new ArrayList<Device>();
        }
        devices.clear();
        if (null != devs)
            devices.addAll(devs);
    }

    /**
     * Returns false without adding when a stored device has the same serial, and true after
     * appending; every stored device needs a non-null serial, as getSerial() is called on each
     * one.
     */
    public boolean addNewDevice(Device dev) {
        if (null == devices) {
            devices = new ArrayList<Device>();
        }

        // 已存在相同序列号的设备则不再添加
        for (Device tmp : devices) {
            if (tmp.getSerial().equals(dev.getSerial())) {
                return false;
            }
        }

        if (null != devices) {
            devices.add(dev);
        }
        return true;
    }

    /**
     * Linear scan that returns the first device whose serial equals the argument, or null when
     * none does.
     */
    public Device getDeviceBySerial(String serial) {
        List<Device> ds = getDevices();
        if (null != ds) {
            for (int m = 0, size = ds.size(); m < size; m++) {
                if (ds.get(m).getSerial().equals(serial)) {
                    return ds.get(m);
                }
            }
        }
        return null;
    }

    /**
     * Removes and returns the first match only; the early return keeps the cached size from going
     * stale after removal.
     */
    public Device removeDeviceBySerial(String serial) {
        List<Device> ds = getDevices();
        if (null != ds) {
            for (int m = 0, size = ds.size(); m < size; m++) {
                if (ds.get(m).getSerial().equals(serial)) {
                    return ds.remove(m);
                }
            }
        }
        return null;
    }

    /**
     * Yields one row matching the mobile number, with no devices or signature data, which are not
     * stored.
     */
    public static UserInfo load(String mobile) {
        return new Select().from(UserInfo.class).where("mobile=?", mobile).executeSingle();
    }

    public static void delete(String mobile) {
        new Delete().from(UserInfo.class).where("mobile=?", mobile).execute();
    }

    /**
     * Filters on the "user_id" column, unlike Device, whose owner column is "userId".
     */
    public static void delete(int userId) {
        new Delete().from(UserInfo.class).where("user_id=?", userId).execute();
    }

}
