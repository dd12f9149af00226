/* Stand-in for Mojang's vertex format (com.mojang.blaze3d.vertex.VertexFormat): only the draw modes. */
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        QUADS
    }
}
