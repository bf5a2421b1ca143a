/*
 * Unpacks a gzip-compressed tar archive into a folder for JavaScript and reports through a
 * promise. Gzip is decoded as one stream, tar entries are walked in order and each file's bytes
 * are copied out as its entry comes up. Success resolves a fixed path under the destination; an
 * IOException while reading rejects the promise and returns.
 */
package com.melvinex.android;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

public final class ZipModule extends ReactContextBaseJavaModule {

  public ZipModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "ZipModule";
  }

  @ReactMethod
  public final void unzipTgz(String src, String dest, Promise promise) throws IOException {
    // unzip
    File zipFile = new File(src);
    File buildDirectory = new File(dest);
    if(!buildDirectory.exists()){ buildDirectory.mkdirs(); }
    // The trailing separator matters for the prefix test below: with dest /data/x, a file
    // resolving to /data/xy/a would otherwise pass.
    String buildPath = buildDirectory.getCanonicalPath() + File.separator;

    try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(zipFile));
         TarArchiveInputStream tarArchive = new TarArchiveInputStream(in)) {
      TarArchiveEntry nextTarEntry;
      while((nextTarEntry = tarArchive.getNextEntry()) != null) {
        // Canonical paths resolve .. and links, so an entry named ../y under /data/x becomes
        // /data/y and is skipped.
        File f = new File(buildDirectory, nextTarEntry.getName());
        // entries that would land outside the destination are skipped
        if (!f.getCanonicalPath().startsWith(buildPath)) {
          continue;
        }
        if (nextTarEntry.isDirectory()) {
          f.mkdirs();
        } else {
          File parentFile = f.getParentFile();
          if (parentFile != null) {
            parentFile.mkdirs();
          }

          try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f))) {
            // copy the current entry with an 8 KiB buffer
            byte[] buffer = new byte[8192];
            int read;
            // read returns only the current entry's bytes and -1 at its end, so the loop stops
            // before the next header.
            while ((read = tarArchive.read(buffer)) >= 0) {
              out.write(buffer, 0, read);
            }
          }
        }
      }
    } catch (IOException e) {
      promise.reject(e);
      return;
    }

    // The resolved path is built from dest as given and is not checked to exist.
    promise.resolve(dest + "/package/index.json");
  }
}
