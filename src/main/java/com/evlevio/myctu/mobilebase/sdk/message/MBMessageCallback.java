/*
 * Reply callback that keeps one caller-supplied object in a public field for its handlers.
 */
package com.evlevio.myctu.mobilebase.sdk.message;

/**
 * 消息回调   包装obj
 */
public abstract class MBMessageCallback implements MBMessageReply.MessageCallback
{
  public Object obj;
  
  public MBMessageCallback(Object obj)
  {
	 this.obj = obj;
  }
  
  
}
