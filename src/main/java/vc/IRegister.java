/*
 * Callbacks handed to Vc.register: build version, lookups by uid or connection, and fd handling.
 */
package vc;

public interface IRegister {
    int buildVersion();

    String findPKG(int uid);

    int findUID(int protocol, String saddr, int sport, String daddr, int dport);

    String interfaceGetter();

    void protect(int fd);
}
