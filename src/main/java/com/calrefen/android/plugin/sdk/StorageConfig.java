package com.calrefen.android.plugin.sdk;

/**
 * The storage the BSP allows the plug-in for prefetched assets.
 */
final class StorageConfig
{
	float maxPersistentStorageMB = 0;
}
