/*
 * Example host of the Forge port (stand-in): builds the shared scene from the arguments (a flat world, the caster with
 * the rifle, mobs, an armor stand, an item), loads the mods as Forge would (the maker's library, then tanya_demo),
 * raises a ward with the maker's library when --ward is given, lets the caster charge the rifle for --charge ticks
 * and release, then ticks the server until the spell ends and prints what happened (see README). build() and play()
 * are separate so a client part can extend the scene and hook every tick.
 */
package examplehost;

import cyou.rimuru.rimulib.mc1201.RimuLib;
import cyou.rimuru.rimulib.mc1201.bulwark.Bulwark;
import cyou.rimuru.rimulib.mc1201.bulwark.Threat;
import cyou.rimuru.rimulib.mc1201.net.RimuNet;
import cyou.rimuru.tanya.mc1201.TanyaDemo;
import cyou.rimuru.tanya.mc1201.net.ShotData;
import cyou.rimuru.tanya.mc1201.shot.ActiveSpells;
import cyou.rimuru.tanya.mc1201.shot.ExplosionFormula;
import cyou.rimuru.tanya.mc1201.shot.SpellMath;
import cyou.rimuru.tanya.mc1201.shot.SpellShot;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntConsumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

public class ForgeHost {

    public static final int BOTTOM_Y = -64;
    public static final int SURFACE_Y = -60;
    public static final int CHUNK_RADIUS = 40;

    /** The scene's arguments; options this host does not know are kept in {@code extra}. */
    public static class Args {
        public int charge = 200;
        public Vec3 aim = new Vec3(60, -60, 0);
        public List<double[]> mobs = xz("60,5;75,-5;150,0;260,0");
        public double[] stand = {62, -3};
        public double[] item = {58, 2};
        public boolean griefing = true;
        public final Map<String, String> extra = new HashMap<>();

