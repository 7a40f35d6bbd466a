/*
 * Callback that routes each delivered reply by its code: success goes to onSuccess, and any other
 * code goes to onFailure with the message code and a MyctuException. Both methods do nothing by
 * default, so subclasses override the ones they need.
 */
package com.evlevio.myctu.mobilebase.sdk.message;

import com.evlevio.myctu.mobilebase.sdk.exception.MyctuException;

/**
 * 请求结果回调   只用做一般response请求的回调.
 */
public class TMessageCallback implements MBMessageReply.MessageCallback{
    public TMessageCallback(){}
    @Override
    public void onMessage(MBMessageReply message)
    {
        onSuccessHandle(message);
    }
    @Override
    public void onFailure(int result_code,Throwable t)
    {
    }
    
    private void onSuccessHandle(MBMessageReply message)
    {
        if (MBMessageReply.isSuccess(message))
        {
            onSuccess(message);
        }
        else
        {
            String description = message.getHeader()!=null?message.getHeader().getDescription():"";
            onFailure(message.getMessageCode(), new MyctuException("请求错误："+description));
        }
    }
	
	
	public void onSuccess(MBMessageReply message){}
}
