package com.miteto.zhongduomei.videoparsesdk.base;

/**
 * VideoParseSdk.
 */
public class SdkMarker {
}
