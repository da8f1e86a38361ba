/*
 * Lets an animation be handed the node it acts on.
 */
package com.mivatro.emotiparty.free;

import com.ixrivan.casual2d.nodes.Node;

public interface ICasual2DAnimation {
    public void setNode(Node node);
}
