/*
 * The mod's sound events (ids in assets/tanya_demo/sounds.json). Variable range, so a volume above
 * 1 widens how far a sound is heard. register puts them in Forge's sound registry.
 */
package cyou.rimuru.tanya.mc1201.registry;

import java.util.List;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class Sounds {
    public static final SoundEvent CHARGE = create("cast");
    public static final SoundEvent CHARGE_LOCAL = create("cast_local");
    public static final SoundEvent BOLT_CRACK = create("bolt_pass");
    public static final SoundEvent IMPACT = create("bolt_hit");
    public static final SoundEvent BOOM = create("detonation");
    public static final SoundEvent SHOCK = create("shockwave");
    public static final SoundEvent STRIKE = create("aftermath");
    public static final SoundEvent CUE_LOCAL = create("cast_tail");
    public static final SoundEvent RUMBLE = create("ground_impact");
    public static final SoundEvent CLAP = create("rubble_hit");

    public static final List<SoundEvent> ALL =
            List.of(CHARGE, CHARGE_LOCAL, BOLT_CRACK, IMPACT, BOOM, SHOCK, STRIKE, CUE_LOCAL, RUMBLE, CLAP);

    private Sounds() {
    }

    /** Registers every sound on the mod bus's register event, under its own id. */
    public static void register(IEventBus modBus) {
        DeferredRegister<SoundEvent> sounds = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "tanya_demo");
        for (SoundEvent sound : ALL) {
            sounds.register(sound.m_11660_().m_135815_(), () -> sound);
        }
        sounds.register(modBus);
    }

    private static SoundEvent create(String name) {
        return SoundEvent.m_262824_(new ResourceLocation("tanya_demo", name));
    }
}
