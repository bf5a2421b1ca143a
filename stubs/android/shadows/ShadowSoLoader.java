// Stand-in for SoLoader's loading of React Native's native libraries, which are built for Android
// devices and cannot load on this JVM: init and loadLibrary load nothing. Code that then reaches
// a native method of React Native fails as it would without the library.
package shadows;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {
  @Implementation
  protected static void init(Context context, boolean nativeExopackage) {}

  @Implementation
  protected static boolean loadLibrary(String shortName) {
    return true;
  }
}
