/*
 * Pluggable JSON converter between strings and objects, used by MBJsonMessageReply to decode
 * message parts.
 */
package com.evlevio.myctu.mobilebase.sdk.json;

public abstract class MBAbstractJsonHandle
{
    public abstract Object convertStringToObject(String json, Class cls);
    public abstract String convertObjectToJsonString(Object obj);
}
