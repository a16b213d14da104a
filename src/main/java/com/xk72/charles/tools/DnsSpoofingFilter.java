/*
 * Proxy filter that sends requests for configured host names to configured addresses. update
 * rebuilds a name-to-address map from the spoof entries, and each request event looks up its host
 * in that map. On a hit, the filter parses the mapped address and sets it as the event's remote
 * address. The URL callback reuses the address callback, so both stages apply the same redirect.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.tools.DNSSpoofingTool.DNSSpoofingConfiguration;
import com.xk72.charles.tools.DNSSpoofingTool.DNSSpoofingConfiguration.DNSSpoof;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.net.AddressParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class DnsSpoofingFilter extends ProxyAdapter implements CharlesToolFilter {

    private DNSSpoofingTool tool;
    /**
     * Host name to address string. update replaces the whole map, so update must run before any
     * request arrives.
     */
    private Map addressMap;

    public DnsSpoofingFilter(DNSSpoofingTool tool) {
    }

    public void update(Configuration configuration) {
        DNSSpoofingConfiguration dnsSpoofingConfiguration = (DNSSpoofingConfiguration)configuration;
        addressMap = new HashMap();
        for (Iterator i = dnsSpoofingConfiguration.getSpoofs().iterator(); i.hasNext(); ) {
            DNSSpoof spoof = (DNSSpoof)i.next();
            // Entries that are disabled or lack a name or address are skipped. A later entry with
            // the same name overwrites an earlier one.
            if (spoof.isEnabled() && (spoof.getName() != null) && (spoof.getName().length() > 0) && (spoof.getAddress() != null) && (spoof.getAddress().length() > 0) ) {
                addressMap.put(spoof.getName(), spoof.getAddress());
            }
        }
    }

    public void receivedRequestAddress(ProxyEvent event) throws ProxyException {
        String host = event.getHost();

        String redirectAddress = (String)addressMap.get(host.toLowerCase());
        if (redirectAddress != null) {
            try {
                // Any failure while parsing the configured address is wrapped in ProxyException
                // and reported as a request error.
                event.setRemoteAddress(AddressParser.parse(redirectAddress));
            } catch (Exception x) {
                throw new ProxyException(x);
            }
        }
    }

    public void receivedRequestURL(ProxyEvent event) throws ProxyException {
        receivedRequestAddress(event);
    }

    /**
     * This filter's order value; MapFilter uses 10, MapLocalFilter 72 and NoCachingFilter 100.
     */
    public int getOrder() {
        return 70;
    }
}
