// Stand-in for the Hyphenate SDK's EMPushType.
package com.hyphenate.push;

public enum EMPushType { FCM, MIPUSH, HMSPUSH, MEIZUPUSH, OPPOPUSH, VIVOPUSH, NORMAL }
