/*
 * Tool whose filter is a ClientProcessFilter, with its name, blurb and help taken from the
 * resource bundle. Two static helpers find the name of the local process that owns a client
 * connection by running an external command: lsof, or netstat with its per-connection executable
 * listing. Each reads the command's standard output to the end, then waits for it to exit and logs
 * a nonzero status. Either returns null on any exception, or when no matching entry is found.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.proxy.ProxyEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import javax.swing.KeyStroke;

public class ClientProcessTool extends AbstractSimpleFilterTool {

    private static int PRIORITY = 100;

    public ClientProcessTool(CharlesContext ctx) {
        super(ctx.getBundle().getString("tools.ClientProcess.name"), ctx);
    }

    public KeyStroke getAccelerator() {
        return null;
    }

    protected CharlesToolFilter newFilter() {
        return new ClientProcessFilter(this);
    }

    protected String getBlurb() {
        return ctx.getBundle().getString("tools.ClientProcess.blurb");
    }

    protected String getHelp() {
        return ctx.getBundle().getString("tools.ClientProcess.help");
    }

    /**
     * lsof selects connections on the client's local address and port. +c 0 keeps full command
     * names, -n and -P skip host and port lookups, -l keeps user IDs numeric, -M skips the
     * portmapper, and -F cn prints field lines prefixed c (command) and n (name).
     */
    public static String findClientProcessViaLsof(ProxyEvent event) {
        Process proc = null;
        String proc_name = null;
        try {
            String addr = event.getClientLocalAddress().getHostAddress();
            String port = String.valueOf(event.getClientLocalPort());
            String[] cmd = {"lsof", "+c", "0", "-i", "@" + addr + ":" + port, "-n", "-l", "-M", "-P", "-F", "cn"};

            proc = Runtime.getRuntime().exec(cmd);
            BufferedReader br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line = br.readLine();
            while (line != null) {
                // If several processes match, the last command line read wins.
                if (line.startsWith("c")) { // command_name
                    proc_name = line.substring(1);
                }

                line = br.readLine();
            }
            br.close();

            // Waits only after the output is fully read, so the child cannot stall on a full pipe.
            int status = proc.waitFor();
            if (status != 0) {
                System.err.println("ClientExecutableTool: Exit status from lsof was: " + status);
            }

            proc.destroy();
        }
        catch (Throwable t) {
            t.printStackTrace();
            return null;
        }

        return proc_name;
    }

    /**
     * netstat -n keeps addresses numeric, -b lists the owning executable under each connection,
     * and -p TCP limits rows to TCP. The match is on the client's own view of the connection: its
     * local column must equal the client's address seen by the proxy, and its remote column the
     * proxy's local endpoint.
     */
    public static String findClientProcessViaNetstat(ProxyEvent event) {
        Process proc = null;
        String proc_name = null;
        try {
            String remote_endpoint = event.getClientAddress().getHostAddress() + ":" + event.getClientPort();
            String local_endpoint = event.getClientLocalAddress().getHostAddress() + ":" + event.getClientLocalPort();
            String[] cmd = {"netstat", "-nb", "-p", "TCP"};

            proc = Runtime.getRuntime().exec(cmd);
            BufferedReader br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line = br.readLine();
            while (line != null) {
                StringTokenizer st = new StringTokenizer(line);
                if (st.countTokens() == 5) {
                    st.nextToken(); // Proto
                    String local_addr = st.nextToken();
                    String remote_addr = st.nextToken();
                    st.nextToken(); // State
                    st.nextToken(); // PID
                    if (local_addr.equals(remote_endpoint) && remote_addr.equals(local_endpoint)) {
                        StringBuffer cmd_line = new StringBuffer();
                        // The lines after a matching row, up to the next blank one, name the owner
                        // and are joined with spaces.
                        String ln = br.readLine();
                        while (ln != null && ln.trim().length() > 0) {
                            cmd_line.append(ln).append(" ");
                            ln = br.readLine();
                        }
                        proc_name = cmd_line.toString().trim();
                        // A bracketed name such as "[app.exe]" becomes "app.exe".
                        if (proc_name.startsWith("[") && proc_name.endsWith("]")) {
                            proc_name = proc_name.substring(1, proc_name.length() - 1);
                        }
                    }
                }
                line = br.readLine();
            }
            br.close();

            int status = proc.waitFor();
            if (status != 0) {
                System.err.println("ClientExecutableTool: Exit status from netstat was: " + status);
            }

            proc.destroy();
        }
        catch (Throwable t) {
            t.printStackTrace();
            return null;
        }

        return proc_name;
    }

}
