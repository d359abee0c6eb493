/*
 * Stand-in for a network printer's mDNS (Bonjour) announcement: registers an _ipp._tcp service
 * with JmDNS (the library the connector discovers with) for a printer at 127.0.0.1:PORT, and keeps
 * it registered until stopped. Multicast works on loopback only inside a network namespace made
 * for it (see stubs/mdns/namespace.sh).
 *   usage: java -cp 'target/dependency/*' stubs/mdns/Advertise.java NAME PORT
 */
import java.net.InetAddress;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class Advertise {
    public static void main(String[] args) throws Exception {
        JmDNS mdns = JmDNS.create(InetAddress.getByName("127.0.0.1"));
        mdns.registerService(ServiceInfo.create("_ipp._tcp.local.", args[0], Integer.parseInt(args[1]), "rp=ipp/print"));
        System.out.println("advertised " + args[0] + " on port " + args[1]);
        Thread.sleep(Long.MAX_VALUE);
    }
}
