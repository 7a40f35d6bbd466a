/*
 * Message packet type whose getHeader returns null and which holds no fields.
 */
package com.evlevio.myctu.mobilebase.sdk.message;

//消息包 （报文）
public class MBMessagePacket {
	
	public MBMessageHeader getHeader(){
		return null;
	}
	
}
