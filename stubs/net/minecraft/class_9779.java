// Stand-in for Minecraft's RenderTickCounter (class_9779): the frame's partial tick.
package net.minecraft;

public class class_9779 {
    public float tickProgress;

    public class_9779(float tickProgress) {
        this.tickProgress = tickProgress;
    }

    /** getTickProgress */
    public float method_60637(boolean ignoreFreeze) {
        return tickProgress;
    }
}
