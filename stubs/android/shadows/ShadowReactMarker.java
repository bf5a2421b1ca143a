// Stand-in for the native side of React Native's ReactMarker, which cannot load on this JVM: the
// markers that React Native logs for its native tracing go nowhere.
package shadows;

import com.facebook.react.bridge.ReactMarker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReactMarker.class)
public class ShadowReactMarker {
  @Implementation
  protected static void nativeLogMarker(String markerName, long markerTime) {}
}
