/*
 * Collects the text of every wac-uuid element under the response root into a list, which becomes
 * the payload only when the inherited result is enabled.
 */
package com.lanrovan.task;

import com.lanrovan.data.BaseEntity;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class UuidListParser extends XmlResponseTask {

    /**
     * handleElement appends to this raw list, so a second call on the same parser adds to the
     * earlier uuids.
     */
    private ArrayList uuids;

    public UuidListParser() {
        uuids = new ArrayList();
    }

    public final ArrayList getUuids() {
        return uuids;
    }

    @Override
    protected final void handleElement(Element root) {
        if (root == null)
            return;

        // Searches all descendants, not only direct children, in document order.
        NodeList nodes = root.getElementsByTagName("wac-uuid");
        int nodeCount = nodes.getLength();
        for (int i = 0; i < nodeCount; ++i)
        {
            Node node = nodes.item(i);
            if (node == null)
                continue;

            uuids.add(BaseEntity.getNodeText(node));
        }
    }

    @Override
    protected final Object getPayload() {

        return result.enabled ? uuids : null;
    }

}
