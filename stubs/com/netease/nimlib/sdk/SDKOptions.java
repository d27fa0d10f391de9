// Stand-in for the NetEase IM SDK (its service and cloud do not exist here); see NimCore.
package com.netease.nimlib.sdk;

/** Start-up options; the app passes null, and the stand-in has nothing to set. */
public class SDKOptions {
}
