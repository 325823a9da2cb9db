// Stand-in for the TalkingData ad-tracking SDK (com.tendcloud.appcpa.TalkingDataAppCpa): events are not sent.
package com.tendcloud.appcpa;

public class TalkingDataAppCpa {

    public static void onCustEvent2() {
    }
}
