/*
 * The Fabric entry point: registers the shot payload, the spell ticking on the server tick, the
 * clearing of spells and charge locks when the server stops, the rifle and the sounds.
 */
package cyou.rimuru.tanya;

import cyou.rimuru.tanya.net.ShotPacket;
import cyou.rimuru.tanya.registry.ModSounds;
import cyou.rimuru.tanya.rifle.RifleItem;
import cyou.rimuru.tanya.shot.ChargeLock;
import cyou.rimuru.tanya.shot.SpellRegistry;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hooks the mod into Fabric at startup. Spell and charge-lock state live outside any one server,
 * so they are cleared as each server stops and do not carry into the next world. The rifle is
 * registered under RIFLE_ID and kept in RIFLE for other code to reach.
 */
public final class TanyaDemo implements ModInitializer {

    public static final String MOD_ID = "tanya_demo";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    public static final class_2960 RIFLE_ID = class_2960.method_60655(MOD_ID, "rifle");

    /**
     * Null until onInitialize runs, then set once from the registry call's return value.
     */
    public static class_1792 RIFLE;

    @Override
    public void onInitialize() {
        // Registers the payload type for server-to-client sending.
        PayloadTypeRegistry.playS2C().register(ShotPacket.ID, ShotPacket.CODEC);
        ServerTickEvents.END_SERVER_TICK.register(SpellRegistry::tickAll);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            SpellRegistry.clearAll();
            ChargeLock.clear(server);
        });
        // The item settings carry a registry key built from the same RIFLE_ID that the item is
        // registered under, so the two ids match.
        RIFLE = class_2378.method_10230(class_7923.field_41178, RIFLE_ID, new RifleItem(new class_1792.class_1793()
                .method_7889(1).method_63686(class_5321.method_29179(class_7924.field_41197, RIFLE_ID))));
        ModSounds.register();
    }
}
