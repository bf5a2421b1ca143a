// Stand-in for the Go side of vc.Settings: the Go core is not here, so each Settings object keeps
// its own field values, by the field's name, in this shadow.
package shadows;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import vc.Settings;

@Implements(Settings.class)
public class ShadowSettings {
  private static final AtomicInteger refnums = new AtomicInteger();
  final Map<String, Object> values = new HashMap<>();

  @Implementation
  protected static int __New() {
    return refnums.incrementAndGet();
  }

  @Implementation protected int getMTU() { return (Integer) values.getOrDefault("MTU", 0); }
  @Implementation protected void setMTU(int v) { values.put("MTU", v); }
  /**
   * A string field that was never set reads as null here, while the Go binding would return Go's
   * zero value, an empty string; LocalVpnService's list() turns both into an empty list.
   */
  @Implementation protected String getF1() { return (String) values.get("F1"); }
  @Implementation protected void setF1(String v) { values.put("F1", v); }
  @Implementation protected String getT6() { return (String) values.get("T6"); }
  @Implementation protected void setT6(String v) { values.put("T6", v); }
  @Implementation protected String getF2() { return (String) values.get("F2"); }
  @Implementation protected void setF2(String v) { values.put("F2", v); }
  @Implementation protected String getDisallowPackage() { return (String) values.get("DisallowPackage"); }
  @Implementation protected void setDisallowPackage(String v) { values.put("DisallowPackage", v); }
  @Implementation protected String getF3() { return (String) values.get("F3"); }
  @Implementation protected void setF3(String v) { values.put("F3", v); }
  @Implementation protected String getAllowPackage() { return (String) values.get("AllowPackage"); }
  @Implementation protected void setAllowPackage(String v) { values.put("AllowPackage", v); }
  @Implementation protected String getF4() { return (String) values.get("F4"); }
  @Implementation protected void setF4(String v) { values.put("F4", v); }
  @Implementation protected String getF5() { return (String) values.get("F5"); }
  @Implementation protected void setF5(String v) { values.put("F5", v); }
  @Implementation protected String getR4() { return (String) values.get("R4"); }
  @Implementation protected void setR4(String v) { values.put("R4", v); }
  @Implementation protected String getT4() { return (String) values.get("T4"); }
  @Implementation protected void setT4(String v) { values.put("T4", v); }
  @Implementation protected String getF6() { return (String) values.get("F6"); }
  @Implementation protected void setF6(String v) { values.put("F6", v); }
  @Implementation protected String getSP() { return (String) values.get("SP"); }
  @Implementation protected void setSP(String v) { values.put("SP", v); }
  @Implementation protected String getF7() { return (String) values.get("F7"); }
  @Implementation protected void setF7(String v) { values.put("F7", v); }
  @Implementation protected String getR6() { return (String) values.get("R6"); }
  @Implementation protected void setR6(String v) { values.put("R6", v); }
  @Implementation protected String getE6() { return (String) values.get("E6"); }
  @Implementation protected void setE6(String v) { values.put("E6", v); }
  @Implementation protected String getF8() { return (String) values.get("F8"); }
  @Implementation protected void setF8(String v) { values.put("F8", v); }
  @Implementation protected String getF9() { return (String) values.get("F9"); }
  @Implementation protected void setF9(String v) { values.put("F9", v); }
  @Implementation protected String getF10() { return (String) values.get("F10"); }
  @Implementation protected void setF10(String v) { values.put("F10", v); }
  @Implementation protected String getF11() { return (String) values.get("F11"); }
  @Implementation protected void setF11(String v) { values.put("F11", v); }
  @Implementation protected String getDNS() { return (String) values.get("DNS"); }
  @Implementation protected void setDNS(String v) { values.put("DNS", v); }
  @Implementation protected String getF12() { return (String) values.get("F12"); }
  @Implementation protected void setF12(String v) { values.put("F12", v); }
  @Implementation protected String getE4() { return (String) values.get("E4"); }
  @Implementation protected void setE4(String v) { values.put("E4", v); }
  @Implementation protected String getF13() { return (String) values.get("F13"); }
  @Implementation protected void setF13(String v) { values.put("F13", v); }
  @Implementation protected String getF14() { return (String) values.get("F14"); }
  @Implementation protected void setF14(String v) { values.put("F14", v); }
  @Implementation protected String getF15() { return (String) values.get("F15"); }
  @Implementation protected void setF15(String v) { values.put("F15", v); }
  @Implementation protected String getF16() { return (String) values.get("F16"); }
  @Implementation protected void setF16(String v) { values.put("F16", v); }
  @Implementation protected String getF17() { return (String) values.get("F17"); }
  @Implementation protected void setF17(String v) { values.put("F17", v); }
  @Implementation protected String getF18() { return (String) values.get("F18"); }
  @Implementation protected void setF18(String v) { values.put("F18", v); }
  @Implementation protected String getF19() { return (String) values.get("F19"); }
  @Implementation protected void setF19(String v) { values.put("F19", v); }
  @Implementation protected String getF20() { return (String) values.get("F20"); }
  @Implementation protected void setF20(String v) { values.put("F20", v); }
}
