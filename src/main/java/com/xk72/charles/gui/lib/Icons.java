package com.xk72.charles.gui.lib;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads icons by name from a set ("tree", "menu"): the image icons/SET/NAME.png beside this class.
 */
public final class Icons {

    private static final Map cache = new HashMap();

    private Icons() {
    }

    /**
     * Null when there is no such image.
     */
    public static synchronized Icon getIcon(String name, String set) {
        String path = "icons/" + set + "/" + name + ".png";
        // Uses containsKey, not get, so a missing image is cached as null and not looked up again.
        if (!cache.containsKey(path)) {
            URL url = Icons.class.getResource(path);
            cache.put(path, url != null ? new ImageIcon(url) : null);
        }
        return (Icon) cache.get(path);
    }
}
