/*
 * Data-reporting operations of a channel, reached through ChannelManager.getDataProvider; every
 * reporting call answers through a DataCallback, and isDataSupported tells callers whether the
 * channel reports at all.
 */
package com.tellerel.sdk2.channel.core.interfaces;

import com.tellerel.sdk2.channel.core.callback.DataCallback;
import com.tellerel.sdk2.channel.core.model.RoleInfo;

import java.util.Map;

public interface IDataProvider {
    void submitRoleInfo(RoleInfo roleInfo, DataCallback callback);

    void levelStart(String levelId, String levelName, DataCallback callback);

    void levelComplete(String levelId, String levelName, String result, DataCallback callback);

    void setPaidAmount(double amount, String currency, DataCallback callback);

    void setUserLevel(int level, DataCallback callback);

    void reportGameEvent(String eventId, Map<String, Object> params, DataCallback callback);

    /**
     * Unlike the other map-taking calls, action parameters are restricted to string values.
     */
    void reportUserAction(String action, Map<String, String> params, DataCallback callback);

    void setUserProperties(Map<String, Object> properties, DataCallback callback);

    void submitExtendData(String eventName, Map<String, Object> data, DataCallback callback);

    boolean isDataSupported();
}
