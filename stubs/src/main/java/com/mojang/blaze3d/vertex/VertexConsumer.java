// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexConsumer (the game cannot be had here):
// takes the boxes a model draws and keeps, instead of vertices, their count and each part's pose.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class VertexConsumer {
    private final String target;
    private final List<String> parts = new ArrayList<>();
    private int boxes;

    public VertexConsumer(String target) {
        this.target = target;
    }

    public void addBoxes(String part, int count) {
        parts.add(part);
        boxes += count;
    }

    @Override
    public String toString() {
        return target + " boxes " + boxes + " " + String.join(" ", parts);
    }
}
