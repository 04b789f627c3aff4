// Stand-in for com.google.android.gms:play-services-gcm's GoogleCloudMessaging (not served here): the scope constant.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
