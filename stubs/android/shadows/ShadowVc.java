// Stand-in for the Go core behind vc.Vc, a Go library that is not here: it keeps what it is handed
// and reads a configuration as a JSON object whose keys are the names of Settings' fields, such as
// {"MTU":1400,"T4":"10.8.0.2/32","R4":"0.0.0.0/0","DNS":"10.8.0.1"}. It runs no tunnel.
package shadows;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import vc.IRegister;
import vc.Settings;
import vc.Vc;

@Implements(Vc.class)
public class ShadowVc {
  private static IRegister register;
  private static Long tunFd;

  @Implementation
  protected static void register(IRegister r) {
    register = r;
  }

  @Implementation
  protected static String version() {
    return "stand-in";
  }

  @Implementation
  protected static void start(long fd) {
    tunFd = fd;
  }

  @Implementation
  protected static void stop() {
    tunFd = null;
  }

  /** null for a configuration that is not such an object. */
  @Implementation
  protected static Settings prepare(String configuration) {
    try {
      return settings(configuration);
    } catch (RuntimeException e) {
      return null;
    }
  }

  /** "" when the configuration is such an object, else the error's text. */
  @Implementation
  protected static String reload(String configuration) {
    try {
      settings(configuration);
      return "";
    } catch (RuntimeException e) {
      return e.getMessage();
    }
  }

  private static Settings settings(String configuration) {
    Settings settings = new Settings();
    ShadowSettings fields = Shadow.extract(settings);
    for (Map.Entry<String, JsonElement> field : JsonParser.parseString(configuration).getAsJsonObject().entrySet()) {
      JsonElement value = field.getValue();
      fields.values.put(field.getKey(), field.getKey().equals("MTU") ? value.getAsInt() : value.getAsString());
    }
    return settings;
  }

  /** The callbacks that the app handed to the core. */
  public static IRegister getRegister() {
    return register;
  }

  /** The tun that the core runs on, null while it is stopped. */
  public static Long getTunFd() {
    return tunFd;
  }
}
