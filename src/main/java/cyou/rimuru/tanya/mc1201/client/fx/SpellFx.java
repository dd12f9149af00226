/*
 * Client-side sound, screen and shader effect for one shot, built from a ShotData and stepped once
 * per client tick by advance(), which fires one-off sounds and camera trauma at fixed tick
 * indices. Effect time is kept in elapsed with a variable tickStep of 1 or 0.25, and getAge
 * interpolates it by partialTick so the render methods collectPasses and applyScreenFx see smooth
 * time. The nova pass samples terrain around the epicenter into a 64×64 float texture, re-baked at
 * most every 20 ticks and uploaded under a name keyed by a static slot index. The static slot
 * table, curveOverride and frame counter are shared by every instance, and release() must be called
 * once per instance to hand its slot back.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import cyou.rimuru.rimulib.mc1201.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.mc1201.client.cinematic.Subject;
import cyou.rimuru.rimulib.mc1201.client.render.FxTextures;
import cyou.rimuru.rimulib.mc1201.client.render.PostPass;
import cyou.rimuru.rimulib.mc1201.client.render.ScreenFx;
import cyou.rimuru.tanya.mc1201.client.cinematic.CutsceneFactory;
import cyou.rimuru.tanya.mc1201.net.ShotData;
import cyou.rimuru.tanya.mc1201.registry.Sounds;
import cyou.rimuru.tanya.mc1201.shot.ChunkHeights;
import cyou.rimuru.tanya.mc1201.shot.SpellMath;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.opengl.GL11;

public final class SpellFx {

	public final ShotData shot;
	public final boolean isLocal;
	public final Vec3 origin;
	public final Vec3 target, direction;
	public final double distance;
	public final double scale;
	public final Vec3 epicenter;
	public final boolean isEmpowered;
	public final boolean noSlowMo;


	/**
	 * Low 16 bits of the shot seed scaled into 0..1, e.g. 0xFFFF gives 1.0 and 0 gives 0.0; it is
	 * fed to the shaders as seed * 100.
	 */
	private final float seed;
	/**
	 * Starts at origin and is replaced by the tracked caster position only in the non-first-person
	 * branch of updateAim.
	 */
	private Vec3 casterPos;
	/**
	 * Stays null until AimTracker reports an aim; a null report keeps the previous value.
	 */
	private Vec3 focusPoint;
	private int tick;
	/**
	 * Effect time in ticks, one tickStep ahead of what getAge reports at partialTick 0.
	 */
	private double elapsed;
	private double tickStep = 1.0;
	private Subject subject;

	/**
	 * Each flag latches a sound so it plays at most once per effect.
	 */
	private boolean heavyPlayed, shockPlayed, boltPlayed;
	/**
	 * Bolt front distance at the previous tick, the lower bound when checking whether the front
	 * has passed the camera.
	 */
	private double lastRange;
	private boolean cutsceneStarted;
	private boolean rumblePlayed, nearClapPlayed;


	private final DebrisZone ground;
	/**
	 * Phases of the last three claps, oldest first; -100 lets the first claps through the rate
	 * limits in playClap.
	 */
	private final float[] clapPhases = {-100f, -100f, -100f};
	/**
	 * Room for 16 puffs of four floats each: x, y, z offsets from the camera, then the time
	 * since landing.
	 */
	private final float[] puffBuffer = new float[64];


	public static final int MAX_LAYERS = 4;
	public static final float PHASE_STEP = 0.065f;
	private static final float STRIKE_END = 0.6f;
	/**
	 * Evaluated once at class load; the local caster's display age is shifted back by this much
	 * after the strike point.
	 */
	private static final float NOVA_OFFSET =
			(float) (2.0 + (0.26f - SpellMath.scaledSeconds(2.0)) * 5.0);

	private static final String SMOKE_NOISE_TEX = "tanya_demo:fx/smoke_noise.png";

	private static final float DUST_RATE = 0.012f;
	private static final double SHOCK_VOLUME = 1.5;
	private static final double SHAKE_SCALE = 3.0;

	private static final int GRID_SIZE = 64;
	/**
	 * Static and shared by all instances; a slot index names the ground texture, so two live
	 * effects with different slots never overwrite each other's height map.
	 */
	private static final boolean[] slotsInUse = new boolean[8];
	/**
	 * Taken at construction and returned by release(); when all eight slots are taken allocateSlot
	 * hands out 0.
	 */
	private final int slot = allocateSlot();
	/**
	 * Four floats per cell: mean height above the epicenter, a 1/0 coverage flag, the 3×3
	 * neighbourhood minimum, and a fourth channel left at 0.
	 */
	private final float[] heightField = new float[GRID_SIZE * GRID_SIZE * 4];
	/**
	 * Lowest of a cell's samples relative to the epicenter, or Float.MAX_VALUE when no sample was
	 * usable, so uncovered cells never win a minimum.
	 */
	private final float[] minHeight = new float[GRID_SIZE * GRID_SIZE];
	/**
	 * Grid half-width, lowest ground in the strike ring, highest ground in that ring, and highest
	 * ground within the blast reach; sent as the Land uniform.
	 */
	private final float[] groundStats = new float[4];
	/**
	 * Any negative value forces a bake on the first nova pass.
	 */
	private int lastLandTick = -1000;
	private int groundTexture;
	private boolean groundDirty;

	private static final float MAX_PUFF_AGE = 3.0f;
	private static final double HEIGHT_BAND = 24.0;

	private static final float CLAP_MIN_STEP = 0.08f;
	private static final float CLAP_MIN_DELTA = 0.5f;

	/**
	 * Static, so every effect building a nova pass in the same frame bumps one shared counter.
	 */
	private static FrameContext lastContext;
	private static int contextFrames;


	/**
	 * The caster counts as local when the client player's id equals shot.casterId(); only then is
	 * the origin snapped to the tracked aim.
	 */
	SpellFx(ShotData shot) {
		this.shot = shot;
		Minecraft mc = Minecraft.m_91087_();
		this.isLocal = mc.f_91074_ != null && mc.f_91074_.m_19879_() == shot.casterId();
		this.target = shot.target();
		this.scale = SpellMath.powerScaled(shot.power(), shot.charge());
		this.isEmpowered = shot.hasFlag(2);
		this.noSlowMo = shot.hasFlag(8);
		Vec3 rawOrigin = shot.origin();
		this.origin = isLocal ? AimTracker.snapToTracked(rawOrigin) : rawOrigin;
		Vec3 delta = target.m_82546_(origin);
		// Clamped so the division on the next line cannot blow up when origin and target coincide.
		this.distance = Math.max(0.01, delta.m_82553_());
		this.direction = delta.m_82490_(1.0 / distance);
		double inner = SpellMath.innerRadius(scale);
		// The blast is anchored on the ground when the shot has a blast radius or the target sits
		// less than the inner radius above ground, e.g. target y 70, ground 64, inner 10: 6 < 10
		// so the epicenter drops to y 64; otherwise it sits 0.3 × inner below the target.
		boolean fromGround = (shot.blastRadius() > 0)
				|| (target.f_82480_ - shot.groundY() < inner);
		this.epicenter = fromGround
				? new Vec3(target.f_82479_, shot.groundY(), target.f_82481_)
				: target.m_82492_(0.0, inner * 0.3, 0.0);
		this.seed = (float) ((shot.seed() & 0xFFFFL) / 65535.0);
		this.casterPos = origin;
		this.ground = DebrisZone.create(shot);
		// Asks for the noise texture early so it is more likely loaded by the time buildNovaPass
		// binds it.
		FxTextures.request(SMOKE_NOISE_TEX);
	}

	public DebrisZone getGround() {
		return ground;
	}

	/**
	 * Phase units: 0 at age 18 ticks and 1 at age 38.
	 */
	public float getPhase(float partialTick) {
		return getPhaseAt(getAge(partialTick));
	}


	private boolean isFirstPersonView(FrameContext frame) {
		// True for every remote caster; for the local caster it follows the same camera query
		// buildStrikePass stores as firstPerson.
		return !isLocal || frame.minecraft().f_91063_.m_109153_().m_90594_();
	}

	private void updateAim(FrameContext frame) {
		// Aim tracking stops once the curve reaches 0.26, the strike point, so the bolt stays
		// fixed from then on.
		if (getCurve(frame.partialTick()) >= 0.26f)
			return;
		if (isFirstPersonView(frame)) {
			Vec3 aim = AimTracker.getPositionById(shot.casterId());
			focusPoint = aim != null ? aim : focusPoint;
			return;
		}
		ClientLevel level = frame.minecraft().f_91073_;
		if (level != null && level.m_6815_(shot.casterId()) instanceof LivingEntity caster)
			casterPos = AimTracker.getTrackedPosition(caster, frame.partialTick());
	}

	public Vec3 getFocusPoint(FrameContext frame) {
		// Returns null outside the first-person branch so callers fall back to their own anchor.
		if (!isFirstPersonView(frame))
			return null;
		updateAim(frame);
		return focusPoint;
	}

	public Vec3 resolveAim(FrameContext frame) {
		updateAim(frame);
		if (!isFirstPersonView(frame))
			return casterPos;
		// Before any aim is tracked the snapped origin is used.
		return focusPoint != null ? focusPoint : origin;
	}

	public float getDisplayAge(float partialTick) {
		float age = Math.max(0f, getAge(partialTick));
		if (!isLocal)
			return age;
		// For the local caster the age is held at 0 until the strike point, then resumes minus
		// NOVA_OFFSET and never goes negative.
		return getCurve(partialTick) < 0.26f ? 0f : Math.max(0f, age - NOVA_OFFSET);
	}

	public float getAge(float partialTick) {
		// Since advance adds tickStep after firing events, partialTick 0 gives the previous value
		// and 1 the current one, e.g. elapsed 5, step 0.25, partial 0.5 gives 4.875.
		return (float) (elapsed - tickStep + partialTick * tickStep);
	}

	public int getTick() {
		return tick;
	}

	public float getCurve(float partialTick) {
		// A non-NaN static curveOverride overrides the age-based curve for every instance at once.
		float override = curveOverride;
		return Float.isNaN(override) ? (float) SpellMath.scaledSeconds(getAge(partialTick)) : override;
	}

	public float getCurveTicks(float partialTick) {
		return getCurve(partialTick) * 20f;
	}

	/**
	 * NaN means unset; volatile because it may be written from a thread other than the one reading
	 * it.
	 */
	public static volatile float curveOverride = Float.NaN;

	public float getCurveAt(float partialTick) {
		return getCurve(partialTick);
	}

	public boolean isInStrikeWindow(float partialTick) {
		float c = getCurveAt(partialTick);
		// Only the local caster has a strike window, and it ends at the 0.26 strike point.
		return isLocal && c >= 0f && c < 0.26f;
	}

	public boolean isFinished() {
		// Tick events stop after tick 430; the owner is expected to call release() once this is
		// true.
		return tick > 430;
	}

	void release() {
		if (ground != null)
			ground.release();
		// Frees the slot for the next instance; calling this twice can free a slot another
		// instance has since taken.
		slotsInUse[slot] = false;
	}

	private static int allocateSlot() {
		for (int i = 0; i < slotsInUse.length; i++)
			if (!slotsInUse[i]) {
				slotsInUse[i] = true;
				return i;
			}
		return 0;
	}


	private double getRadius() {
		// Half-width of the sampled square, 10% past the maximum reach plus a 16-block margin.
		return SpellMath.maxReach(scale) * 1.1 + 16;
	}

	private void bakeGround(ClientLevel level) {
		double radius = getRadius();
		Vec3 cam = EffectManager.getCameraPos();
		// Samples farther than this from the camera are skipped: the option value minus one, times
		// 16 blocks.
		double viewDist = (Minecraft.m_91087_().f_91066_.m_193772_() - 1) * 16.0;
		double maxDistSq = viewDist * viewDist;
		// Cell size, e.g. radius 100 gives 200 / 64 = 3.125 blocks, and column 0 centres at
		// epicenter x − 100 + 1.5625.
		double step = (2 * radius) / GRID_SIZE;
		double nearRadius = SpellMath.innerRadius(scale) * 8.5;
		double reachRadius = SpellMath.maxReach(scale) * 1.07;
		int minY = level.m_141937_();

		// Starting these at 0 means strikeMin and globalMin are never above 0 and strikeMax and
		// outerMax never below 0.
		float strikeMin = 0, strikeMax = 0, outerMax = 0, globalMin = 0;
		for (int row = 0; row < GRID_SIZE; row++) {
			for (int col = 0; col < GRID_SIZE; col++) {
				double x = epicenter.f_82479_ - radius + (col + 0.5) * step;
				double z = epicenter.f_82481_ - radius + (row + 0.5) * step;
				double sum = 0;
				double lo = Double.MAX_VALUE;
				int samples = 0;
				// Four sub-samples per cell at ±quarter cell, chosen by bit 0 for x and bit 1 for
				// z.
				for (int s = 0; s < 4; s++) {
					int sx = Mth.m_14107_(x + ((s & 1) == 0 ? -0.25 : 0.25) * step);
					int sz = Mth.m_14107_(z + ((s & 2) == 0 ? -0.25 : 0.25) * step);
					LevelChunk chunk = level.m_7726_().m_7587_(sx >> 4, sz >> 4, ChunkStatus.f_62326_, false);
					// Samples whose chunk comes back null are skipped.
					if (chunk == null)
						continue;
					double cdx = sx + 0.5 - cam.f_82479_, cdz = sz + 0.5 - cam.f_82481_;
					if (square(cdx) + square(cdz) > maxDistSq)
						continue;
					int top = ChunkHeights.columnHeight(chunk, sx, sz, minY);
					// Integer.MIN_VALUE from ChunkHeights means no column height was found, so the
					// chunk heightmap plus one is used instead.
					double h = top == Integer.MIN_VALUE
							? chunk.m_5885_(Heightmap.Types.MOTION_BLOCKING, sx & 15, sz & 15) + 1
							: top;
					sum += h;
					lo = Math.min(lo, h);
					samples++;
				}
				int idx = (row * GRID_SIZE + col) * 4;
				float meanHeight = samples == 0 ? 0f : (float) (sum / samples - epicenter.f_82480_);
				heightField[idx] = meanHeight;
				heightField[idx + 1] = samples == 0 ? 0f : 1f;
				minHeight[row * GRID_SIZE + col] =
						samples == 0 ? Float.MAX_VALUE : (float) (lo - epicenter.f_82480_);
				if (samples != 0) {
					globalMin = Math.min(globalMin, minHeight[row * GRID_SIZE + col]);
					double d = Math.hypot(x - epicenter.f_82479_, z - epicenter.f_82481_);
					// The strike ring runs from 10% past the blast radius out to 8.5 inner radii
					// plus one cell.
					if (d < nearRadius + step && d > shot.blastRadius() * 1.1) {
						strikeMin = Math.min(strikeMin, minHeight[row * GRID_SIZE + col]);
						strikeMax = Math.max(strikeMax, meanHeight);
					}
					if (d < reachRadius + step)
						outerMax = Math.max(outerMax, meanHeight);
				}
			}
		}
		// Second pass, which needs every cell's minHeight from the first pass before neighbourhood
		// minima can be taken.
		for (int row = 0; row < GRID_SIZE; row++)
			for (int col = 0; col < GRID_SIZE; col++) {
				int idx = (row * GRID_SIZE + col) * 4;
				float neighbourMin = globalMin;
				if (heightField[idx + 1] != 0f) {
					neighbourMin = Float.MAX_VALUE;
					// Uncovered neighbours hold Float.MAX_VALUE and so never lower the minimum;
					// covered cells always include themselves.
					for (int dz2 = Math.max(row - 1, 0); dz2 <= Math.min(row + 1, GRID_SIZE - 1); dz2++)
						for (int dx2 = Math.max(col - 1, 0); dx2 <= Math.min(col + 1, GRID_SIZE - 1); dx2++)
							neighbourMin = Math.min(neighbourMin, minHeight[dz2 * GRID_SIZE + dx2]);
				} else {
					// Uncovered cells get the lowest covered height so the shader sees a floor
					// rather than 0.
					heightField[idx] = globalMin;
				}
				heightField[idx + 2] = neighbourMin;
			}
		groundStats[0] = (float) radius;
		groundStats[1] = strikeMin;
		groundStats[2] = strikeMax;
		groundStats[3] = outerMax;
		// Only marks the data; the texture is rebuilt on the next uploadGround call.
		groundDirty = true;
	}

	private int uploadGround() {
		// Rebuilds the texture when new heights are waiting or none exists yet; these GL calls
		// need the render thread's context.
		if (groundDirty || groundTexture == 0) {
			groundTexture = FxTextures.data("tanya_demo:land_" + slot, GRID_SIZE, GRID_SIZE, heightField);
			int prev = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
			GL11.glBindTexture(GL11.GL_TEXTURE_2D, groundTexture);
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
			// Restores the caller's 2D binding so the filter change leaves other rendering
			// untouched.
			GL11.glBindTexture(GL11.GL_TEXTURE_2D, prev);
			groundDirty = false;
		}
		return groundTexture;
	}


	private float getFlashAt(float vt) {
		// Zero at age 12, when the bolt reaches the target, and negative before that.
		return (float) (SpellMath.scaledSeconds(vt) - SpellMath.scaledSeconds(12.0));
	}

	private float getPhaseAt(float vt) {
		// Seconds since the age-18 impact, e.g. age 58 gives 2.
		return (vt - SpellMath.WINDUP_TICKS) / 20f;
	}

	public double getRange(float vt) {
		// The bolt first grows to a short muzzle length over 2 ticks, then sweeps linearly to the
		// target by age 12; e.g. distance 100: muzzle 8, age 1 gives 4, age 7 gives 8 + 92 × 0.5 =
		// 54, age 12 gives 100.
		double muzzle = Math.min(8.0, distance * 0.2);
		if (vt <= 2f)
			return muzzle * Mth.m_14008_(vt / 2f, 0.0, 1.0);
		double t = Mth.m_14008_((vt - 2f) / 10.0, 0.0, 1.0);
		return muzzle + (distance - muzzle) * t;
	}

	public Vec3 getFrontAt(float vt) {
		return origin.m_82549_(direction.m_82490_(getRange(vt)));
	}

	Vec3 directionTo(Vec3 from) {
		Vec3 delta = target.m_82546_(from);
		// Unit vector from the given point toward the target; within 1e-4 blocks of it the shot
		// direction is used instead.
		return delta.m_82556_() < 1e-8 ? direction : delta.m_82541_();
	}


	final void advance(Minecraft mc, ClientLevel level) {
		// Fires every whole tick up to the current elapsed; the small epsilon keeps float rounding
		// from skipping a tick.
		int frameEnd = (int) Math.floor(elapsed + 1e-6);
		while (tick <= frameEnd && !isFinished()) {
			fireTickEvents(mc, level, tick);
			tick++;
		}
		// With a 0.25 step, tick events fire once per four advance calls, so the effect plays at
		// quarter speed.
		tickStep = getTickStep();
		elapsed += tickStep;
	}

	private double getTickStep() {
		// The quarter step applies only when the shot lacks flag 8 and SpellMath.isMidCharge holds
		// for the current elapsed.
		return !noSlowMo && SpellMath.isMidCharge(elapsed)
				? 0.25
				: 1.0;
	}

	private void fireTickEvents(Minecraft mc, ClientLevel level, int tick) {
		Vec3 camPos = EffectManager.getCameraPos();
		// Tick 0: the local caster hears two sounds with no attenuation, others one positional
		// sound; the effect is also registered under the caster id.
		if (tick == 0) {
			if (isLocal) {
				playGlobalSound(Sounds.CHARGE, 1f);
				playGlobalSound(Sounds.CHARGE_LOCAL, 0.9f);
			} else {
				playAt(level, Sounds.CHARGE, origin, 3f);
			}
			ActiveFx.register(shot.casterId(), this);
		}
		// Remote viewers only: the camera is projected onto the bolt path and clamped between last
		// tick's range and this tick's, so the crack plays once, where the front crosses the
		// camera, and only within 32 blocks; e.g. projection 40, range 30 then 54, gives a crack
		// 40 blocks along.
		if (tick >= 1 && tick <= 12 && !boltPlayed && !isLocal) {
			double range = getRange(tick);
			double proj = Mth.m_14008_(camPos.m_82546_(origin).m_82526_(direction), lastRange, range);
			if (range > lastRange && camPos.m_82554_(origin.m_82549_(direction.m_82490_(proj))) < 32 && proj < range) {
				playAt(level, Sounds.BOLT_CRACK, origin.m_82549_(direction.m_82490_(proj)), 1.5f);
				boltPlayed = true;
			}
			lastRange = range;
		}
		if (tick == 12) {
			playAt(level, Sounds.IMPACT, target, 6f);
			EffectManager.addTrauma(target, 0.35f, 200 * Math.max(1, scale));
		}
		if (tick == SpellMath.WINDUP_TICKS) {
			EffectManager.addTrauma(target, 1.0f, 1600 * Math.max(1, scale));
		}
		if (tick >= SpellMath.WINDUP_TICKS && !heavyPlayed) {
			// The boom is delayed by camera distance divided by 17.15, capped at 60 ticks, e.g.
			// 343 blocks away gives 20 ticks; no delay while a cutscene runs or has started.
			double lead = isCutsceneActive() || cutsceneStarted ? 0 : Math.min(60, camPos.m_82554_(target) / 17.15);
			if (tick >= SpellMath.WINDUP_TICKS + lead) {
				heavyPlayed = true;
				playAt(level, Sounds.BOOM, target, 64f);
			}
		}
		if (!shockPlayed && tick > SpellMath.WINDUP_TICKS) {
			float phase = getPhaseAt(tick);
			double offset = ShockWaveFx.waveOffset(this, camPos, phase);
			// A negative offset means the shock wave has not reached the camera yet.
			if (offset >= 0) {
				shockPlayed = true;
				playAt(level, Sounds.SHOCK, camPos, 2f);
				EffectManager.addTrauma(camPos, 0.8f, 50);
			}
		}
		if (tick == 78 && shot.hasFlag(64)) {
			playAt(level, Sounds.STRIKE, epicenter, 8f);
		}
		if (tick > SpellMath.WINDUP_TICKS && shot.hasFlag(64)) {
			playRubbleSounds(level, camPos, tick);
		}
		if (tick == 28 && isLocal) {
			playGlobalSound(Sounds.CUE_LOCAL, 0.8f);
		}
	}

	private void playRubbleSounds(ClientLevel level, Vec3 cam, int tick) {
		float phase = getPhaseAt(tick);
		if (!rumblePlayed) {
			double lead = isCutsceneActive() || cutsceneStarted ? 0 : Math.min(60, cam.m_82554_(target) / 17.15);
			// Same distance delay as the boom, divided by 20 to convert ticks into phase units.
			if (phase >= SpellMath.settleTime(scale, shot.blastRadius(), 0) + lead / 20.0) {
				rumblePlayed = true;
				playAt(level, Sounds.RUMBLE, epicenter, 48f);
			}
		}
		double near = Math.hypot(cam.f_82479_ - epicenter.f_82479_, cam.f_82481_ - epicenter.f_82481_);
		boolean nearGroundLevel = Math.abs(cam.f_82480_ - epicenter.f_82480_) < HEIGHT_BAND;
		// One clap right by the camera when it is within 24 blocks vertically of the epicenter,
		// between the blast radius and the maximum distance, and damage range 1.5 phase ahead
		// already covers it; the position is jittered ±2 blocks sideways and 1 block down.
		if (!nearClapPlayed && nearGroundLevel
				&& near > shot.blastRadius()
				&& near < SpellMath.maxDistance(scale, shot.blastRadius())
				&& SpellMath.settledRange(scale, phase + 1.5) >= near) {
			nearClapPlayed = true;
			playClap(level, cam.m_82520_(level.f_46441_.m_188501_() * 4.0 - 2.0, -1.0,
							level.f_46441_.m_188501_() * 4.0 - 2.0), phase);
		}
		if (ground == null)
			return;
		int count = ground.collect(cam, phase, puffBuffer);
		for (int i = 0; i < count; i++) {
			float sinceLanding = puffBuffer[i * 4 + 3];
			double dx = puffBuffer[i * 4], dy = puffBuffer[i * 4 + 1], dz = puffBuffer[i * 4 + 2];
			// Only puffs that landed within the last 0.05 and within 24 blocks of the camera
			// trigger a clap.
			if (sinceLanding >= 0f && sinceLanding < 0.05f && dx * dx + dy * dy + dz * dz < 24 * 24) {
				playClap(level, cam.m_82520_(dx, dy, dz), phase);
			}
		}
	}

	private void playClap(ClientLevel level, Vec3 at, float phase) {
		// Rate limit: at least 0.08 phase since the last clap and 0.5 since the third-last, so at
		// most three claps in any 0.5 phase.
		if (phase - clapPhases[2] < CLAP_MIN_STEP || phase - clapPhases[0] < CLAP_MIN_DELTA)
			return;
		clapPhases[0] = clapPhases[1];
		clapPhases[1] = clapPhases[2];
		clapPhases[2] = phase;
		level.m_7785_(at.f_82479_, at.f_82480_, at.f_82481_, Sounds.CLAP,
				SoundSource.PLAYERS, 1.5f, 0.85f + 0.3f * level.f_46441_.m_188501_(), false);
	}

	private void playGlobalSound(SoundEvent sound, float vol) {
		// Attenuation is NONE, so the volume does not depend on where the listener stands.
		Minecraft.m_91087_().m_91106_().m_120367_(new SimpleSoundInstance(
				sound.m_11660_(), SoundSource.PLAYERS, vol, 1f, SoundInstance.m_235150_(), false, 0,
				SoundInstance.Attenuation.NONE, 0, 0, 0, true));
	}

	private static void playAt(ClientLevel level, SoundEvent sound, Vec3 at, float vol) {
		level.m_7785_(at.f_82479_, at.f_82480_, at.f_82481_, sound, SoundSource.PLAYERS, vol, 1f, false);
	}


	void startCutscene() {
		if (CutsceneDirector.films(isLocal, false)) {
			// Set before play, so the boom and rumble lose their distance delay from this moment
			// on.
			cutsceneStarted = true;
			CutsceneDirector.play(CutsceneFactory.create(getSubject(), this));
		}
	}

	public boolean isCutsceneActive() {
		return CutsceneDirector.weight(getSubject()) > 0.5f;
	}

	public Subject getSubject() {
		// Built once and cached; forward is the horizontal part of the shot direction, or +Z when
		// the shot is nearly vertical.
		if (subject == null) {
			Vec3 flat = new Vec3(direction.f_82479_, 0, direction.f_82481_);
			Vec3 forward = flat.m_82556_() < 1e-6 ? new Vec3(0, 0, 1) : flat.m_82541_();
			subject = new Subject() {
				@Override
				public Vec3 feet(float partialTick) {
					ClientLevel lvl = Minecraft.m_91087_().f_91073_;
					Entity e = lvl == null ? null : lvl.m_6815_(shot.casterId());
					// Falls back to 1.5 blocks below the origin when the caster entity is not
					// loaded.
					return e != null ? e.m_20318_(partialTick) : origin.m_82492_(0.0, 1.5, 0.0);
				}
				public Vec3 target() { return target; }
				@Override
				public Vec3 forward() { return forward; }
			};
		}
		return subject;
	}

	public Vec3 getTarget() {
		return target;
	}

	public double getMaxDistance() {
		// At least 1200 blocks, plus the bolt length.
		return Math.max(1200, SpellMath.maxReach(scale) * 3.0) + distance;
	}


	void collectPasses(FrameContext frame, List<PostPass> out) {
		float vt = getAge(frame.partialTick());
		float phase = (float) SpellMath.scaledSeconds(vt);
		// The bolt pass runs until age 13; after age 12 it fades by e^(−0.6) per tick.
		if (vt < 13) {
			double advance = getRange(vt) / distance;
			float fade = vt < 12 ? 1 : (float) Math.exp(-(vt - 12) * 0.6);
			Vec3 aim = resolveAim(frame);
			Vec3 originRel = frame.toRelative(aim), targetRel = frame.toRelative(target);
			Vec3 dir = directionTo(aim);
			float flash = Math.max(0, getFlashAt(vt));
			// Every value the pass needs is captured here, at build time, so applying it later
			// does not reread effect state.
			out.add(new PostPass("tanya_bolt", u -> {
				u.v3("Origin", originRel);
				u.v3("Target", targetRel);
				u.v3("Facing", dir);
				u.f4("P0", (float) advance, 0, phase, seed * 100);
				u.f4("P1", shot.power(), isEmpowered ? 1 : 0, flash, fade);
			}));
		}
		if (vt >= 12) {
			out.add(buildNovaPass(frame, vt));
		}
		float curve = getCurveAt(frame.partialTick());
		if (isLocal && curve >= 0f && curve < STRIKE_END) {
			out.add(buildStrikePass(frame, curve));
		}
	}

	private PostPass buildStrikePass(FrameContext frame, float curve) {
		Minecraft mc = frame.minecraft();
		float partialTick = frame.partialTick();
		// Layers grow by one per 0.065 of curve, e.g. 0.2 gives 3, and jump to MAX_LAYERS after
		// the strike point.
		int layers = curve < 0.26f ? (int) (curve / PHASE_STEP) : MAX_LAYERS;
		// 0 at the strike point rising to 1 at STRIKE_END.
		float fade = Mth.m_14036_((curve - 0.26f) / (STRIKE_END - 0.26f), 0f, 1f);
		boolean thirdPerson = mc.f_91063_.m_109153_().m_90594_();
		ClientLevel lvl = mc.f_91073_;
		Entity caster = lvl == null ? null : lvl.m_6815_(shot.casterId());
		Vec3 aim = resolveAim(frame);
		Vec3 dir = directionTo(aim);
		Vec3 camAnchor = caster != null ? caster.m_20318_(partialTick) : aim.m_82492_(0.0, 1.5, 0.0);
		Vec3 casterPos = caster instanceof LivingEntity lc ? AimTracker.getTrackedPosition(lc, partialTick) : aim;

		Vec3 originRel = frame.toRelative(aim);
		Vec3 camAnchorRel = frame.toRelative(camAnchor);
		Vec3 casterRel = frame.toRelative(casterPos);

		// E.g. power 1, empowered, third person: (1.1 + 0.9) × 1.15 × 1 = 2.3.
		float shockR = (float) ((1.1 + 0.9 * shot.power())
				* (isEmpowered ? 1.15 : 1.0)
				* (thirdPerson ? 1.0 : 0.7));
		float shockV = thirdPerson ? 0.5f : 1.4f;

		float tSpin = curve * 2.0f + seed * 6f;

		return new PostPass("tanya_strike", u -> {
			u.v3("Origin", originRel);
			u.v3("Facing", dir);
			u.v3("Caster", camAnchorRel);
			u.f4("P0", layers, curve, seed * 100f, fade);
			u.f4("P1", shot.power(), isEmpowered ? 1f : 0f, thirdPerson ? 1f : 0f, 0f);
			u.f4("P2", (float) casterRel.f_82479_, (float) casterRel.f_82480_, (float) casterRel.f_82481_, tSpin);
			u.f4("P3", shockR, shockV, 0f, 0f);
		});
	}

	private PostPass buildNovaPass(FrameContext frame, float vt) {
		float flash = getFlashAt(vt);
		double phase = Math.max(0.0, getPhaseAt(vt));
		boolean afterHit = vt >= SpellMath.WINDUP_TICKS;

		double inner = SpellMath.innerRadius(this.scale);
		boolean dissipated = shot.hasFlag(32);
		// Ground-based when not dissipated (flag 32) and the epicenter is no more than one inner
		// radius below the target.
		boolean grounded = !dissipated && epicenter.f_82480_ >= target.f_82480_ - inner;
		boolean shell = shot.hasFlag(64);
		BallisticModel m = new BallisticModel(this.scale, dissipated, grounded, shot.seed(), phase);
		double frontRange = afterHit ? SpellMath.flightDistance(this.scale, phase) : 0;

		// Before impact only: ramps from 0 at flash 0.1 to 1 at flash 0.3.
		float presence = afterHit ? 0f : Mth.m_14036_((flash - 0.1f) / 0.2f, 0f, 1f);
		// Holds 1.6 for the first 0.15 phase after impact, then decays from 1.2 with rate 6.
		float flare = !afterHit ? 0f : (float) (phase < 0.15 ? 1.6 : 1.2 * Math.exp(-(phase - 0.15) * 6.0));
		float gust = (float) (0.35 * smoothstep((phase - 1) / 4.0) * (1 - smoothstep((phase - 15) / 5.0)));
		// Stronger the less of its maximum reach the blast has covered, fading out between phase 6
		// and 9.
		float shear0 = afterHit && phase < 9
				? (float) ((1.2 * (1 - frontRange / SpellMath.maxReach(this.scale)) + 0.15) * (1 - smoothstep((phase - 6) / 3.0)))
				: 0f;
		float swirl = shell && afterHit ? window((float) phase, 0.5f, 2f, 12f, 20f) : 0f;
		float empoweredGlow = isEmpowered && afterHit ? window((float) phase, 0f, 0.05f, 0.35f, 0.75f) : 0f;
		float haloOuter = afterHit ? window((float) phase, 3f, 5f, 13f, 18f) : 0f;
		float haloInner = afterHit && !dissipated ? window((float) phase, 1.5f, 3f, 13f, 18f) : 0f;
		float cloudRise = dissipated ? 0f : (float) smoothstep((phase - 0.8) / 6.0);
		float seedAngle = (float) ((shot.seed() & 0xFFFFL) / 65535.0 * Math.PI * 2.0);
		float[] sun = sunDirection(frame);
		float dustRate = afterHit && grounded ? DUST_RATE * window((float) phase, 0.2f, 1.2f, 10f, 20f) : 0f;
		float dustHeight = (float) (inner * (0.12 + 0.3 * (1.0 - Math.exp(-phase / 5.0))));
		float sunDust = afterHit ? Mth.m_14036_((sun[3] - 0.1f) / 0.4f, 0f, 1f) : 0f;
		double blastBase = Math.max(shot.blastRadius(), 1.0f);
		// 1 within 1.5 blast radii of the epicenter, falling smoothly to 0 at 3 blast radii.
		double proximity = 1.0 - smoothstep((frame.cameraPos().m_82554_(epicenter) - 1.5 * blastBase) / (1.5 * blastBase));
		float nearDust = shell && afterHit ? window((float) phase, 0.8f, 2.5f, 12f, 20f) * (float) proximity : 0f;
		float[] puffs = new float[64];
		int puffCount = afterHit ? collectPuffs(frame, (float) phase, puffs) : 0;

		// Re-bake the ground height map at most once a second while the blast is still spreading.
		ClientLevel level = frame.minecraft().f_91073_;
		// The first bake happens whatever the tick because lastLandTick starts negative; later
		// bakes need 20 ticks since the last one and stop after tick 218.
		if (level != null && (lastLandTick < 0 || tick - lastLandTick >= 20 && tick <= 218)) {
			bakeGround(level);
			lastLandTick = tick;
		}
		int groundTex = uploadGround();
		// Copied so a later bake cannot change values this pass has already captured.
		float[] land = groundStats.clone();
		float fogEnd = frame.minecraft().f_91066_.m_193772_() * 16.0f;

		// Counts how many passes were built for the same frame.
		if (frame != lastContext) {
			lastContext = frame;
			contextFrames = 0;
		}
		contextFrames++;

		Vec3 targetRel = frame.toRelative(target);
		Vec3 epicenterRel = frame.toRelative(epicenter);

		return new PostPass("tanya_nova", uniforms -> {
			// Read when the uniforms are applied, so it sees the final shared count: 1 pass gives
			// 1, 2 give 0.5, 3 or more give 0.
			float settle = Mth.m_14036_(1.5f - 0.5f * contextFrames, 0f, 1f);
			uniforms.v3("Target", targetRel);
			uniforms.v3("Origin", epicenterRel);
			uniforms.f4("P0", (float) scale, flash, seed * 100f, isEmpowered ? 1f : 0f);
			uniforms.f4("P1", (float) inner, (float) SpellMath.outerRange(scale),
					(float) SpellMath.maxReach(scale), shot.blastRadius());
			uniforms.f4("P2", seedAngle, flare, presence, gust);
			uniforms.f4("P3", empoweredGlow, (float) frontRange, shear0, swirl);
			uniforms.f4("Cloud0", (float) epicenterRel.f_82479_,
					(float) epicenterRel.f_82480_, (float) epicenterRel.f_82481_, (float) m.speedFactor);
			uniforms.f4("Cloud1", (float) m.drag,
					(float) m.effectiveDrag, (float) m.lateralDamping, (float) m.stability);
			uniforms.f4("Cloud2", (float) m.gustDecay,
					(float) m.energyTerm, (float) m.terminalSpeed, (float) m.dragDistance);
			uniforms.f4("Cloud3", (float) phase,
					(float) m.transonicBlend, cloudRise, (float) m.logSpeedRatio);
			uniforms.f4("Cloud4", (float) m.sideDrift,
					(float) m.impactFactor, (float) m.gravityOffset, (float) m.lowSpeedBlend);
			uniforms.f4("Flow0", (float) m.jitterX, (float) m.jitterY, (float) m.triangleNoise, (float) m.dragCoefficient);
			uniforms.f4("Flow1", (float) m.noiseX, (float) m.noiseY, (float) m.finalSpread,
					(float) m.tailBlend);
			uniforms.f4("Sun", sun[0], sun[1], sun[2], sun[3]);
			uniforms.f4("Wind", (float) m.offsetX, (float) m.offsetZ, settle, puffCount);
			uniforms.f4("Dust", dustRate, dustHeight, sunDust, nearDust);
			uniforms.vec4s("Puffs", puffs);
			uniforms.texture("SmokeNoise", SMOKE_NOISE_TEX);
			uniforms.glTexture("GroundMap", groundTex);
			uniforms.f4("Land", land[0], land[1], land[2], land[3]);
			uniforms.f1("FogEnd", fogEnd);
			uniforms.f4("WilsonA", (float) targetRel.f_82479_, (float) targetRel.f_82480_, (float) targetRel.f_82481_,
					(float) (frontRange * 1.05));
			uniforms.f4("WilsonB", afterHit ? window((float) phase, 0.03f, 0.08f, 0.2f, 0.5f) : 0f,
					(float) (6.0 * Math.max(scale, 0.3)), dissipated ? 1f : 0f, 0f);
			uniforms.f4("Halo", haloOuter, (float) (m.effectiveDrag * 1.12), (float) (phase * 0.3), haloInner);
		});
	}

	// Keeps only the puffs close enough to be drawn, packed to the front of the buffer.
	private int collectPuffs(FrameContext frame, float phase, float[] out) {
		if (ground == null)
			return 0;
		int count = ground.collect(frame.cameraPos(), phase, out);
		int kept = 0;
		// Compacts in place, which works because kept never exceeds i.
		for (int i = 0; i < count; i++) {
			if (out[i * 4 + 3] < MAX_PUFF_AGE) {
				System.arraycopy(out, i * 4, out, kept * 4, 4);
				kept++;
			}
		}
		return kept;
	}

	// Sun direction and brightness for the smoke lighting; a fixed overhead light without a sky.
	private static float[] sunDirection(FrameContext frame) {
		ClientLevel level = frame.minecraft().f_91073_;
		if (level != null && level.m_6042_().f_223549_()) {
			double day = level.m_46468_() / 24000.0 - 0.25;
			double frac = day - Math.floor(day);
			// Day fraction measured from a quarter-day offset, blended two parts linear to one
			// part cosine, then turned into an angle in the X–Y plane.
			double angle = (frac * 2.0 + (0.5 - Math.cos(frac * Math.PI) / 2.0)) / 3.0 * Math.PI * 2.0;
			float sx = (float) -Math.sin(angle);
			float sy = (float) Math.cos(angle);
			// Two level queries at this partial tick, weighted 0.5 and 0.2, darken the light.
			float weather = 1.0f - 0.5f * level.m_46722_(frame.partialTick()) - 0.2f * level.m_46661_(frame.partialTick());
			float brightness = (0.12f + 0.88f * (float) smoothstep((sy + 0.05) / 0.3)) * weather;
			// When the light would come from below −0.05 the vector is flipped so it always points
			// down into the scene.
			return sy > -0.05f ? new float[]{sx, sy, 0f, brightness} : new float[]{-sx, -sy, 0f, brightness};
		}
		return new float[]{0f, 1f, 0f, 0.35f};
	}

	void applyScreenFx(FrameContext frame, ScreenFx fx) {
		float vt = getAge(frame.partialTick());
		// 1 at the target, falling with distance and clamped to at least 0.15, e.g. reach 100
		// gives a 650-block scale and 325 blocks away gives 0.5.
		float falloff = (float) Mth.m_14008_(1.0
				- frame.cameraPos().m_82554_(target) / (SpellMath.maxReach(scale) * 2.5 + 400.0), 0.15, 1.0);
		// Tint spans ages 1.5 to 12, while the bolt flies.
		float tint = window(vt, 1.5f, 2.3f, 11.6f, 12.0f) * getOverlayWeight(frame.partialTick());
		if (tint > 0f && (isLocal || isCutsceneActive())) {
			fx.desaturate = Math.max(fx.desaturate, 0.45f * tint);
			fx.zoomBlur = Math.max(fx.zoomBlur, 0.22f * tint);
			fx.addVignette(932406, 0.45f * tint);
			fx.grain = Math.max(fx.grain, 0.2f * tint);
		}
		float curve = getCurveAt(frame.partialTick());
		if (isLocal && curve >= 0f && curve < 1f) {
			fx.shake = Math.max(fx.shake, window(curve, 0f, 0.02f, 0.15f, 0.5f) * 0.7f);
			// Curve elapsed since the 0.26 strike point; the strike flash and blur apply only
			// after it.
			float sinceStrike = curve - 0.26f;
			if (sinceStrike >= 0f) {
				fx.addFlash(16770976, 0.85f * (float) Math.exp(-sinceStrike * 9.0f));
				fx.aberration = Math.max(fx.aberration, 0.8f * (float) Math.exp(-sinceStrike * 7.0f));
				fx.zoomBlur = Math.max(fx.zoomBlur, 0.5f * window(sinceStrike, 0f, 0.02f, 0.08f, 0.3f));
			}
		}
		float flash = getFlashAt(vt);
		// A short burst in the first 0.25 of flash after the bolt lands.
		if (flash >= 0f && flash < 0.25f) {
			fx.aberration = Math.max(fx.aberration, (float) Math.exp(-flash * 18.0f) * 1.2f * falloff);
			fx.addFlash(16042333, (float) Math.exp(-flash * 30.0f) * 0.35f * falloff);
		}
		if (vt >= SpellMath.WINDUP_TICKS) {
			float phase = (vt - SpellMath.WINDUP_TICKS) / 20f;
			if (phase < 0.05f) {
				fx.addFlash(16777215, 1.1f * falloff);
			} else if (phase < 0.6f) {
				fx.addFlash(16770976, (float) Math.exp(-(phase - 0.05f) * 14.0f) * 0.55f * falloff);
			}
			// Impact 9 starts at phase 0.22 and impact 3 follows 0.05 later, e.g. phase 0.25 gives
			// 9, 0.28 gives 3, 0.32 or more gives none.
			addImpacts(fx, phase - 0.22f, target, falloff, 0.05f, 9, 3);
			fx.shake = Math.max(fx.shake, window(phase, 0f, 0.04f, 0.6f, 2.8f) * falloff);
			fx.aberration = Math.max(fx.aberration, window(phase, 0f, 0.04f, 0.3f, 1.8f) * falloff);
			if (phase > 1f && phase < 20f) {
				fx.addVignette(404006, 0.3f * window(phase, 1f, 3f, 12f, 20f));
			}
		}
	}

	// How much of the screen tint the local caster sees; the cutscene and the strike window hide it.
	private float getOverlayWeight(float partialTick) {
		if (!isLocal)
			return 1f;
		// Returns 0 throughout the strike window, whatever the cutscene weight.
		return 1f - Math.max(cutsceneStarted ? CutsceneDirector.weight(getSubject()) : 0f,
				isInStrikeWindow(partialTick) ? 1f : 0f);
	}

	/**
	 * Trapezoid: 0 before a, rising to 1 at b, flat to c, back to 0 at d; the 1e-3 floor keeps
	 * equal edges from dividing by zero.
	 */
	static float window(float t, float a, float b, float c, float d) {
		return (float) (Mth.m_14008_((t - a) / Math.max(b - a, 1e-3), 0.0, 1.0)
				* (1.0 - Mth.m_14008_((t - c) / Math.max(d - c, 1e-3), 0.0, 1.0)));
	}

	static double smoothstep(double t) {
		// Clamped first, so inputs outside 0..1 give exactly 0 or 1.
		t = Mth.m_14008_(t, 0.0, 1.0);
		return t * t * (3.0 - 2.0 * t);
	}

	private static double square(double v) {
		return v * v;
	}

	static void addImpacts(ScreenFx fx, float phase, Vec3 worldPos,
											  float strength, float duration, int... patterns) {
		if (phase < 0 || strength <= 0) return;
		// Each pattern lasts one duration; a negative phase, a zero strength, an index past the
		// end or a negative entry adds nothing.
		int idx = (int) (phase / duration);
		if (idx >= patterns.length || patterns[idx] < 0) return;
		float[] sp = EffectManager.projectToScreenClamped(worldPos);
		fx.addImpact(strength, patterns[idx], sp[0], sp[1]);
	}
}
