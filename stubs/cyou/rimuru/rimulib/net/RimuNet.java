/* Stand-in for the maker's library rimulib: sends an S2C payload to one player through Fabric API. */
package cyou.rimuru.rimulib.net;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class RimuNet {
    private RimuNet() {}

    public static void send(class_3222 player, class_8710 payload) {
        ServerPlayNetworking.send(player, payload);
    }
}
