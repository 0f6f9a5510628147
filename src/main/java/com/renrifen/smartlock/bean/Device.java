/*
 * Maps one row of the ActiveAndroid table "device": the annotated fields are stored columns, while
 * port, ip and time_bar exist only in memory. Static helpers select or delete rows by owner id or
 * serial. The power column packs two 8-bit battery levels into one int, and paired accessors read
 * and write each byte without touching the other. The role is stored as a raw int and turned into
 * a UserRole only when read.
 */
package com.renrifen.smartlock.bean;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.renrifen.smartlock.core.UserRole;

import java.util.List;

import org.json.JSONObject;

@Table(name = "device")
public class Device extends Model {

    @Column(name = "type")
    private int type;   // 设备大类型

    @Column(name = "role")
    private int role;

    @Column(name = "userType")
    private int userType;

    @Column(name = "serial")
    private String serial;  // 设备序列号

    @Column(name = "permission")
    private int permission;

    @Column(name = "name")
    private String name;    // 设备显示名称

    @Column(name = "status")
    private int status;

    @Column(name = "power")
    private int power;     // 电量情况: 高 8 位为主电量, 低 8 位为副电量

    @Column(name = "userId")
    private int userId;

    @Column(name = "online")
    private boolean online;

    @Column(name = "snap_photography")
    private boolean snapPhotoGraphy;

    @Column(name = "remote_open")
    private boolean remoteOpen;

    @Column(name="wifi_name")
    private String wifiName;

    @Column(name="firmware_version_code")
    private int firmware_version_code;     //固件版本号

    @Column(name="firmware_version_name")
    private String firmware_version_name;  //固件版本名称

    @Column(name="soft_version_code")
    private int soft_version_code;   //软件版本号

    @Column(name="soft_version_name")
    private String soft_version_name;  //软件版本名称

    @Column(name="app_version_code")
    private int app_version_code;   //app的软件版本号

    @Column(name="app_version_name")
    private String app_version_name;  //app软件名称

    @Column(name="hard_version_code")
    private int hard_version_code;   //硬件版本号

    @Column(name="hard_version_name")
    private String hard_version_name;  //硬件版本名称

    private int port;   // 设备链接端口号

    private String ip;      // 设备ip地址

    private JSONObject time_bar;


    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Returns every stored device row whose userId column equals the given id, in the order the
     * query yields them.
     */
    public static List<Device> load(Integer userId) {
        return new Select().from(Device.class).where("userId=?", userId).execute();
    }

    /**
     * Removes every device row for this owner id in one statement, whether or not any row is
     * loaded in memory.
     */
    public static void delete(Integer userId) {
        new Delete().from(Device.class).where("userId=?", userId).execute();
    }

    /**
     * Removes rows by serial across all owners, so two users holding the same serial both lose
     * that row.
     */
    public static void delete(String serial) {
        new Delete().from(Device.class).where("serial=?", serial).execute();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    /**
     * Shifts the high byte down and masks it, e.g. power 0x3264 gives 0x32 (50).
     */
    public int getPrimaryPower() {
        return (this.power >> 8) & 0xff;
    }

    public void setPrimaryPower(int primaryPower) {
        // Keeps the low byte and puts the new value above it, e.g. power 0x0A14 with 80 (0x50)
        // gives 0x5014; bits of values above 255 are dropped again when read back, by the mask in
        // getPrimaryPower.
        this.power = (this.power & 0xff) | (primaryPower << 8);
    }

    public int getSecondaryPower() {
        // Logs the whole packed value at error level on every call, before masking.
        Log.e("setrefreshdeiviceimag", "电量:" + power);
        return this.power & 0xff;
    }

    public void setSecondaryPower(int secondaryPower) {
        // Keeps bits 8 to 15 and clears all higher bits, then ORs the value in unmasked, so it
        // must stay within 0–255 to leave the primary byte unchanged; e.g. 0x5014 with 30 (0x1E)
        // gives 0x501E.
        this.power = (this.power & 0xff00) | secondaryPower;
    }

    public JSONObject getTimebar() {
        return time_bar;
    }

    public void setTimebar(JSONObject timebar) {
        this.time_bar = timebar;
    }

    public boolean getOnline() {
        return online;
    }

    public void setOnline(boolean isOnline) {
        this.online = isOnline;
    }

    /**
     * Converts the stored int each call; setRoll and setRole both write this same field.
     */
    public UserRole getRole() {
        return UserRole.getRole(role);
    }

    public void setRoll(int roll) {
        this.role = roll;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean isSnapPhotoGraphy() {
        return snapPhotoGraphy;
    }

    public void setSnapPhotoGraphy(boolean snapPhotoGraphy) {
        this.snapPhotoGraphy = snapPhotoGraphy;
    }

    public boolean isRemoteOpen() {
        return remoteOpen;
    }

    public void setRemoteOpen(boolean remoteOpen) {
        this.remoteOpen = remoteOpen;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    /**
     * Returns the packed value with both bytes, not a single level.
     */
    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getSoft_version_code() {
        return soft_version_code;
    }

    public void setSoft_version_code(int soft_version_code) {
        this.soft_version_code = soft_version_code;
    }

    public String getSoft_version_name() {
        return soft_version_name;
    }

    public void setSoft_version_name(String soft_version_name) {
        this.soft_version_name = soft_version_name;
    }

    public int getFirmware_version_code() {
        return firmware_version_code;
    }

    public void setFirmware_version_code(int firmware_version_code) {
        this.firmware_version_code = firmware_version_code;
    }

    public String getFirmware_version_name() {
        return firmware_version_name;
    }

    public void setFirmware_version_name(String firmware_version_name) {
        this.firmware_version_name = firmware_version_name;
    }

    public int getApp_version_code() {
        return app_version_code;
    }

    public void setApp_version_code(int app_version_code) {
        this.app_version_code = app_version_code;
    }

    public String getApp_version_name() {
        return app_version_name;
    }

    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * Same effect as setRoll.
     */
    public void setRole(int role) {
        this.role = role;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getHard_version_code() {
        return hard_version_code;
    }

    public void setHard_version_code(int hard_version_code) {
        this.hard_version_code = hard_version_code;
    }

    public String getHard_version_name() {
        return hard_version_name;
    }

    public void setHard_version_name(String hard_version_name) {
        this.hard_version_name = hard_version_name;
    }
}
