// Stand-in for the outside SWF library (org.swfx.swf), which no package registry serves:
// only the members the program calls. The tags of a movie in file order.
package org.swfx.swf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SwfTagList {
    final List<SwfTag> tags = new ArrayList<SwfTag>();

    public Collection getTags() {
        return tags;
    }
}
