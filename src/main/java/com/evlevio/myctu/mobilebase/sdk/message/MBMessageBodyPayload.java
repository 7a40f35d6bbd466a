package com.evlevio.myctu.mobilebase.sdk.message;

//消息体  业务类
public class MBMessageBodyPayload
{
}
