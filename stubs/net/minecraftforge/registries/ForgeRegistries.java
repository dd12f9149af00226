/* Stand-in for Forge's ForgeRegistries (net.minecraftforge.registries.ForgeRegistries): the item registry. */
package net.minecraftforge.registries;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {

    /**
     * IForgeRegistry here is a class, unlike Forge's.
     */
    public static final IForgeRegistry<Item> ITEMS = new IForgeRegistry<>();

    private ForgeRegistries() {
    }

    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new IForgeRegistry<>();
}
