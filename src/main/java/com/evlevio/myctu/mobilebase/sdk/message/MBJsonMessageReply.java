/*
 * Holds one reply parsed from JSON shaped as {"header": ..., "body": {"payload": ...}} and decodes
 * its parts on demand. write stores the JSONObject. The header, typed body and typed payload are
 * then converted through the pluggable handle, Gson by default, and cached in fields, so each is
 * decoded at most once after a success. Every getter catches its own errors, logs them and returns
 * null, so a missing key or bad JSON shows up as null rather than as an exception.
 */
package com.evlevio.myctu.mobilebase.sdk.message;

import com.evlevio.myctu.mobilebase.sdk.json.MBAbstractJsonHandle;
import com.evlevio.myctu.mobilebase.sdk.json.MBJsonHandleByGson;
import com.evlevio.myctu.mobilebase.sdk.uitls.MBLogUtil;

import org.json.JSONObject;

public class MBJsonMessageReply extends MBMessageReply{
    public static final String TAG = "JsonMessageReply";
    /**
     * The parsed reply, null until write succeeds, which every getter checks first.
     */
    JSONObject json_msg;
    MBMessageBodyPayload payload; 
    
    /**
     * Converter used by the typed getters. It is never null because the setter ignores null.
     */
    MBAbstractJsonHandle mJsonHandle;
    
    public MBJsonMessageReply() {
    	mJsonHandle = new MBJsonHandleByGson();
    }
    
    public MBJsonMessageReply(String jstr) {
    	mJsonHandle = new MBJsonHandleByGson();
    	// write may fail and leave json_msg null, and this constructor does not report that.
    	this.write(jstr);
    }
    
    public void setJsonHandle(MBAbstractJsonHandle handle){
    	if(handle != null){
    		// Swapping the handle leaves any already cached header, body or payload as decoded by
    		// the old handle.
    		mJsonHandle = handle;
    	}
    }

    @Override
    public MBMessageHeader getHeader() {
        if (this.header == null)
        {
            if (this.json_msg == null)
            {
            	MBLogUtil.d(TAG, "getHeader() : json_msg is null");
            }
            else
            {
                try
                {
                    // getJSONObject throws if "header" is missing or is not an object, and the
                    // catch logs it and returns null.
                    JSONObject jsonheader = this.json_msg.getJSONObject("header");
                    // If conversion fails, header stays null, so the next call tries again.
                    this.header = (MBMessageHeader)mJsonHandle.convertStringToObject(jsonheader.toString(), MBMessageHeader.class);
                }
                catch (Exception e)
                {
                	MBLogUtil.e(TAG, "getHeader() error ", e);
                }
            }
        } 
        return header;
    }
 
    
    @SuppressWarnings("unchecked")
	@Override
    public <Body extends MBMessageBody> Body getBody(Class<Body> bodyClass)
    {
        // The inherited body field caches the first result, and later calls return it through an
        // unchecked cast whatever bodyClass is passed.
        if(body == null)
        {
            if (this.json_msg == null)
            {
            	MBLogUtil.d(TAG, "getBody(bodyClass) : json_msg is null");
            }
            else
            {
                try
                {
                    JSONObject jsonbody = this.json_msg.getJSONObject("body");
                    body = (MBMessageBody)mJsonHandle.convertStringToObject(jsonbody.toString(), bodyClass);
                }
                catch (Exception e)
                {
                	MBLogUtil.e(TAG, "getBody(bodyClass): error ", e);
                }
            }
        }
        return (Body)body;
    }

    @Override
    public void write(Object obj) {
        // Objects that are neither a JSONObject nor a String are ignored without a log. Rewriting
        // never clears the cached header, body or payload.
        if (obj == null)
        	MBLogUtil.e(TAG, "write():params obj  is null");
        else if (obj instanceof JSONObject)
        {
            this.json_msg = (JSONObject) obj;
        }
        else if (obj instanceof String) {
            try
            {
                // trim removes surrounding whitespace, and on a parse failure any earlier json_msg
                // is kept.
                this.json_msg = new JSONObject(obj.toString().trim());
            } catch (Exception e) {
            	MBLogUtil.e(TAG, "write() params is not json type", e);
            }
        }
    }

    @SuppressWarnings("unchecked")
	@Override
    public <Payload extends MBMessageBodyPayload> Payload getPayload(
            Class<Payload> payloadClass) {
    	
        try {
            if(payload == null)
            {
                if(this.json_msg == null)
                {
                	MBLogUtil.e(TAG, "getPayload():json_msg  is null");
                }
                else
                {
                    JSONObject payloadJson = this.json_msg.getJSONObject("body");
                    // The payload is read as text and decoded a second time, so payloadClass
                    // receives the payload's own JSON.
                    String payloadstr = payloadJson.getString(MBMessageBody.PAYLOAD);
                    // The result is cached like the header, so later calls ignore payloadClass.
                    payload = (MBMessageBodyPayload)mJsonHandle.convertStringToObject(payloadstr, payloadClass);
                }
            }
        } catch (Exception e) {
        	MBLogUtil.e(TAG, "getPayload(payloadClass):read packet body payload error ", e);
        }
        return (Payload)payload;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getResponse(Class<T> responseClass)
    {
        Object response = null;
        try
        {
            if (this.json_msg == null)
            {
            	MBLogUtil.d(TAG, "getresponse(): json_msg is null");
            }
            else
            {
                // Decodes the entire reply, header and body included, into responseClass, and the
                // result is not cached.
                response = mJsonHandle.convertStringToObject(this.json_msg.toString(), responseClass);
            }
        } catch (Exception e) {
        	// Failures here are logged at debug level, unlike those of the typed header and body
        	// getters.
        	MBLogUtil.d(TAG, "getResponse():read packet  response error ", e);
        }

        return (T)response;
    }
    
    public JSONObject getResponse(){
    	// Returns the stored JSONObject itself, so changes made by the caller affect later
    	// uncached reads.
    	return this.json_msg;
    }
    
    @Override
    public Object getPayload(){
    	Object paydload = null;
    	try
        {
            if (this.json_msg == null)
            {
                MBLogUtil.d(TAG, "getPayload():json_msg is null");
            }
            else
            {
            	// Returns the raw value under body.payload, such as a JSONObject, JSONArray,
            	// String or number, without caching it, whether or not a typed payload is cached.
            	paydload = this.json_msg.getJSONObject("body").get(MBMessageBody.PAYLOAD);
            }
        }
        catch (Exception e)
        {
        	MBLogUtil.d(TAG, "getPayload():read packet  response error ", e);
        }

        return paydload;
    }

    @Override
    public JSONObject getBody() {
    	// A local named body shadows the inherited field, so this getter neither reads nor fills
    	// the cache.
    	JSONObject body = null;
        if (this.json_msg != null) {
            try
            {
                body = this.json_msg.getJSONObject("body");
            }
            catch (Exception e)
            {
            	MBLogUtil.e(TAG, "getBody():error", e);
            }
        }
        else {
        	MBLogUtil.d(TAG, "getBody(): json_msg is null");
        }
        return body;
    }

}
