// Stand-in for Minecraft's BlockModels (class_773): each block state's particle sprite in the block
// atlas, one 16x16 cell of the 256x256 atlas per state, in the order the states are declared.
package net.minecraft;

import java.util.List;

public class class_773 {
    private static final List<class_2680> STATES = List.of(class_2680.AIR, class_2680.STONE, class_2680.WATER);

    /** getModelParticleSprite */
    public class_1058 method_3339(class_2680 state) {
        return new class_1058(STATES.indexOf(state));
    }
}
