// Stand-in for the TUN device behind VpnService.Builder: establish() gives one end of a pipe, and
// the builder keeps what it was given so that a run can read it. Under Robolectric establish()
// answers null, and the String overloads reach hidden API that this JVM lacks.
package shadows;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
  private static ShadowVpnServiceBuilder established;

  @RealObject private VpnService.Builder builder;
  public int mtu;
  public final List<String> addresses = new ArrayList<>();
  public final List<String> routes = new ArrayList<>();
  public final List<String> dnsServers = new ArrayList<>();
  public final List<String> allowedApplications = new ArrayList<>();
  public final List<String> disallowedApplications = new ArrayList<>();

  @Implementation
  protected VpnService.Builder setMtu(int mtu) {
    this.mtu = mtu;
    return builder;
  }

  @Implementation
  protected VpnService.Builder addAddress(String address, int prefixLength) {
    addresses.add(address + "/" + prefixLength);
    return builder;
  }

  @Implementation
  protected VpnService.Builder addRoute(String address, int prefixLength) {
    routes.add(address + "/" + prefixLength);
    return builder;
  }

  @Implementation
  protected VpnService.Builder addDnsServer(String address) {
    dnsServers.add(address);
    return builder;
  }

  @Implementation
  protected VpnService.Builder addAllowedApplication(String packageName) {
    allowedApplications.add(packageName);
    return builder;
  }

  @Implementation
  protected VpnService.Builder addDisallowedApplication(String packageName) {
    disallowedApplications.add(packageName);
    return builder;
  }

  @Implementation
  protected ParcelFileDescriptor establish() {
    established = this;
    try {
      ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
      // nothing writes to the tun here
      pipe[1].close();
      return pipe[0];
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** The builder of the last tun established. */
  public static ShadowVpnServiceBuilder getEstablished() {
    return established;
  }
}
