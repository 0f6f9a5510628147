/*
 * Stores one user entry of a device in the ActiveAndroid table "device_users", with public fields
 * that the getters and setters also reach. The time bar is kept as JSON text and parsed into a new
 * JSONObject on each request. The role byte is converted to a UserRole when read.
 */
package com.renrifen.smartlock.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.renrifen.smartlock.core.UserRole;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kept in a table of its own, apart from UserInfo's "users". The record id has a column name of
 * its own, since the base model's "Id" key column takes "id" without regard to case.
 */
@Table(name = "device_users")
public class DeviceUser extends Model implements Serializable {
    @Column(name = "record_id")
    public long id;

    @Column(name = "name")
    public String name;

    @Column(name = "mobile")
    public String mobile;

    @Column(name = "type")
    public byte type;

    @Column(name = "role")
    public byte role;

    @Column(name = "permission")
    public byte permission;

    @Column(name="timeBar")
    public String timeBar;

    @Column(name="parentId")
    public int parentId;

    @Column(name="userId")
    public int userId;

    /**
     * Returns the record_id column value, which is separate from the row key the base model
     * assigns and uses for save and delete.
     */
    public long getRecordId() {
        return id;
    }

    public void setRecordId(long recordId) {

        this.id = recordId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public UserRole getRole() {
        return UserRole.getRole(role);
    }

    public void setRole(byte role) {
        this.role = role;
    }

    public byte getPermission() {
        return permission;
    }

    public void setPermission(byte permission) {
        this.permission = permission;
    }

    /**
     * Parses the stored text anew on each call and throws JSONException when it is not a JSON
     * object; changes to the returned object are not kept unless written back through setTimeBar
     * as text.
     */
    public JSONObject getTimeBarByJson() throws JSONException {
        return new JSONObject(timeBar);
    }

    public String getTimeBar(){
        return timeBar;
    }

    public void setTimeBar(String timeBar) {
        this.timeBar = timeBar;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
