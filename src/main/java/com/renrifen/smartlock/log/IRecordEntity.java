/*
 * Read-only view of one lock record, from which log kinds take the user name and named extend
 * params when building content text.
 */
package com.renrifen.smartlock.log;

import java.util.Date;

import org.json.JSONArray;

public interface IRecordEntity {
    Date getCreateTime();
    ILogUnit getLogType();
    String getDeviceName();
    String getSerial();
    String getUserName();
    JSONArray getImages();
    Object getExtendParams(String name);
    String getStringExtendParams(String name);
}
