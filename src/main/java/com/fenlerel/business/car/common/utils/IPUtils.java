/*
 * Converts dotted IPv4 text to its 32-bit value held in a long, and back again.
 */
package com.fenlerel.business.car.common.utils;

public class IPUtils {
    public static long getIp2long(String ip){
        String ipstr =ip.trim();
        String[] ips=ipstr.split("\\.");
        long ip2long = 0L ;
        for(int i = 0; i < 4; ++i){
            ip2long = ip2long << 8 | Integer.parseInt(ips[i]);
        }
        return ip2long;
    }

    public static String getIp2String(Long ip){
        StringBuffer ipbuf =new  StringBuffer();
        // A null ip throws on unboxing; the exception is caught and printed, and an empty string
        // is returned.
        try {
             // Masking with ~0xFFFFFF keeps every bit above the low 24, so for 16909060 the four
             // parts come out as 1, 2, 3, 4.
             long ip1 = (ip & ~0xFFFFFFL) >> 24;
             long ip2 = (ip & 0xFF0000L) >> 16;
             long ip3 = (ip & 0xFF00L) >> 8;
             long ip4 = ip & 0xFF;
            ipbuf.append(ip1);
            ipbuf.append(".");
            ipbuf.append(ip2);
            ipbuf.append(".");
            ipbuf.append(ip3);
            ipbuf.append(".");
            ipbuf.append(ip4);
        }catch (Exception e ){
            e.printStackTrace();
        }
        return ipbuf.toString();
    }

    public static void main(String[] args) {
        System.out.println( getIp2String(1926741133L));
    }
}
