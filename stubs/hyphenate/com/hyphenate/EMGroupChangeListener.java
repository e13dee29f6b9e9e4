// Stand-in for the Hyphenate SDK's EMGroupChangeListener (a type only: there are no groups here).
package com.hyphenate;

public interface EMGroupChangeListener {
}
