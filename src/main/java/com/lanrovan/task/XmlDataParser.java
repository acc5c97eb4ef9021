/*
 * Base for tasks that turn an XML response into saved entities. handleElement walks the root, and
 * parseNode filters each node and asks the subclass's parseEntity for an entity, which is then
 * marked synced and saved. All "cd" elements anywhere in the tree are handled first, then the
 * root's direct children except those named "cd", so a direct "cd" child is handled only once. A
 * failed parse is only logged; an exception also clears the inherited notifyOnComplete flag, and
 * parsing goes on with the next node.
 */
package com.lanrovan.task;

import android.util.Log;

import com.lanrovan.data.BaseEntity;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class XmlDataParser extends XmlResponseTask {

    /**
     * excludedName is compared case-sensitively, like the "cd" tag search, so a child named "CD"
     * is neither found by that search nor excluded here, and is parsed once in the child pass.
     */
    private void parseNode(Node node, String excludedName) {
        BaseEntity entity = null;

        if (node == null || node.getNodeName() == null) {
            return;
        }

        // Text, comments and other non-element nodes are skipped without logging.
        if (!Element.class.isInstance(node)) {
            return;
        }

        if (excludedName != null && excludedName.equals(node.getNodeName())) {
            return;
        }

        try
        {
            entity = this.parseEntity(node.getNodeName(), (Element) node);

            if (entity != null) {
                entity.setSynced(true);
                entity.save();
                return;
            }

            String nodeName = node.getNodeName();
            // A null entity is logged as a failure for every tag except wac-prefer.
            if (!nodeName.equalsIgnoreCase("wac-prefer")) {
                Log.e("XmlParserDataTask", "Parse failed for node:"
                        + node.getNodeName());
            }
        }
        catch (Exception e)
        {
            if (e.getMessage() != null)
            {
                Log.e("XmlParserDataTask", "Parse&save failed exception:" + e.getMessage());
            }
            this.notifyOnComplete = false;
        }
    }

    protected abstract BaseEntity parseEntity(String tag, Element element);

    @Override
    protected final void handleElement(Element root) {
        if (root == null) {
            return;
        }

        NodeList nodes = root.getElementsByTagName("cd");
        int count = nodes.getLength();
        for (int i = 0; i < count; i++) {
            Node node = nodes.item(i);
            this.parseNode(node,null);
        }

        // getChildNodes holds direct children only, so deeper non-cd elements are reached only if
        // parseEntity recurses, as the ids-rectify branch does.
        NodeList children = root.getChildNodes();
        int childCount = children.getLength();
        for (int j = 0; j < childCount; j++) {
            Node node = children.item(j);
            this.parseNode(node, "cd");
        }
    }

}
