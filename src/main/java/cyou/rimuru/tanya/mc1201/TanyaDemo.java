/*
 * The Forge mod class of tanya_demo: registers the rifle item, the shot payload, and on the game bus the shot
 * ticking on the server tick and the clearing of shots and chunk tickets when the server stops; registers the sounds,
 * and on a client starts the client side.
 */
package cyou.rimuru.tanya.mc1201;

import cyou.rimuru.rimulib.mc1201.net.RimuNet;
import cyou.rimuru.tanya.mc1201.client.TanyaDemoClient;
import cyou.rimuru.tanya.mc1201.net.ShotData;
import cyou.rimuru.tanya.mc1201.registry.Sounds;
import cyou.rimuru.tanya.mc1201.rifle.RifleItem;
import cyou.rimuru.tanya.mc1201.shot.ActiveSpells;
import cyou.rimuru.tanya.mc1201.shot.ChunkTickets;

import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets the mod up in its constructor: items and sounds attach to the mod event bus, the shot
 * payload's codec goes to RimuNet, and two game-bus listeners drive the shots. Shots advance once
 * per server tick and are dropped, with their chunk tickets, as the server stops. The client side
 * starts only on a client distribution.
 */
@Mod(TanyaDemo.MOD_ID)
public class TanyaDemo {

    public static final String MOD_ID = "tanya_demo";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Entries exist only once this register is attached to the mod bus in the constructor; RIFLE
     * resolves after that.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    public static final RegistryObject<Item> RIFLE = ITEMS.register("rifle",
            () -> new RifleItem(new Item.Properties().m_41487_(1)));

    public TanyaDemo() {
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
        Sounds.register(FMLJavaModLoadingContext.get().getModEventBus());
        // The codec serves both sides; TanyaDemoClient.init later attaches the client's receiver
        // for the same payload class.
        RimuNet.register(ShotData.class, ShotData::encode, ShotData::decode);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.ServerTickEvent.class,
                TanyaDemo::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ServerStoppingEvent.class,
                TanyaDemo::onServerStopping);
        // A physical-side check, so a dedicated server never touches the client class.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            TanyaDemoClient.init(FMLJavaModLoadingContext.get().getModEventBus());
        }
    }

    private static void onServerTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires in both the START and END phases; taking only END advances shots
        // once per tick, after the server's own tick work.
        if (event.phase == TickEvent.Phase.END) {
            ActiveSpells.tickAll(event.getServer());
        }
    }

    private static void onServerStopping(ServerStoppingEvent event) {
        ActiveSpells.clearAll();
        ChunkTickets.clear(event.getServer());
    }
}
