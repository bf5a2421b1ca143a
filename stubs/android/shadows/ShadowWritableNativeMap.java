// Stand-in for the native (C++) side of React Native's WritableNativeMap, which cannot load on this
// JVM: each put lands in the Java map of ShadowReadableNativeMap, numbers as Double as the readers
// expect.
package shadows;

import com.facebook.jni.HybridData;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WritableNativeMap.class)
public class ShadowWritableNativeMap extends ShadowReadableNativeMap {
  @Implementation
  protected static HybridData initHybrid() {
    return null;
  }

  @Implementation
  protected void putNull(String key) {
    values.put(key, null);
  }

  @Implementation
  protected void putBoolean(String key, boolean value) {
    values.put(key, value);
  }

  @Implementation
  protected void putDouble(String key, double value) {
    values.put(key, value);
  }

  @Implementation
  protected void putInt(String key, int value) {
    values.put(key, (double) value);
  }

  @Implementation
  protected void putString(String key, String value) {
    values.put(key, value);
  }

  @Implementation
  protected void putNativeMap(String key, ReadableNativeMap map) {
    values.put(key, map);
  }

  @Implementation
  protected void putNativeArray(String key, ReadableNativeArray array) {
    values.put(key, array);
  }
}
