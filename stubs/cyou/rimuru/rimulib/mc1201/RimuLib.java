/*
 * Stand-in for the maker's library's own Forge mod class (cyou.rimuru.rimulib.mc1201): on the server tick it finishes
 * lingering carvings; on server stop it stops them.
 */
package cyou.rimuru.rimulib.mc1201;

import cyou.rimuru.rimulib.mc1201.terrain.Carving;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.common.Mod;

@Mod("rimulib")
public class RimuLib {

    public RimuLib() {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.ServerTickEvent.class, e -> {
            if (e.phase == TickEvent.Phase.END) {
                Carving.tickLingering();
            }
        });
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ServerStoppingEvent.class,
                e -> Carving.stopLingering());
    }
}
