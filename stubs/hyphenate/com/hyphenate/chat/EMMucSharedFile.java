// Stand-in for the Hyphenate SDK's EMMucSharedFile (a type in the kit's group listener signatures; there are no groups here).
package com.hyphenate.chat;

public abstract class EMMucSharedFile {
}
