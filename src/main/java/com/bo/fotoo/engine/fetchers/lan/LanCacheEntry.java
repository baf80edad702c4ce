/*
 * Immutable holder that pairs a path with its SMB credentials and a timestamp. All three fields
 * are final and are set only by the package-private constructor.
 */
package com.bo.fotoo.engine.fetchers.lan;

import app.smb.SmbCredentials;

class LanCacheEntry {
  final String path;
  final SmbCredentials info;
  final long timestamp;

  LanCacheEntry(String path, SmbCredentials info, long timestamp) {
    this.path = path;
    this.info = info;
    this.timestamp = timestamp;
  }
}
