/*
 * Parses a dotted IPv4 address with an optional /prefix into a packed numeric value, a prefix
 * length and four octets, and prints them; power computes an integer power by recursion.
 */
package app.core;

import java.util.Arrays;

public class IpRange {

  public long addressValue = 0;
  public byte prefixLength = 0;
  public int[] octets = { 0, 0, 0, 0 };

  /**
   * Parses a dotted address with an optional /prefix into its numeric value, prefix length and octets.
   * @param ip the address, e.g. in CIDR notation
   */
  public IpRange(String ip) {
    int idx = 0;
    String[] bytes = ip.split("\\.");
    while (idx < bytes.length) {
      int posSlash = bytes[idx].indexOf('/');
      if (posSlash < 0) {
        octets[idx] = Integer.parseInt(bytes[idx]);
      } else {
        octets[idx] = Integer.parseInt(bytes[idx].substring(0, posSlash));
        prefixLength = Byte.parseByte(bytes[idx].substring(posSlash + 1));
      }
      addressValue = (addressValue << 8) + octets[idx];
      ++idx;
    }
  }

  /**
   * exp must be zero or more; power(2, 3) recurses to exp 0 and returns 2 * 2 * 2 = 8.
   */
  public final int power(int base, int exp) {
    int p = 1;
    if (exp != 0)
      p = base * power(base, exp - 1);
    return p;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("ClasslessInterDomainRouting [long_ip=");
    sb.append(this.addressValue);
    sb.append(", block=");
    sb.append(this.prefixLength);
    sb.append(", byte_ip=");
    sb.append(Arrays.toString(this.octets));
    sb.append("]");
    return sb.toString();
  }

}
