/*
 * Fetches user info for a given id through BaseApi, with two payload layouts for the same service
 * name.
 */
package com.fenlerix.myctu.exam.net;

import android.content.Context;

import com.evlevio.myctu.mobilebase.sdk.message.MBMessageReply;

public class UserApi {

    public void getUserInfoAsync(final Context context,
            final String userId, MBMessageReply.MessageCallback messageCallback) {
        Object[] obj = new Object[] { userId,  };
        // This instance method sends a nested array, the id array followed by null, while the
        // static getUserInfo sends the id as the only element.
        Object[] calls = new Object[] {obj, null};
        BaseApi.baseHttpService(context, calls, 40016,
                "mexam.appservice.individualcenter.getuserinfo", messageCallback);
    }
    
    public static void getUserInfo(Context context, String userid, MBMessageReply.MessageCallback messageCallback) {
        Object[] calls = new Object[] {userid};
        BaseApi.baseHttpService(context, calls, 40016,
                "mexam.appservice.individualcenter.getuserinfo", messageCallback);
    }
    
}
