// Stand-in for the native (C++) side of React Native's WritableNativeArray, which cannot load on
// this JVM: each push lands in the Java list of ShadowReadableNativeArray, numbers as Double as
// the readers expect.
package shadows;

import com.facebook.jni.HybridData;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WritableNativeArray.class)
public class ShadowWritableNativeArray extends ShadowReadableNativeArray {
  @Implementation
  protected static HybridData initHybrid() {
    return null;
  }

  @Implementation
  protected void pushNull() {
    values.add(null);
  }

  @Implementation
  protected void pushBoolean(boolean value) {
    values.add(value);
  }

  @Implementation
  protected void pushDouble(double value) {
    values.add(value);
  }

  @Implementation
  protected void pushInt(int value) {
    values.add((double) value);
  }

  @Implementation
  protected void pushString(String value) {
    values.add(value);
  }

  @Implementation
  protected void pushNativeArray(ReadableNativeArray array) {
    values.add(array);
  }

  @Implementation
  protected void pushNativeMap(ReadableNativeMap map) {
    values.add(map);
  }
}
