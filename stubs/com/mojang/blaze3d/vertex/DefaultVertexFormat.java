/* Stand-in for Mojang's vertex formats (com.mojang.blaze3d.vertex.DefaultVertexFormat). */
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /** POSITION_COLOR */
    public static final VertexFormat f_85815_ = new VertexFormat();
}
