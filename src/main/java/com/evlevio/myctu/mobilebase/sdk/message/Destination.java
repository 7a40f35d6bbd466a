package com.evlevio.myctu.mobilebase.sdk.message;

//消息目的地 Header中的destination
public class Destination {
}
