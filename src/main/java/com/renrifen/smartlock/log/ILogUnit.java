/*
 * Contract every log kind meets: title and content text built with a Context, plus an icon id.
 */
package com.renrifen.smartlock.log;

import android.content.Context;

public interface ILogUnit {
    String getContent(Context context, IRecordEntity al);
    String getTitle(Context context);
    int getIcon();
}
