// Stand-in for the native (C++) side of React Native's ReadableNativeMap, which cannot load on this
// JVM: the entries stay in a Java map in the order put, and the import natives give them back.
package shadows;

import com.facebook.react.bridge.ReadableNativeMap;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReadableNativeMap.class)
public class ShadowReadableNativeMap {
  final Map<String, Object> values = new LinkedHashMap<>();

  @Implementation
  protected String[] importKeys() {
    return values.keySet().toArray(new String[0]);
  }

  @Implementation
  protected Object[] importValues() {
    return values.values().toArray();
  }

  @Implementation
  protected Object[] importTypes() {
    return values.values().stream().map(ShadowReadableNativeArray::typeOf).toArray();
  }
}
