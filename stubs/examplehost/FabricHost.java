/*
 * Example host of the Fabric port (plays the part of Minecraft + Fabric Loader): builds a flat world,
 * the caster holding the rifle, mobs, an armor stand and an item entity from the arguments, calls the
 * mod's entry point as the loader would, has the caster charge the rifle and release it, ticks the
 * server until the spell ends and prints what happened (see README). build and play are the parts
 * a client host reuses: play takes a hook run after every server tick.
 */
package examplehost;

import cyou.rimuru.rimulib.bulwark.Bulwark;
import cyou.rimuru.rimulib.bulwark.Threat;
import cyou.rimuru.tanya.TanyaDemo;
import cyou.rimuru.tanya.net.ShotPacket;
import cyou.rimuru.tanya.shot.ExplosionFormula;
import cyou.rimuru.tanya.shot.Spell;
import cyou.rimuru.tanya.shot.SpellRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntConsumer;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1928;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class FabricHost {

    public static final int BOTTOM_Y = -64;
    public static final int TOP_SOLID_Y = -61;
    public static final int GROUND_Y = -60;
    public static final int CHUNK_RADIUS = 40;

    private static boolean initialized;

    private FabricHost() {}

    /** The built scene: arguments, server, world, caster and every entity in creation order. */
    public static final class Scene {
        public final Map<String, String> args;
        public final int charge;
        public final MinecraftServer server = new MinecraftServer();
        public final class_3218 world;
        public final class_3222 caster;
        public final List<class_1297> entities = new ArrayList<>();
        public final List<String> out = new ArrayList<>();

        Scene(Map<String, String> args) {
            this.args = args;
            this.charge = Integer.parseInt(args.get("charge"));
            this.world = new class_3218(server, BOTTOM_Y, TOP_SOLID_Y, CHUNK_RADIUS);
            world.method_64395().set(class_1928.field_19388, Boolean.parseBoolean(args.get("griefing")));
            caster = new class_3222(world, "caster");
            caster.method_5814(0.0, GROUND_Y, 0.0);
            face(caster, vec(args.get("aim")));
            caster.method_6122(class_1268.field_5808, new class_1799(TanyaDemo.RIFLE));
            add(caster);
            for (String mob : args.get("mobs").split(";")) {
                if (mob.isBlank()) continue;
                double[] xz = numbers(mob);
                add(place(new class_1308(world, "mob", 0.6F, 1.95F, 100.0F), xz));
            }
            add(place(new class_1531(world), numbers(args.get("stand"))));
            add(place(new class_1542(world), numbers(args.get("item"))));
            if (args.containsKey("ward")) {
                double[] w = numbers(args.get("ward"));
                Bulwark.ward(world, new class_243(w[0], w[1], w[2]), w[3]);
            }
        }

        public void add(class_1297 entity) {
            entities.add(entity);
            world.method_8649(entity);
        }

        /** Prints a line and keeps it (tests read {@link #out}). */
        public void print(String line) {
            out.add(line);
            System.out.println(line);
        }
    }

    /** Calls the mod's entry point once per JVM, as Fabric Loader does once per game. */
    public static void initMod() {
        if (initialized) return;
        initialized = true;
        new TanyaDemo().onInitialize();
    }

    /** Parses {@code --key value} pairs over the defaults and builds the scene. */
    public static Scene build(String[] argv) {
        initMod();
        Map<String, String> args = new HashMap<>(Map.of("charge", "200", "aim", "60,-60,0",
                "mobs", "60,5;75,-5;150,0;260,0", "stand", "62,-3", "item", "58,2", "griefing", "true"));
        // A key with no value after it (--film) is a switch: true.
        for (int i = 0; i < argv.length; i++) {
            boolean bare = i + 1 == argv.length || argv[i + 1].startsWith("--");
            args.put(argv[i].replaceFirst("^--", ""), bare ? "true" : argv[++i]);
        }
        ServerPlayNetworking.SENT.clear();
        return new Scene(args);
    }

    /**
     * The caster uses the rifle from before tick 0 and releases it before tick {@code charge}; the
     * server ticks once per loop until the spell ends, then stops. {@code afterTick} runs after
     * every tick's lines, with the tick number.
     */
    public static void play(Scene s, IntConsumer afterTick) {
        for (double[] w : Bulwark.wards(s.world)) {
            s.print(String.format(Locale.ROOT, "ward: %s r=%.3f", fmt(new class_243(w[0], w[1], w[2])), w[3]));
        }
        s.caster.method_5998(class_1268.field_5808).method_7909().method_7836(s.world, s.caster, class_1268.field_5808);
        Map<class_1297, String> state = new HashMap<>();
        List<Spell> live = List.of();
        int blastTick = -1;
        int carved = 0;
        boolean started = false;
        for (int t = 0; t <= s.charge + 1000; t++) {
            if (t == s.charge) {
                s.caster.method_6075();
                if (SpellRegistry.getActiveSpells().isEmpty()) {
                    s.print("shot: none (charge under 10 ticks)");
                    break;
                }
                started = true;
                blastTick = t + release(s);
            }
            for (class_1297 e : s.entities) state.put(e, describe(e));
            s.server.method_3748(() -> false);

            List<Spell> now = SpellRegistry.getActiveSpells();
            if (!now.equals(live)) {
                List<String> names = new ArrayList<>();
                for (Spell spell : now) names.add(spell.skill.id() + " owner=" + ownerName(s, spell));
                s.print("tick " + t + ": live spells=" + names);
                live = now;
            }
            for (class_1297 e : s.entities) {
                if (t == blastTick && !e.method_31481() && e instanceof class_1309) s.print("blast tick " + t + ": " + describe(e));
            }
            for (class_1297 e : s.entities) {
                if (e.method_31481() && !state.get(e).equals("removed")) s.print("removed tick " + t + ": " + label(e));
            }
            if (t % 20 == 0 && s.world.removedBlocks > carved) {
                carved = s.world.removedBlocks;
                s.print("carved tick " + t + ": blocks=" + carved);
            }
            for (class_1297 e : s.entities) {
                if (blastTick >= 0 && t > blastTick && e instanceof class_1309 && !describe(e).equals(state.get(e))) {
                    s.print("wave tick " + t + ": " + describe(e));
                }
            }
            boolean ended = started && now.isEmpty();
            if (ended) {
                for (class_1297 e : s.entities) if (!e.method_31481() && e instanceof class_1309) s.print("end tick " + t + ": " + describe(e));
                s.print("spell ended tick " + t);
            }
            afterTick.accept(t);
            if (ended) break;
        }
        s.server.method_3782();
    }

    /** Prints the shot, who got its packet, the recoil and the bulwark warnings; returns the blast delay. */
    private static int release(Scene s) {
        ExplosionFormula spell = (ExplosionFormula) SpellRegistry.getActiveSpells().get(0);
        for (ServerPlayNetworking.Sent sent : ServerPlayNetworking.SENT) {
            if (sent.payload() instanceof ShotPacket p) {
                s.print(String.format(Locale.ROOT, "shot: target=%s radius=%.3f flags=%d charge=%.3f power=%.3f",
                        fmt(p.target()), p.radius(), p.flags(), p.charge(), spell.power));
                break;
            }
        }
        // Sorted: the recipients come from a set, in no fixed order.
        ServerPlayNetworking.SENT.stream().map(sent -> "packet: " + sent.player().method_5477().getString() + " <- "
                + sent.payload().getClass().getSimpleName()).sorted().forEach(s::print);
        s.print("recoil: caster velocity=" + fmt(s.caster.method_18798()));
        int delay = 0;
        for (Threat threat : Bulwark.threats(s.world)) {
            s.print("bulwark: " + threat.kind() + " ticks=" + threat.ticks() + " tail=" + threat.tail());
            if (threat.kind() == Threat.Kind.BLAST) delay = threat.ticks();
        }
        return delay;
    }

    private static String ownerName(Scene s, Spell spell) {
        for (class_1297 e : s.entities) if (e.method_5667().equals(spell.ownerId)) return e.method_5477().getString();
        return spell.ownerId.toString();
    }

    private static String label(class_1297 e) {
        return e.method_5477().getString() + "#" + e.method_5628();
    }

    private static String describe(class_1297 e) {
        if (e.method_31481()) return "removed";
        String health = e instanceof class_1309 living ? String.format(Locale.ROOT, "%.3f", living.method_6032()) : "-";
        return label(e) + " health=" + health + " velocity=" + fmt(e.method_18798());
    }

    public static String fmt(class_243 v) {
        return String.format(Locale.ROOT, "(%.3f, %.3f, %.3f)", v.field_1352, v.field_1351, v.field_1350);
    }

    /** Turns the entity's yaw and pitch toward {@code point} from its eye. */
    public static void face(class_1297 e, class_243 point) {
        class_243 d = point.method_1020(e.method_33571());
        e.method_36456((float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350)));
        e.method_36457((float) Math.toDegrees(-Math.atan2(d.field_1351, Math.hypot(d.field_1352, d.field_1350))));
    }

    private static class_1297 place(class_1297 e, double[] xz) {
        e.method_5814(xz[0], GROUND_Y, xz[1]);
        return e;
    }

    public static class_243 vec(String xyz) {
        double[] v = numbers(xyz);
        return new class_243(v[0], v[1], v[2]);
    }

    private static double[] numbers(String csv) {
        String[] parts = csv.split(",");
        double[] v = new double[parts.length];
        for (int i = 0; i < parts.length; i++) v[i] = Double.parseDouble(parts[i].trim());
        return v;
    }

    /** Plays the scene on the server and on the client, once per viewer (FabricClientHost). */
    public static void main(String[] argv) throws java.io.IOException {
        FabricClientHost.main(argv);
    }
}
