/*
 * Maps Android package names to integer app-type codes through one fixed table and answers
 * category questions from it. getType does the lookup, and isCall, isMessage and isCallOrMessage
 * compare its result with TYPE_CALL or TYPE_MESSAGE, so each returns false for null or unknown
 * packages. isMusic stands apart: it ignores the table and tests the name itself.
 */
package com.obvelio.fundo;

import java.util.HashMap;
import java.util.Map;

public class AppTypeMap {

    /**
     * Returned by getType for a null or unmapped package name; it equals neither TYPE_CALL nor
     * TYPE_MESSAGE, so every predicate built on getType is false for it.
     */
    public static final int NONE = -1;

    public static final int TYPE_CALL = 0;
    public static final int TYPE_MESSAGE = 1;
    public static final int TYPE_OTHER = 10;

    // Package name -> app type code
    public static final Map<String, Integer> APP_TYPES;
    static {
        // Lookups are exact, case-sensitive string matches; several packages share a code, so a
        // code cannot be mapped back to one package.
        APP_TYPES = new HashMap<String, Integer>(){{
            put("com.android.incallui", TYPE_CALL);
            put("com.android.dialer", TYPE_CALL);

            put("com.android.mms", TYPE_MESSAGE);
            put("cn.nubia.mms", TYPE_MESSAGE);
            put("com.samsung.android.messaging", TYPE_MESSAGE);
            put("com.android.mms.service", TYPE_MESSAGE);

            put("com.tencent.mobileqq", 2);
            put("com.tencent.mm", 3);

            put("com.facebook.katana", 4);
            put("com.facebook.lite", 4);
            put("com.facebook.orca", 5);

            put("com.facebook.mlite", 5);

            put("com.twitter.android", 6);
            put("com.twitter.android.lite", 6);

            put("com.whatsapp", 7);
            put("com.whatsapp.w4b", 7);
            put("com.instagram.android", 8);
            put("com.linkedin.android", 9);
            put("com.viber.voip", 17);
            put("jp.naver.line.android", 18);
            put("com.skype.raider", 19);
            put("com.skype.rover", 19);
            put("com.skype.insiders", 19);
            put("com.microsoft.office.lync15", 19);
            put("com.snapchat.android", 20);
            put("com.microsoft.office.outlook", 21);
            put("com.google.android.gm", 22);
            put("com.google.android.gm.lite", 22);
            put("com.vkontakte.android", 24);
            put("ru.yandex.mail", 25);
            put("ru.yandex.disk", 25);

            put("com.canyon.fit", 26);
            put("com.woyunsoft.yxd", 27);
            put("com.kakao.talk", 28);
        }};
    }

    public static boolean isCall(String packageName) {
        return getType(packageName) == TYPE_CALL;
    }

    public static boolean isCallOrMessage(String packageName) {
        int type = getType(packageName);
        return type == TYPE_CALL || type == TYPE_MESSAGE;
    }

    public static boolean isMusic(String packageName) {
        // Case-sensitive substring test: "com.example.musicplayer" gives true, "com.example.Music"
        // gives false.
        return packageName != null && packageName.contains("music");
    }

    public static boolean isMessage(String packageName) {
        return getType(packageName) == TYPE_MESSAGE;
    }
    
    public static int getType(String packageName) {
        if (packageName == null) {
            return NONE;
        }
        // The null check before unboxing keeps an unmapped name from throwing; it yields NONE
        // instead.
        Integer i = APP_TYPES.get(packageName);
        return i != null ? i : NONE;
    }
    
}
