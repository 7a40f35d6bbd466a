/*
 * Static helpers that gather device and request details. They return the device's ANDROID_ID, the
 * app's version name and the first non-loopback IPv4 address. They also build an MD5 check string
 * over a list of answers. The IP and version lookups catch their exceptions, print them and fall
 * back to "".
 */
package com.fenlerix.myctu.exam.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.evlevio.myctu.mobilebase.sdk.code.MD5Util;
import com.fenlerix.myctu.exam.entity.Answer;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class Tools {

    /**
     * 设备标识：ANDROID_ID，同一设备上不变，不需要权限
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * 当前应用版本名，取不到时为 ""
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            // Flags 0 asks for no extra package details; only versionName is read.
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 第一个非回环的IPv4地址，没有时为 ""
     */
    public static String getPhoneIp() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // NetworkInterface.getNetworkInterfaces() returns null when no interfaces are found,
            // hence the null test before iterating.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // IPv6 and loopback addresses are skipped. The first IPv4 address in
                    // enumeration order is returned, so on a device with several interfaces the
                    // order decides which one is used.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 答案校验串：按列表顺序拼接 testid + ":" + answer + ";"（answer 为 null 时用 ""），
     * 再取 MD5Util.md5Hex。A null list counts as empty.
     */
    public static String getMD5StringForAnswers(List<Answer> answers) {
        StringBuilder sb = new StringBuilder();
        if (answers != null) {
            // The string depends on list order. [(t1,"A"),(t2,null)] gives "t1:A;t2:;", and the
            // same answers reversed give a different hash.
            for (Answer answer : answers) {
                sb.append(answer.getTestid()).append(":")
                        .append(answer.getAnswer() == null ? "" : answer.getAnswer())
                        .append(";");
            }
        }
        // A null list and an empty list hash the same empty string.
        return MD5Util.md5Hex(sb.toString());
    }
}
