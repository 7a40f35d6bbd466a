/*
 * Implements the JSON converter with Gson and creates a fresh Gson per call, so instances hold no
 * state.
 */
package com.evlevio.myctu.mobilebase.sdk.json;

import com.evlevio.myctu.mobilebase.sdk.uitls.MBLogUtil;
import com.google.gson.Gson;

public class MBJsonHandleByGson extends MBAbstractJsonHandle
{
	public static final String TAG = MBJsonHandleByGson.class.toString();
	
    @Override
    public Object convertStringToObject(String json, Class cls)
    {
        // Logs the whole input string before parsing.
        MBLogUtil.d(TAG, json);
        
        Object result = null;
        
        try{
        	Gson g = new Gson();
        	result = g.fromJson(json, cls);
        }catch (Exception e){
        	MBLogUtil.e(TAG, "json parse error\r\n"+json+"\r\n"+cls.getName());
        	// On a parse failure this returns null.
        	result = null;
        }
        return result;
    }

    @Override
    public String convertObjectToJsonString(Object obj)
    {
    	if(obj == null){
    		// A null object becomes the empty string, not the JSON text "null" that Gson would
    		// produce.
    		return "";
    	}
    	Gson g = new Gson();
        return g.toJson(obj);
    }
}