        public static Args parse(String[] argv) {
            Args a = new Args();
            for (int i = 0; i < argv.length; i++) {
                // A key with no value after it (--film) is a switch: true.
                String key = argv[i];
                String v = i + 1 == argv.length || argv[i + 1].startsWith("--") ? "true" : argv[++i];
                switch (key) {
                    case "--charge" -> a.charge = Integer.parseInt(v);
                    case "--aim" -> {
                        String[] p = v.split(",");
                        a.aim = new Vec3(Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]));
                    }
                    case "--mobs" -> a.mobs = xz(v);
                    case "--stand" -> a.stand = xz(v).get(0);
                    case "--item" -> a.item = xz(v).get(0);
                    case "--griefing" -> a.griefing = Boolean.parseBoolean(v);
                    default -> a.extra.put(key, v);
                }
            }
            return a;
        }

        static List<double[]> xz(String s) {
            List<double[]> out = new ArrayList<>();
            for (String pair : s.split(";")) {
                if (!pair.isBlank()) {
                    String[] p = pair.split(",");
                    out.add(new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())});
                }
            }
            return out;
        }
    }

    /** The built scene: server, level, caster and every entity in creation order. */
    public static class Scene {
        public MinecraftServer server;
        public ServerLevel level;
        public ServerPlayer caster;
        public final List<Entity> entities = new ArrayList<>();
    }

    /** Loads the mods as Forge would and builds the world, the server and the entities. */
    public static Scene build(Args a) {
        MinecraftForge.reset();
        RimuNet.reset();
        FMLJavaModLoadingContext.begin();
        new RimuLib();
        new TanyaDemo();
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterEvent());

        Scene s = new Scene();
        s.server = new MinecraftServer();
        s.level = new ServerLevel(s.server, BOTTOM_Y, 384);
        s.server.addForgeLevel(s.level);
        s.level.m_46469_().setBoolean(GameRules.f_46132_, a.griefing);
        BlockState[] column = new BlockState[SURFACE_Y - BOTTOM_Y];
        java.util.Arrays.fill(column, Blocks.STONE);
        for (int cx = -CHUNK_RADIUS; cx <= CHUNK_RADIUS; cx++) {
            for (int cz = -CHUNK_RADIUS; cz <= CHUNK_RADIUS; cz++) {
                s.level.loadChunk(cx, cz, column);
            }
        }
        s.caster = new ServerPlayer(s.level, "caster");
        place(s, s.caster, 0, 0);
        Vec3 d = a.aim.m_82546_(s.caster.m_146892_());
        s.caster.m_146922_((float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)));
        s.caster.m_146926_((float) Math.toDegrees(-Math.atan2(d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_))));
        s.caster.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(TanyaDemo.RIFLE.get()));
        for (double[] m : a.mobs) {
            place(s, new Mob(s.level, "mob", 0.6F, 1.95F, 100.0), m[0], m[1]);
        }
        place(s, new ArmorStand(s.level), a.stand[0], a.stand[1]);
        place(s, new ItemEntity(s.level), a.item[0], a.item[1]);
        if (a.extra.containsKey("--ward")) {
            String[] w = a.extra.get("--ward").split(",");
            Bulwark.ward(s.level, new Vec3(Double.parseDouble(w[0]), Double.parseDouble(w[1]), Double.parseDouble(w[2])),
                    Double.parseDouble(w[3]));
        }
        return s;
    }

    /** Puts an entity on the ground at (x, z) and adds it to the level. */
    public static void place(Scene s, Entity e, double x, double z) {
        e.setPos(x, SURFACE_Y, z, true);
        e.m_6853_(true);
        s.level.m_7967_(e);
        s.entities.add(e);
    }

    /**
     * Plays the scene: the caster uses the rifle from before tick 0 and releases it before tick --charge; the server
     * ticks once per loop (tick T = game time T) until the spell has ended, then stops. {@code hook} runs after every
     * tick's lines, with the tick number.
     */
    public static void play(Scene s, Args a, PrintStream out, IntConsumer hook) {
        for (Bulwark.Ward w : Bulwark.wards(s.level)) {
            out.printf(Locale.ROOT, "ward: %s r=%.3f%n", vec(w.center()), w.radius());
        }
        s.caster.m_21120_(InteractionHand.MAIN_HAND).m_41720_().m_7203_(s.level, s.caster, InteractionHand.MAIN_HAND);
        Map<Entity, String> before = new HashMap<>();
        String spells = "[]";
        int blastTick = -1;
        int carved = 0;
        boolean started = false;
        for (int t = 0; t <= a.charge + 1000; t++) {
            if (t == a.charge) {
                s.caster.m_21253_();
                if (ActiveSpells.snapshot().isEmpty()) {
                    out.println("shot: none (charge under " + SpellMath.MIN_CHARGE_TICKS + " ticks)");
                    break;
                }
                started = true;
                blastTick = t + release(s, out);
            }
            for (Entity e : s.entities) {
                before.put(e, describe(e));
            }
            s.server.m_5705_(() -> true);

            List<SpellShot> now = ActiveSpells.snapshot();
            String names = now.stream().map(sp -> sp.skill.id() + " owner=" + sp.shooter.m_7755_().getString())
                    .toList().toString();
            if (!names.equals(spells)) {
                out.printf("tick %d: live spells=%s%n", t, names);
                spells = names;
            }
            for (Entity e : s.entities) {
                if (t == blastTick && !e.m_213877_() && e instanceof LivingEntity) {
                    out.printf("blast tick %d: %s%n", t, describe(e));
                }
            }
            for (Entity e : s.entities) {
                if (e.m_213877_() && !before.get(e).equals("removed")) {
                    out.printf("removed tick %d: %s%n", t, label(e));
                }
            }
            if (t % 20 == 0 && s.level.carvedBlocks() > carved) {
                carved = s.level.carvedBlocks();
                out.printf("carved tick %d: blocks=%d%n", t, carved);
            }
            for (Entity e : s.entities) {
                if (blastTick >= 0 && t > blastTick && e instanceof LivingEntity && !describe(e).equals(before.get(e))) {
                    out.printf("wave tick %d: %s%n", t, describe(e));
                }
            }
            boolean ended = started && now.isEmpty();
            if (ended) {
                for (Entity e : s.entities) {
                    if (!e.m_213877_() && e instanceof LivingEntity) {
                        out.printf("end tick %d: %s%n", t, describe(e));
                    }
                }
                out.printf("spell ended tick %d%n", t);
            }
            hook.accept(t);
            if (ended) {
                break;
            }
        }
        s.server.m_7570_(false);
        s.server.m_7041_();
    }

    /** Prints the shot, who received its payload, the recoil and the warnings; returns the blast delay. */
    private static int release(Scene s, PrintStream out) {
        ExplosionFormula shot = (ExplosionFormula) ActiveSpells.snapshot().get(0);
        for (RimuNet.Delivery d : RimuNet.deliveries()) {
            if (d.payload() instanceof ShotData p) {
                out.printf(Locale.ROOT, "shot: target=%s radius=%.3f flags=%d charge=%.3f power=%.3f%n",
                        vec(p.target()), p.blastRadius(), p.flags(), p.power(), shot.power);
                break;
            }
        }
        // Sorted: the recipients come from a set, in no fixed order.
        RimuNet.deliveries().stream().map(d -> "packet: " + d.player().m_7755_().getString() + " <- "
                + d.payload().getClass().getSimpleName()).sorted().forEach(out::println);
        out.printf("recoil: caster velocity=%s%n", vec(s.caster.m_20184_()));
        int delay = 0;
        for (Threat t : Bulwark.threats(s.level)) {
            out.printf("bulwark: %s ticks=%d tail=%d%n", t.kind(), t.ticks(), t.tail());
            if (t.kind() == Threat.Kind.BLAST) {
                delay = t.ticks();
            }
        }
        return delay;
    }

    static String label(Entity e) {
        return e.m_7755_().getString() + "#" + e.m_19879_();
    }

    static String describe(Entity e) {
        if (e.m_213877_()) {
            return "removed";
        }
        String health = e instanceof LivingEntity l ? String.format(Locale.ROOT, "%.3f", l.m_21223_()) : "-";
        return label(e) + " health=" + health + " velocity=" + vec(e.m_20184_());
    }

    static String vec(Vec3 v) {
        return String.format(Locale.ROOT, "(%.3f, %.3f, %.3f)", v.f_82479_, v.f_82480_, v.f_82481_);
    }

    public static void main(String[] argv) {
        Args a = Args.parse(argv);
        ForgeHostClient.play(a, System.out);
    }
}
