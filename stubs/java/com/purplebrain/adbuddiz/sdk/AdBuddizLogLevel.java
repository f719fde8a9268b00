/* Stand-in for the AdBuddiz ad SDK's log levels: not the real library, only what this project uses. */
package com.purplebrain.adbuddiz.sdk;

public enum AdBuddizLogLevel {
	Info
}
