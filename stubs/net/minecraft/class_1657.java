/* Stand-in for Minecraft's PlayerEntity (intermediary class_1657): 0.6 x 1.8, eye 1.62, health 20. */
package net.minecraft;

public class class_1657 extends class_1309 {
    private final class_1656 abilities = new class_1656();
    private boolean spectator;

    public class_1657(class_1937 world, String name) {
        super(world, name, 0.6F, 1.8F, 20.0F);
        this.eyeHeight = 1.62F;
    }

    public class_1656 method_31549() { return abilities; }

    @Override
    public boolean method_7325() { return spectator; }
    /**
     * Spectator is a plain settable flag here, whereas Minecraft derives it from the player's game
     * mode.
     */
    public void setSpectator(boolean spectator) { this.spectator = spectator; }
}
