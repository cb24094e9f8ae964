/*
 * Supplies CaliperHelper with app-specific data: the user, endpoint and base URLs, sensor and app
 * identity, per-type extensions and an on/off switch. It also gets new tokens, answering through
 * the listener, and receives send and serialization errors.
 */
package edu.gallavan.caliper_manager;

import java.util.Map;

import org.imsglobal.caliper.entities.agent.Person;
import org.json.JSONArray;

public abstract class CaliperInfo {
    public abstract <T> Map<String, String> getExtensions(Class<T> type);

    public abstract Person getUser();

    public abstract String getDataStoreUrl();

    public abstract String getBaseUrl();

    public abstract String getSensorName();

    public abstract String getAppId();

    public abstract String getAppName();

    public abstract boolean isEnabled();

    public abstract void refreshToken(CaliperHelper.tokenRefreshListener refreshListener);

    public abstract void tokenSendError(RuntimeException e, JSONArray data);
    public abstract void tokenSerializationError(Exception e);
}
