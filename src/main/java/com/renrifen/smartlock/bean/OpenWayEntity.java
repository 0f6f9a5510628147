/*
 * A serializable record of one unlock method of a lock, made only of fields with a getter and
 * setter each and no logic of its own. Nothing here checks values: fields start as 0 or null until
 * set, and each setter stores its argument as given.
 */
package com.renrifen.smartlock.bean;

import com.renrifen.smartlock.core.OpenWay;

import java.io.Serializable;
import java.util.Date;

/**
 * An unlock method of a lock (password, fingerprint, IC card) or a temporary password.
 */
public class OpenWayEntity implements Serializable {
    /**
     * Fixed at 1, so Java serialization treats saved or passed forms as matching this class;
     * changing the fields incompatibly needs a new value.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String password;
    /**
     * The Date accessors store and return the same instance, not a copy, so changing a returned
     * Date changes this entity too.
     */
    private Date startTime;
    private Date endTime;
    private byte flag;  // 临时密码是否重复
    private int role;   // OpenWayUseType 的值
    private OpenWay type;
    private String relationPhone;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public byte getFlag() {
        return flag;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public OpenWay getType() {
        return type;
    }

    public void setType(OpenWay type) {
        this.type = type;
    }

    public String getRelationPhone() {
        return relationPhone;
    }

    public void setRelationPhone(String relationPhone) {
        this.relationPhone = relationPhone;
    }
}
