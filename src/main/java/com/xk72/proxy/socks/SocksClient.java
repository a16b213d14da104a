/*
 * Opens a TCP tunnel through a SOCKS5 proxy server. connect sends the greeting and, if the proxy
 * picks it, runs a username/password sub-negotiation. It then sends a CONNECT request that carries
 * the target as a domain name and skips the reply's bound address. The returned socket is
 * positioned at the start of the tunnelled data. The proxy address and port come from the
 * constructor, and a username/password is offered only when both have been set.
 */
package com.xk72.proxy.socks;

import com.xk72.proxy.ProxySocket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

public class SocksClient {
   /**
    * Handshake constants; some values are also written literally, such as 1 for the
    * sub-negotiation version and 3 for the domain-name address type.
    */
   private static int VERSION = 5;
   private static int NO_AUTH = 0;
   private static int USER_PASS_AUTH = 2;
   private static int CMD_CONNECT = 1;
   private static int REPLY_SUCCESS = 0;
   private InetAddress address;
   private int port;
   private String username;
   private String password;

   public SocksClient() {
   }

   public SocksClient(InetAddress address, int port) {
      this.address = address;
      this.port = port;
   }

   /**
    * The target is sent by name, so the SOCKS server resolves remoteHost. The no-argument
    * constructor leaves the address null and the port 0.
    */
   public final ProxySocket connect(String protocol, String remoteHost, int remotePort) throws IOException {
      ProxySocket s = this.openSocket(protocol, this.address, remoteHost, this.port);
      // A failed handshake closes the socket before its error goes on.
      try {
         DataOutputStream dataOut = new DataOutputStream(s.getOutputStream());
         DataInputStream dataIn = new DataInputStream(s.getInputStream());
         dataOut.writeByte(VERSION);
         // With credentials the greeting is 05 02 00 02, offering no-auth and username/password;
         // without them it is 05 01 00.
         if (this.getUsername() != null && this.getPassword() != null) {
            dataOut.writeByte(2);
            dataOut.writeByte(NO_AUTH);
            dataOut.writeByte(USER_PASS_AUTH);
         } else {
            dataOut.writeByte(1);
            dataOut.writeByte(NO_AUTH);
         }

         dataOut.flush();
         int version = dataIn.readUnsignedByte();
         if (version != VERSION) {
            throw new IOException("External SOCKS proxy version is incompatible: " + version);
         } else {
            int method;
            // Any other method, including 0xFF for "none acceptable", ends the handshake with an
            // error.
            if ((method = dataIn.readUnsignedByte()) != NO_AUTH && method != USER_PASS_AUTH) {
               throw new IOException("Authentication required for external SOCKS proxy: " + method);
            } else {
               int success;
               if (method == USER_PASS_AUTH) {
                  // Sub-negotiation version 1, then the username and password, each preceded by a
                  // one-byte length. writeBytes sends the low byte of each char.
                  dataOut.writeByte(1);
                  dataOut.writeByte(this.username.length());
                  dataOut.writeBytes(this.username);
                  dataOut.writeByte(this.password.length());
                  dataOut.writeBytes(this.password);
                  dataOut.flush();
                  // The reply's version byte is read but not checked; only a status of 0 counts as
                  // success.
                  version = dataIn.readUnsignedByte();
                  if ((success = dataIn.readUnsignedByte()) != 0) {
                     throw new IOException("Authentication failed for external SOCKS proxy");
                  }
               }

               // For "example.com" and port 443 the request is 05 01 00 03 0B, then the 11 name
               // bytes, then 01 BB.
               dataOut.writeByte(VERSION);
               dataOut.writeByte(CMD_CONNECT);
               dataOut.writeByte(0);
               dataOut.writeByte(3);
               dataOut.writeByte(remoteHost.length());
               dataOut.writeBytes(remoteHost);
               dataOut.writeShort(remotePort);
               dataOut.flush();
               // As before, the version byte is consumed but not checked.
               version = dataIn.readUnsignedByte();
               if ((success = dataIn.readUnsignedByte()) != REPLY_SUCCESS) {
                  // Codes 1 to 9 each get their own message; any other non-zero status falls
                  // through to the generic one below.
                  switch (success) {
                     case 1:
                        throw new IOException("External SOCKS proxy: general SOCKS server failure");
                     case 2:
                        throw new IOException("External SOCKS proxy: connection not allowed by ruleset");
                     case 3:
                        throw new IOException("External SOCKS proxy: Network unreachable");
                     case 4:
                        throw new IOException("External SOCKS proxy: Host unreachable");
                     case 5:
                        throw new IOException("External SOCKS proxy: Connection refused");
                     case 6:
                        throw new IOException("External SOCKS proxy: TTL expired");
                     case 7:
                        throw new IOException("External SOCKS proxy: Command not supported");
                     case 8:
                        throw new IOException("External SOCKS proxy: Address type not supported");
                     case 9:
                        throw new IOException("External SOCKS proxy: unknown error: " + success);
                  }

                  throw new IOException("External SOCKS proxy rejected connection with status: " + success);
               } else {
                  // skip the bound address in the reply
                  dataIn.readUnsignedByte();
                  int addressType;
                  // Type 1 is followed by 4 address bytes and type 4 by 16. Type 3 has a length
                  // byte followed by that many bytes, so a length of 9 consumes 9 more. Type 2 and
                  // unknown types fail.
                  switch (addressType = dataIn.readUnsignedByte()) {
                     case 1:
                        dataIn.readUnsignedByte();
                        dataIn.readUnsignedByte();
                        dataIn.readUnsignedByte();
                        dataIn.readUnsignedByte();
                        break;
                     case 2:
                     default:
                        throw new IOException("Unsupported address type in connect reply: " + addressType);
                     case 3:
                        int length;
                        for(length = dataIn.readUnsignedByte(); length-- > 0; dataIn.readUnsignedByte()) {
                        }

                        break;
                     case 4:
                        int i;
                        for(i = 0; i < 16; ++i) {
                           dataIn.readUnsignedByte();
                        }
                  }

                  // The bound port; after it the next byte is tunnelled data.
                  dataIn.readUnsignedShort();
                  return s;
               }
            }
         }
      } catch (IOException e) {
         // The socket is closed so that a failed handshake does not leak it, and the original
         // exception is rethrown.
         s.close();
         throw e;
      }
   }

   /**
    * Ignores protocol and remoteHost; subclasses can override to open the socket another way.
    */
   protected ProxySocket openSocket(String protocol, InetAddress proxyAddress, String remoteHost, int proxyPort) throws IOException {
      return new ProxySocket(proxyAddress, proxyPort);
   }

   private String getPassword() {
      return this.password;
   }

   public final void setPassword(String password) {
      this.password = password;
   }

   private String getUsername() {
      return this.username;
   }

   public final void setUsername(String username) {
      this.username = username;
   }

   private InetAddress getAddress() {
      return this.address;
   }

   private void setAddress(InetAddress address) {
      this.address = address;
   }

   private int getPort() {
      return this.port;
   }

   private void setPort(int port) {
      this.port = port;
   }
}
