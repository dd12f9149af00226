/*
 * The Fabric entry point: registers the shot payload, the spell ticking and clearing, and the rifle.
 */
package cyou.rimuru.tanya;

import cyou.rimuru.tanya.net.ShotPacket;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TanyaDemo implements ModInitializer {

    public static final String MOD_ID = "tanya_demo";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        PayloadTypeRegistry.playS2C().register(ShotPacket.ID, ShotPacket.CODEC);
    }
}
