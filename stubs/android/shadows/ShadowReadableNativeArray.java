// Stand-in for the native (C++) side of React Native's ReadableNativeArray, which cannot load on
// this JVM: the values stay in a Java list, and the import natives give them back.
package shadows;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableType;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReadableNativeArray.class)
public class ShadowReadableNativeArray {
  final List<Object> values = new ArrayList<>();

  @Implementation
  protected Object[] importArray() {
    return values.toArray();
  }

  @Implementation
  protected Object[] importTypeArray() {
    return values.stream().map(ShadowReadableNativeArray::typeOf).toArray();
  }

  static ReadableType typeOf(Object value) {
    if (value == null) {
      return ReadableType.Null;
    } else if (value instanceof Boolean) {
      return ReadableType.Boolean;
    } else if (value instanceof Number) {
      return ReadableType.Number;
    } else if (value instanceof ReadableNativeMap) {
      return ReadableType.Map;
    } else if (value instanceof ReadableNativeArray) {
      return ReadableType.Array;
    }
    return ReadableType.String;
  }
}
