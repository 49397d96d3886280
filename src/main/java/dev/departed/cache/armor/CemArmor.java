package dev.departed.cache.armor;

import dev.departed.cache.DepartedCache;
import dev.departed.cache.mixin.EntityRenderDispatcherAccessor;
import dev.departed.cache.mixin.ModelPartAccessor;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10017;
import net.minecraft.class_10055;
import net.minecraft.class_1011;
import net.minecraft.class_10186;
import net.minecraft.class_10192;
import net.minecraft.class_10201;
import net.minecraft.class_1043;
import net.minecraft.class_1060;
import net.minecraft.class_11785;
import net.minecraft.class_12249;
import net.minecraft.class_1304;
import net.minecraft.class_1306;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3879;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_630;
import net.minecraft.class_9282;
import net.minecraft.class_9334;
import net.minecraft.class_9848;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws armor textures that carry CEM box data as real 3D models, together with the race parts
 * encoded in the armor color.
 */
public final class CemArmor {

	/** Decoded CEM data per texture; empty when the texture carries none. */
	private static final Map<class_2960, Optional<CemTexture>> TEXTURES = new HashMap<>();

	/** Whether config/departed/armor3d.txt asks for 3D armor. Read lazily and reset by {@link #clear}. */
	private static Boolean enabled;

	/**
	 * Set after a render throws. From then on nothing in here is tried again this session, and the
	 * normal rendering takes over.
	 */
	private static boolean failed;

	/** Identifies one baked texture pair: the source texture, the cosmetic dye and the red tint. */
	private record BakeKey(class_2960 texture, int dye, boolean redTint) {
	}

	/** The baked cutout texture and, when the sheet has glowing texels, its emissive texture. */
	private static final Map<BakeKey, class_2960[]> BAKED = new HashMap<>();
	/**
	 * Registered on first use and kept across clear().
	 */
	private static class_2960 white;
	private static int bakeCounter;

	/** Receives each cube of a model part with the part's pose applied. */
	private interface CubeVisitor {
		void visit(class_4587 pose, class_630.class_628 cube);
	}

	private CemArmor() {
	}

	/** Whether this texture is drawn as a 3D model: the feature is on and the texture carries CEM data. */
	public static boolean handles(class_2960 texture) {
		if (enabled == null) {
			enabled = readEnabled();
		}
		// When the feature is off, no texture is loaded.
		return enabled && texture(texture) != null;
	}

	/**
	 * Reads config/departed/armor3d.txt, creating it on first launch. The first line that is not
	 * empty or a comment decides: "off" turns the feature off, anything else, a missing line or an
	 * unreadable file leaves it on.
	 */
	private static boolean readEnabled() {
		Path file = FabricLoader.getInstance().getConfigDir().resolve("departed").resolve("armor3d.txt");
		try {
			if (!Files.exists(file)) {
				Files.createDirectories(file.getParent());
				Files.writeString(file, """
						# Departed armor: "on" draws CEM armor and races as real 3D models,
						# "off" leaves them to the shaders. Press F3+T after changing it.
						on
						""", StandardCharsets.UTF_8);
				return true;
			}
			for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
				String trimmed = line.trim();
				if (trimmed.isEmpty() || trimmed.startsWith("#")) {
					continue;
				}
				// Only the first meaningful line counts, and the match ignores case.
				return !trimmed.equalsIgnoreCase("off");
			}
			return true;
		} catch (Exception e) {
			DepartedCache.LOGGER.warn("[Departed] Could not read {}", file, e);
			return true;
		}
	}

	private static CemTexture texture(class_2960 id) {
		// Misses are cached as empty too, so a texture without data is read once until clear().
		return TEXTURES.computeIfAbsent(id, CemArmor::load).orElse(null);
	}

	private static Optional<CemTexture> load(class_2960 id) {
		Optional<class_3298> resource = class_310.method_1551().method_1478().method_14486(id);
		if (resource.isEmpty()) {
			return Optional.empty();
		}

		try (InputStream in = resource.get().method_14482()) {
			class_1011 image = class_1011.method_4309(in);
			CemTexture cem = CemTexture.decode(image);
			if (cem == null) {
				// The image is kept only inside a CemTexture, and clear() closes it there.
				image.close();
			}
			return Optional.ofNullable(cem);
		} catch (Exception e) {
			DepartedCache.LOGGER.warn("[Departed] Could not read armor texture {}", id, e);
			return Optional.empty();
		}
	}

	/** Releases the baked textures and decoded images, and rereads the config on next use. */
	public static void clear() {
		enabled = null;
		class_1060 textures = class_310.method_1551().method_1531();
		for (class_2960[] ids : BAKED.values()) {
			for (class_2960 id : ids) {
				if (id != null) {
					// A null entry means the pair had no glow texture.
					textures.method_4615(id);
				}
			}
		}
		BAKED.clear();
		for (Optional<CemTexture> texture : TEXTURES.values()) {
			texture.ifPresent(t -> t.image.close());
		}
		TEXTURES.clear();
	}

	/** Submits a model's armor as 3D geometry. False means the caller draws it normally. */
	public static <S> boolean trySubmit(class_11785 collector, class_3879<? super S> model, S state,
										class_4587 poseStack, class_2960 textureId, int color, int light,
										boolean glintPass) {
		// Nothing resets this flag, not even clear().
		if (failed) {
			return false;
		}

		try {
			submit(collector, model, state, poseStack, textureId, color, light, glintPass);
			return true;
		} catch (RuntimeException e) {
			failed = true;
			DepartedCache.LOGGER.error("[Departed] 3D armor failed - falling back to the shader armor", e);
			return false;
		}
	}

	private static <S> void submit(class_11785 collector, class_3879<? super S> model, S state,
								   class_4587 pose, class_2960 texture, int tint, int light,
								   boolean glint) {
		CemTexture cem = texture(texture);
		if (cem == null) {
			return;
		}

		// The model has to be posed for this state before its parts are walked.
		model.method_2819(state);

		walk(model.method_63512(), pose, (stack, cube) -> {
			Frame frame = Frame.of(cube);
			if (frame == null) {
				return;
			}

			// Gravity only bends race parts of avatars drawn near their own world position.
			Vector3f gravity = null;
			if (!glint && state instanceof class_10055 avatar && inWorld(stack, frame, avatar)) {
				class_310 mc = class_310.method_1551();
				// Adds the partial tick to the world time. Without a world, time is 0.
				double gameTime = mc.field_1687 == null ? 0.0
						: mc.field_1687.method_75260() + mc.method_61966().method_60637(false);
				gravity = RacePhysics.gravity(avatar.field_53528, avatar.field_53325, avatar.field_53326,
						avatar.field_53327, gameTime);
			}

			submitCube(collector, stack, frame, cem, texture, tint, light, glint, gravity);
		});
	}

	/**
	 * Submits the CEM boxes for one cube: either the glint pass, or the baked fill, its emissive
	 * pass and the race parts.
	 */
	private static void submitCube(class_11785 collector, class_4587 pose, Frame frame,
								   CemTexture cem, class_2960 texture, int tint, int light,
								   boolean glint, Vector3f gravity) {
		// States are indexed by Frame.state, 1 through 8.
		List<CemTexture.Box> boxes = cem.states[frame.state];

		if (glint) {
			if (!boxes.isEmpty()) {
				// The glint pass draws the source boxes directly, with no baked texture.
				collector.method_73483(pose, class_12249.method_75989(),
						(stack, buffer) -> emitBoxes(stack, buffer, frame, boxes, cem, light));
			}
			return;
		}

		// Only the 24 color bits carry data, and alpha is ignored.
		int raw = tint & 0xFFFFFF;
		int dye = cosmeticDye(raw);
		// Only this exact value selects the red tint.
		boolean redTint = raw == 0x10000;

		// Each texture, dye and tint combination is baked once and reused until clear().
		class_2960[] baked = BAKED.computeIfAbsent(
				new BakeKey(texture, dye, redTint), key -> bake(cem, dye, redTint));

		if (!boxes.isEmpty()) {
			collector.method_73483(pose, class_12249.method_75990(baked[0]),
					(stack, buffer) -> emitBoxes(stack, buffer, frame, boxes, cem, light));
			if (baked[1] != null) {
				// Emissive texels are drawn at full light.
				collector.method_73483(pose, class_12249.method_75990(baked[1]),
						(stack, buffer) -> emitBoxes(stack, buffer, frame, boxes, cem, 0xF000F0));
			}
		}

		// Race parts are drawn on the head (slot 0) and the body (slot 1).
		int slot = frame.state == CemTexture.HELMET ? 0 : frame.state == CemTexture.BODY ? 1 : -1;
		if (slot >= 0 && RaceTraits.INSTANCE.valid()) {
			collector.method_73483(pose, class_12249.method_75990(white()),
					(stack, buffer) -> emitRace(stack, buffer, frame, raw, slot, light, gravity));
		}
	}

	/** Whether the part lies within four blocks of the entity's position, i.e. is drawn in the world. */
	private static boolean inWorld(class_4587 pose, Frame frame, class_10017 state) {
		class_243 camera = class_310.method_1551().field_1773.method_19418().method_71156();
		Vector3f origin = pose.method_23760().method_23761().transformPosition(new Vector3f(frame.origin));
		double x = origin.x + camera.field_1352 - state.field_53325;
		double y = origin.y + camera.field_1351 - state.field_53326;
		double z = origin.z + camera.field_1350 - state.field_53327;
		// 16 is four blocks squared. Camera-relative positions plus the camera position give world
		// coordinates.
		return x * x + y * y + z * z < 16.0;
	}

	/** Draws the chest armor over the first-person main arm as a 3D model. */
	public static void trySubmitFirstPersonArm(class_11785 collector, class_4587 poseStack,
											   class_630 arm, boolean left, int light) {
		if (failed) {
			return;
		}

		try {
			submitFirstPersonArm(collector, poseStack, arm, left, light);
		} catch (RuntimeException e) {
			failed = true;
			DepartedCache.LOGGER.error("[Departed] 3D armor failed - falling back to the shader armor", e);
		}
	}

	/** Stand-ins for the player's arm cubes, used to build the first-person frames. */
	private static final class_630.class_628 RIGHT_ARM = new class_630.class_628(40, 16,
			-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, 1.0F, 1.0F, 1.0F, false, 64.0F, 32.0F,
			EnumSet.allOf(class_2350.class));

	/**
	 * This mirrors RIGHT_ARM, shifted to x -1.
	 */
	private static final class_630.class_628 LEFT_ARM = new class_630.class_628(40, 16,
			-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, 1.0F, 1.0F, 1.0F, true, 64.0F, 32.0F,
			EnumSet.allOf(class_2350.class));

	private static void submitFirstPersonArm(class_11785 collector, class_4587 pose,
											 class_630 arm, boolean left, int light) {
		class_310 mc = class_310.method_1551();
		if (mc.field_1724 == null) {
			return;
		}

		// Only the main arm gets the armor.
		boolean inMainHand = left == (mc.field_1724.method_6068() == class_1306.field_6182);
		if (!inMainHand) {
			return;
		}

		class_1799 chest = mc.field_1724.method_6118(class_1304.field_6174);
		class_10192 equippable = chest.method_58694(class_9334.field_54196);
		// The item must be equipped in the chest slot and name an asset.
		if (equippable == null || equippable.comp_3174() != class_1304.field_6174 || equippable.comp_3176().isEmpty()) {
			return;
		}

		class_10201 assets = ((EntityRenderDispatcherAccessor) mc.method_1561()).departed$equipmentAssets();
		List<class_10186.class_10189> layers = assets.method_64087(equippable.comp_3176().get())
				.method_63996(class_10186.class_10190.field_54125);
		if (layers.isEmpty()) {
			return;
		}

		// 0 means undyed.
		int dyed = class_9282.method_57470(chest, 0);
		boolean glint = chest.method_7958();
		Frame frame = Frame.of(left ? LEFT_ARM : RIGHT_ARM);
		if (frame == null) {
			return;
		}

		pose.method_22903();
		// Offset to the arm's pivot on the body.
		pose.method_46416((left ? 5.0F : -5.0F) / 16.0F, 0.125F, 0.0F);
		// A zero rotation is skipped. Otherwise rotations are applied in Z, Y, X order.
		if (arm.field_3654 != 0.0F || arm.field_3675 != 0.0F || arm.field_3674 != 0.0F) {
			pose.method_22907(new Quaternionf().rotationZYX(arm.field_3674, arm.field_3675, arm.field_3654));
		}

		for (class_10186.class_10189 layer : layers) {
			int color = layerColor(layer, dyed);
			// A zero color and layers flagged by comp_3173 are not drawn here.
			if (color == 0 || layer.comp_3173()) {
				continue;
			}

			class_2960 texture = layer.method_64007(class_10186.class_10190.field_54125);
			if (!handles(texture)) {
				continue;
			}

			CemTexture cem = texture(texture);
			submitCube(collector, pose, frame, cem, texture, color, light, false, null);
			if (glint) {
				// The glint pass goes after the fill for the same layer.
				submitCube(collector, pose, frame, cem, texture, color, light, true, null);
			}

			// Only the first drawn layer gets the glint.
			glint = false;
		}

		// Pops the push made before the layer loop. No return happens between the two.
		pose.method_22909();
	}

	/** The layer's tint: white when it is not dyeable, else the item's dye or the layer's undyed color. */
	private static int layerColor(class_10186.class_10189 layer, int dyed) {
		if (layer.comp_3172().isEmpty()) {
			return 0xFFFFFFFF;
		}
		int undyed = layer.comp_3172().get().comp_3170().map(class_9848::method_61334).orElse(0);
		// An item dye overrides the undyed color, and 0 means none.
		return dyed != 0 ? dyed : undyed;
	}

	/** Walks the visible parts depth-first, applying each part's transform before visiting its cubes. */
	private static void walk(class_630 part, class_4587 pose, CubeVisitor visitor) {
		// A hidden part hides its children as well.
		if (!part.field_3665) {
			return;
		}

		ModelPartAccessor access = (ModelPartAccessor) (Object) part;
		List<class_630.class_628> cubes = access.departed$cubes();
		Map<String, class_630> children = access.departed$children();
		// Empty parts skip the push and pop.
		if (cubes.isEmpty() && children.isEmpty()) {
			return;
		}

		pose.method_22903();
		part.method_22703(pose);
		// This flag hides only the part's own cubes. Children are still walked.
		if (!part.field_38456) {
			for (class_630.class_628 cube : cubes) {
				visitor.visit(pose, cube);
			}
		}
		for (class_630 child : children.values()) {
			walk(child, pose, visitor);
		}
		pose.method_22909();
	}

	/**
	 * A tangent frame on one armor cube, with the CEM state it stands for.
	 *
	 * <p>The state is chosen by where face 3's first UV lies on the 64x32 armor sheet; the frame's
	 * axes come from that face's first three vertices.
	 */
	private record Frame(int state, Vector3f origin, Vector3f t, Vector3f b, Vector3f n,
						 float modelSize, boolean reverse) {

		static Frame of(class_630.class_628 cube) {
			// Only cubes with all six faces can give a frame.
			if (cube.field_3649.length != 6) {
				return null;
			}

			class_630.class_618[] vertices = cube.field_3649[3].comp_3184();
			// Scales the face's first UV to texel coordinates on the 64x32 sheet. For example, u
			// 0.3125 becomes texel 20. The bounds in in() are inclusive on both ends.
			int u = (int) Math.floor(vertices[0].comp_3187() * 64.0F);
			int v = (int) Math.floor(vertices[0].comp_3188() * 32.0F);
			int parity = 0;
			int state;
			if (in(u, v, 8, 8, 16, 16)) {
				state = CemTexture.HELMET;
			} else if (in(u, v, 20, 20, 28, 32)) {
				state = CemTexture.BODY;
			} else if (in(u, v, 44, 20, 48, 32)) {
				// Rows above 26 give odd states with parity 1. Parity 0 reverses t and b below, so
				// states 8 and 1 are always reversed.
				parity = v > 26 ? 1 : 0;
				state = CemTexture.RIGHTARM + parity;
			} else if (in(u, v, 4, 20, 8, 32)) {
				parity = v > 26 ? 1 : 0;
				state = CemTexture.RIGHTLEG + parity;
			} else {
				return null;
			}

			boolean reverse = parity == 0;

			Vector3f c0 = pos(vertices[0]);
			Vector3f c1 = pos(vertices[1]);
			Vector3f c2 = pos(vertices[2]);

			Vector3f t = new Vector3f(c1).sub(c0).normalize();
			Vector3f b = new Vector3f(c1).sub(c2).normalize();
			Vector3f n = new Vector3f(t).cross(b).normalize();

			if (reverse) {
				t.negate();
				b.negate();
			}

			// The model size is one face edge measured in units of 10 for state 8 and 14 for the
			// others. For example, an edge of 0.7 on state 1 gives 0.05. Box positions and sizes
			// are multiplied by it.
			float divisor = state == CemTexture.HELMET ? 10.0F : 14.0F;
			float modelSize = c2.distance(c1) / divisor;

			// c0 and c2 are opposite corners, so their midpoint is the face center.
			Vector3f origin = new Vector3f(c0).add(c2).mul(0.5F);
			return new Frame(state, origin, t, b, n, modelSize, reverse);
		}

		private static boolean in(int u, int v, int u0, int v0, int u1, int v1) {
			return u >= u0 && u <= u1 && v >= v0 && v <= v1;
		}

		private static Vector3f pos(class_630.class_618 vertex) {
			return new Vector3f(vertex.method_74250(), vertex.method_74251(), vertex.method_74252());
		}

		/** A point at frame coordinates (x, y, z). */
		Vector3f point(float x, float y, float z) {
			// Origin plus x along t, y along b and z along n.
			return new Vector3f(origin).fma(x, t).fma(y, b).fma(z, n);
		}

		/** A direction given in frame coordinates. */
		Vector3f dir(float x, float y, float z) {
			// Like point(), but without the origin.
			return new Vector3f(t).mul(x).fma(y, b).fma(z, n);
		}
	}

	/** Per face: the axis, its sign, then two pairs of rect index and whether u flips. */
	private static final int[][] FACES = {
			{0, 1, 5, 0, 4, 1},  // +x
			{0, -1, 4, 1, 5, 0}, // -x
			{1, 1, 0, 0, 1, 0},  // +y
			{1, -1, 1, 0, 0, 0}, // -y
			{2, 1, 3, 1, 2, 0},  // +z
			{2, -1, 2, 0, 3, 1}, // -z
	};

	/** Emits every CEM box as its faces, each face drawn once for each of its two rects. */
	private static void emitBoxes(class_4587.class_4665 pose, class_4588 buffer, Frame frame,
								  List<CemTexture.Box> boxes, CemTexture cem, int light) {
		// Callbacks may run after a failure, so they check the flag again.
		if (failed) {
			return;
		}

		float ms = frame.modelSize;

		for (CemTexture.Box box : boxes) {
			float[] half = {box.scale()[0] * ms * 0.5F, box.scale()[1] * ms * 0.5F, box.scale()[2] * ms * 0.5F};
			float[] r = eulerMatrix(box.euler()[0], box.euler()[1], box.euler()[2]);
			// Box positions are negated and scaled by the model size in frame coordinates.
			Vector3f center = frame.point(-box.pos()[0] * ms, -box.pos()[1] * ms, -box.pos()[2] * ms);
			Vector3f[] axes = boxAxes(frame, r);

			for (int[] face : FACES) {
				int a = face[0];
				// The faces of x span z and y, those of y span x and z, and those of z span x and
				// y.
				int spanA = a == 0 ? 2 : 0;
				int spanB = a == 1 ? 2 : 1;
				if (half[spanA] <= 0.001F || half[spanB] <= 0.001F) {
					continue; // a face with no area
				}

				// The rect at face[4] is drawn before the rect at face[2].
				emitFace(pose, buffer, center, axes, half, a, face[1], spanA, spanB,
						box.backface(), box.rects()[face[4]], face[5] == 1, cem, light);
				emitFace(pose, buffer, center, axes, half, a, face[1], spanA, spanB,
						box.backface(), box.rects()[face[2]], face[3] == 1, cem, light);
			}
		}
	}

	private static Vector3f[] boxAxes(Frame frame, float[] r) {
		Vector3f[] axes = new Vector3f[3];
		for (int i = 0; i < 3; i++) {
			// Axis i takes r[i], r[3+i] and r[6+i], row i of the column-major matrix, as frame
			// coordinates.
			axes[i] = frame.dir(r[i], r[3 + i], r[6 + i]);
		}
		return axes;
	}

	/** The four corners of a face, as multiples of the half-extents. */
	private static final float[][] CORNERS = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};

	/** How far a non-hanging race part follows a change in gravity, and its cap in degrees. */
	private static final float STIFF_PART_FOLLOW = 0.12F;
	private static final float STIFF_PART_MAX_DEG = 5.0F;

	/** Emits one box face textured with its rect. */
	private static void emitFace(class_4587.class_4665 pose, class_4588 buffer, Vector3f center, Vector3f[] axes,
								 float[] half, int a, int sign, int spanA, int spanB, boolean backface,
								 float[] rect, boolean flipU, CemTexture cem, int light) {
		Vector3f[] corners = new Vector3f[4];
		float[][] uvs = new float[4][];
		for (int c = 0; c < 4; c++) {
			float u = CORNERS[c][0];
			float v = CORNERS[c][1];
			corners[c] = new Vector3f(center)
					.fma(sign * half[a], axes[a])
					.fma(u * half[spanA], axes[spanA])
					.fma(v * half[spanB], axes[spanB]);

			float tu = u * 0.5F + 0.5F;
			float tv = v * 0.5F + 0.5F;
			if (flipU) {
				tu = 1.0F - tu;
			}
			uvs[c] = new float[]{(rect[0] + rect[2] * tu) / cem.width, (rect[1] + rect[3] * tv) / cem.height};
		}

		// A backface box flips the normal, so emitQuad reverses the winding and the face shows
		// from the inside.
		Vector3f normal = new Vector3f(axes[a]).mul(backface ? -sign : sign);
		emitQuad(pose, buffer, corners, uvs, normal, -1, light);
	}

	/** Emits a quad, reversing the corner order when the corners wind against the normal. */
	private static void emitQuad(class_4587.class_4665 pose, class_4588 buffer, Vector3f[] corners, float[][] uvs,
								 Vector3f normal, int color, int light) {
		Vector3f edge1 = new Vector3f(corners[1]).sub(corners[0]);
		Vector3f edge2 = new Vector3f(corners[2]).sub(corners[1]);
		// When the edge cross product points against the normal, the corners are sent as 3,2,1,0
		// so the quad faces along the normal.
		boolean flip = edge1.cross(edge2).dot(normal) < 0.0F;

		for (int i = 0; i < 4; i++) {
			int c = flip ? 3 - i : i;
			buffer.method_56824(pose, corners[c].x, corners[c].y, corners[c].z).method_39415(color)
					.method_22913(uvs[c][0], uvs[c][1]).method_22922(class_4608.field_21444).method_60803(light)
					.method_60831(pose, normal.x, normal.y, normal.z);
		}
	}

	/** Rotation for euler angles in degrees, with z negated, as a column-major float[9]. */
	private static float[] eulerMatrix(float xDeg, float yDeg, float zDeg) {
		double x = Math.toRadians(xDeg);
		double y = Math.toRadians(yDeg);
		// Z is negated before the matrix is built. The first three entries form column 0.
		double z = -Math.toRadians(zDeg);
		float cx = (float) Math.cos(x), sx = (float) Math.sin(x);
		float cy = (float) Math.cos(y), sy = (float) Math.sin(y);
		float cz = (float) Math.cos(z), sz = (float) Math.sin(z);
		return new float[]{
				cy * cz, cy * sz, -sy,
				cz * sx * sy - cx * sz, cx * cz + sx * sy * sz, cy * sx,
				sx * sz + cx * cz * sy, cx * sy * sz - cz * sx, cx * cy
		};
	}

	/** A world direction in the frame's t/b/n coordinates, normalized. */
	private static float[] tbnDown(Matrix3f toPart, Frame frame, Vector3f world) {
		Vector3f d = toPart.transform(new Vector3f(world)).normalize();
		float[] v = {d.dot(frame.t), d.dot(frame.b), d.dot(frame.n)};
		float len = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
		// A near-zero vector is returned unnormalized to avoid dividing by zero.
		if (len > 1.0e-6F) {
			for (int i = 0; i < 3; i++) {
				v[i] /= len;
			}
		}
		return v;
	}

	/**
	 * Draws one slot's race parts as flat-colored boxes. The race, lift, color and seed are read
	 * from the armor color; parts are animated, hang under gravity or follow it a little.
	 */
	private static void emitRace(class_4587.class_4665 pose, class_4588 buffer, Frame frame,
								 int tint, int slot, int light, Vector3f gravity) {
		if (failed) {
			return;
		}

		RaceTraits rt = RaceTraits.INSTANCE;
		// Color layout: race in bits 20-23, lift index in bits 18-19, red in 5 bits (8-12), green
		// in 4 bits (4-7) and blue in 4 bits (0-3). The seed below reuses the low 3 bits of blue.
		int raceId = (tint >> 20) & 0xF;
		if (raceId < 1 || raceId > rt.count) {
			return;
		}
		// Each race has two slots, and each slot has a start/count pair in range. For example,
		// race 3 on slot 1 reads range[10] and range[11]. Race ids and slots outside the table
		// draw nothing.
		int span = ((raceId - 1) * 2 + slot) * 2;
		if (span + 1 >= rt.range.length) {
			return;
		}
		int start = rt.range[span];
		int count = rt.range[span + 1];

		// The two lift bits pick one of four scales.
		float lift = rt.liftScale[(tint >> 18) & 3];
		float[] raceColor = {((tint >> 8) & 31) / 31.0F, ((tint >> 4) & 15) / 15.0F, (tint & 15) / 15.0F};

		// Animation time in ticks, wrapped every hour.
		float ticks = (class_156.method_658() % 3_600_000L) / 1000.0F * 20.0F;
		float seed = (tint & 7) * 0.137F;

		float ms = frame.modelSize;
		// The inverse normal matrix maps world directions back into the part's space, where the
		// frame axes live.
		Matrix3f toPart = new Matrix3f(pose.method_23762()).invert();
		float[] restDown = tbnDown(toPart, frame, new Vector3f(0.0F, -1.0F, 0.0F));
		float[] bentDown = gravity != null ? tbnDown(toPart, frame, gravity) : restDown;

		for (int ri = start; ri < start + count; ri++) {
			// Only hanging or animated parts use the bent gravity.
			float[] down = !(rt.hang[ri] > 0.0F) && !(rt.anim[ri * 4] > 0.5F) ? restDown : bentDown;

			float[] anim = Mat.identity();
			if (rt.anim[ri * 4] > 0.5F) {
				anim = Mat.axisAngle(rt.axis, ri * 3, animAngle(rt.anim, ri * 4, ticks, seed));
			}

			if (rt.hang[ri] > 0.0F) {
				// Hanging parts turn toward gravity, scaled by their hang strength and capped at 80 degrees.
				float m = frame.reverse ? 1.0F : -1.0F;
				// The axis lies in the t/n plane, at right angles to down. When down is almost
				// along b, s is near 0 and the part is not turned.
				float[] hangAxis = {m * down[2], 0.0F, -m * down[0]};
				float s = (float) Math.sqrt(hangAxis[0] * hangAxis[0] + hangAxis[2] * hangAxis[2]);
				float drop = (float) Math.toDegrees(Math.atan2(s, m * down[1]));
				if (s > 1.0e-4F) {
					float[] ha = {hangAxis[0] / s, hangAxis[1] / s, hangAxis[2] / s};
					anim = Mat.mul(Mat.axisAngle(ha, 0, Math.min(drop * rt.hang[ri], 80.0F)), anim);
				}
			} else if (down != restDown) {
				// Other parts follow only a fraction of the turn from rest to gravity.
				float[] axis = {restDown[1] * down[2] - restDown[2] * down[1],
						restDown[2] * down[0] - restDown[0] * down[2],
						restDown[0] * down[1] - restDown[1] * down[0]};
				float s = (float) Math.sqrt(axis[0] * axis[0] + axis[1] * axis[1] + axis[2] * axis[2]);
				if (s > 1.0e-4F) {
					float cos = restDown[0] * down[0] + restDown[1] * down[1] + restDown[2] * down[2];
					// For example, a 30 degree change gives 3.6 degrees, which is then capped at
					// 5.
					float subtended = (float) Math.toDegrees(Math.atan2(s, cos)) * STIFF_PART_FOLLOW;
					for (int i = 0; i < 3; i++) {
						axis[i] /= s;
					}
					anim = Mat.mul(Mat.axisAngle(axis, 0, Math.min(subtended, STIFF_PART_MAX_DEG)), anim);
				}
			}

			// The box center turns about the part's pivot.
			float[] rel = {rt.pos[ri * 3] - rt.pivot[ri * 3], rt.pos[ri * 3 + 1] - rt.pivot[ri * 3 + 1],
					rt.pos[ri * 3 + 2] - rt.pivot[ri * 3 + 2]};
			float[] turned = Mat.apply(anim, rel);
			float[] rc = new float[3];
			for (int i = 0; i < 3; i++) {
				rc[i] = rt.pivot[ri * 3 + i] + turned[i] + rt.lift[ri * 3 + i] * lift;
			}

			float[] half = {rt.size[ri * 3] * ms * 0.5F, rt.size[ri * 3 + 1] * ms * 0.5F, rt.size[ri * 3 + 2] * ms * 0.5F};
			// The box rotation is its euler matrix times the transposed animation.
			float[] r = Mat.mul(eulerMatrix(rt.euler[ri * 3], rt.euler[ri * 3 + 1], rt.euler[ri * 3 + 2]), Mat.transpose(anim));
			Vector3f center = frame.point(-rc[0] * ms, -rc[1] * ms, -rc[2] * ms);
			Vector3f[] axes = boxAxes(frame, r);

			int role = rt.role[ri];
			float[] col = raceColor.clone();
			if (role == 1) {           // darker
				for (int i = 0; i < 3; i++) {
					col[i] = raceColor[i] * 0.72f;
				}
			} else if (role == 2) {    // lighter
				for (int i = 0; i < 3; i++) {
					col[i] = Math.min(raceColor[i] * 1.12f + 0.04f, 1.0f);
				}
			} else if (role == 3) {    // one of two fixed pinks, picked by the color's luminance
				float l = raceColor[0] * 0.299f + raceColor[1] * 0.587f + raceColor[2] * 0.114f;
				col = l < 0.3f ? new float[]{0.659f, 0.396f, 0.431f} : new float[]{0.918f, 0.639f, 0.671f};
			} else if (role == 4) {    // pale and drawn at full light
				for (int i = 0; i < 3; i++) {
					col[i] = raceColor[i] * 0.45f + 0.55f;
				}
			}
			int argb = 0xFF000000 | (Math.round(col[0] * 255) << 16) | (Math.round(col[1] * 255) << 8) | Math.round(col[2] * 255);
			// Role 4 parts ignore the scene light.
			int partLight = role == 4 ? 0xF000F0 : light;

			for (int[] face : FACES) {
				int a = face[0];
				int spanA = a == 0 ? 2 : 0;
				int spanB = a == 1 ? 2 : 1;
				Vector3f[] corners = new Vector3f[4];
				float[][] uvs = new float[4][];
				for (int c = 0; c < 4; c++) {
					corners[c] = new Vector3f(center).fma(face[1] * half[a], axes[a])
							.fma(CORNERS[c][0] * half[spanA], axes[spanA])
							.fma(CORNERS[c][1] * half[spanB], axes[spanB]);
					// All corners sample the middle of the white texture, so only the vertex color
					// shows.
					uvs[c] = new float[]{0.5F, 0.5F};
				}
				emitQuad(pose, buffer, corners, uvs, new Vector3f(axes[a]).mul(face[1]), argb, partLight);
			}
		}
	}

	/**
	 * The angle of one animation at a point in time: kind 1 is a short decaying swing, 2 a sine,
	 * 3 a fast burst; anything else is 0.
	 */
	private static float animAngle(float[] anim, int o, float ticks, float seed) {
		float function = anim[o];
		float amp = anim[o + 1];
		float period = anim[o + 2];
		float offset = anim[o + 3];
		// The phase is the fractional part, in the range [0, 1).
		float ph = (float) ((ticks / period + offset + seed) - Math.floor(ticks / period + offset + seed));
		int fn = Math.round(function);
		if (fn == 1) {
			// Kind 1 is active only in the first 10% of each period. For example, with a period of
			// 40 ticks it lasts 4 ticks.
			float q = ph / 0.10f;
			return q < 1 ? amp * (float) Math.sin(q * Math.PI) * (1 - 0.35f * q) : 0;
		} else if (fn == 2) {
			return amp * (float) Math.sin(ph * 2 * Math.PI);
		} else if (fn == 3) {
			float q = ph / 0.30f;
			// 25.1327412 is 8 pi, which gives four sine cycles across the first 30% of the period.
			return q < 1 ? amp * (float) Math.sin(q * 25.1327412) * (float) Math.sin(q * Math.PI) : 0;
		}
		return 0;
	}

	/** The cosmetic dye (1-16) encoded in the color, or 0 when there is none. */
	private static int cosmeticDye(int tint) {
		int race = (tint >> 20) & 0xF;
		// Only colors this code encodes carry a dye. Race 15 never counts, and race 0 counts only
		// when the low 13 bits are all set (0x1FFF). The dye sits in bits 13-17, and values 17-31
		// give 0.
		boolean ours = race != 15 && (race > 0 || (tint & 0x1FFF) == 0x1FFF);
		if (!ours) {
			return 0;
		}
		int d = (tint >> 13) & 31;
		return d <= 16 ? d : 0;
	}

	/**
	 * Bakes the CEM texture into a dithered cutout texture and, when it has emissive texels, a
	 * glow texture holding only those.
	 */
	private static class_2960[] bake(CemTexture cem, int dye, boolean redTint) {
		class_1011 src = cem.image;
		int w = cem.width;
		int h = cem.height;
		class_1011 base = new class_1011(w, h, false);
		class_1011 glow = new class_1011(w, h, true);
		boolean anyGlow = false;

		// Dyes 1-16 read three floats each from dyes, 48 in all.
		float[] dyeColor = dye > 0
				? new float[]{RaceTraits.INSTANCE.dyes[(dye - 1) * 3], RaceTraits.INSTANCE.dyes[(dye - 1) * 3 + 1],
				RaceTraits.INSTANCE.dyes[(dye - 1) * 3 + 2]}
				: null;

		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int argb = src.method_61940(x, y);
				int a = argb >>> 24;
				// Nearly transparent texels and the bottom-right corner texel stay empty.
				if (a < 26 || (x == w - 1 && y == h - 1)) {
					base.method_61941(x, y, 0);
					glow.method_61941(x, y, 0);
					continue;
				}

				float r = ((argb >> 16) & 0xFF) / 255.0F;
				float g = ((argb >> 8) & 0xFF) / 255.0F;
				float b = (argb & 0xFF) / 255.0F;
				// An alpha of 14 mod 30 marks an emissive texel.
				boolean emissive = a % 30 == 14;
				// A dye recolors by luminance; alpha 0xFD texels keep their color, 0xFC ones are brightened.
				if (dyeColor != null && !emissive && a != 0xFD) {
					float l = r * 0.299F + g * 0.587F + b * 0.114F;
					// For example, luminance 0.5 gives a key of 0.725, or 1.175 for alpha 0xFC.
					// The result is clamped after multiplying by the dye.
					float key = l * 1.35F + 0.05F + (a == 0xFC ? 0.45F : 0.0F);
					r = clamp(dyeColor[0] * key);
					g = clamp(dyeColor[1] * key);
					b = clamp(dyeColor[2] * key);
				}

				if (a == 0xFD && redTint) {
					// Only alpha 0xFD texels take the red tint. For example, black becomes (0.3,
					// 0, 0).
					r = r * 0.7F + 0.3F;
					g = g * 0.7F;
					b = b * 0.7F;
				}

				// Partial alpha becomes an ordered-dither cutout.
				boolean opaque = a >= 230 || a / 255.0f > BAYER[(x % 8) * 8 + y % 8] / 64.0f;
				int out = (opaque ? 0xFF000000 : 0) | (Math.round(r * 255) << 16)
						| (Math.round(g * 255) << 8) | Math.round(b * 255);
				base.method_61941(x, y, out);
				glow.method_61941(x, y, emissive ? out : 0);
				// The glow texture is registered only if some emissive texel ends up opaque.
				anyGlow |= emissive && opaque;
			}
		}

		class_1060 textures = class_310.method_1551().method_1531();

		// The counter is never reset, so baked ids are not reused within a session.
		class_2960 baseId = class_2960.method_60655("departed", "cem_armor/" + bakeCounter++);
		textures.method_4616(baseId, new class_1043(() -> "Departed CEM armor", base));

		class_2960 glowId = null;
		if (anyGlow) {
			glowId = class_2960.method_60655("departed", "cem_armor/" + bakeCounter++);
			textures.method_4616(glowId, new class_1043(() -> "Departed CEM armor glow", glow));
		} else {
			// An unused glow image is closed here. Registered images are released by id in
			// clear().
			glow.close();
		}

		return new class_2960[]{baseId, glowId};
	}

	private static float clamp(float v) {
		return Math.max(0, Math.min(1, v));
	}

	private static class_2960 white() {
		if (white == null) {
			class_1011 image = new class_1011(4, 4, false);
			image.method_4326(0, 0, 4, 4, 0xFFFFFFFF);
			white = class_2960.method_60655("departed", "cem_armor/white");
			class_310.method_1551().method_1531().method_4616(white,
					new class_1043(() -> "Departed white", image));
		}
		return white;
	}

	/** Column-major 3x3 matrix helpers on {@code float[9]}. */
	private static final class Mat {
		static float[] identity() {
			return new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1};
		}

		/** A rotation of {@code deg} degrees about the unit axis at {@code a[off..off+2]}. */
		static float[] axisAngle(float[] a, int off, float deg) {
			double rad = Math.toRadians(deg);
			float c = (float) Math.cos(rad);
			float s = (float) Math.sin(rad);
			float k = 1.0F - c;
			float x = a[off];
			float y = a[off + 1];
			float z = a[off + 2];
			// Rotation about a unit axis, column-major.
			return new float[]{
					c + x * x * k, y * x * k + z * s, z * x * k - y * s,
					x * y * k - z * s, c + y * y * k, z * y * k + x * s,
					x * z * k + y * s, y * z * k - x * s, c + z * z * k,
			};
		}

		/** Rotates a vector through {@code m}. */
		static float[] apply(float[] m, float[] v) {
			// Computes m times v.
			return new float[]{
					m[0] * v[0] + m[3] * v[1] + m[6] * v[2],
					m[1] * v[0] + m[4] * v[1] + m[7] * v[2],
					m[2] * v[0] + m[5] * v[1] + m[8] * v[2],
			};
		}

		/**
		 * Computes a times b, both column-major.
		 */
		static float[] mul(float[] a, float[] b) {
			float[] out = new float[9];
			for (int col = 0; col < 3; col++) {
				for (int row = 0; row < 3; row++) {
					out[col * 3 + row] =
							a[row] * b[col * 3] + a[3 + row] * b[col * 3 + 1] + a[6 + row] * b[col * 3 + 2];
				}
			}
			return out;
		}

		static float[] transpose(float[] m) {
			return new float[]{m[0], m[3], m[6], m[1], m[4], m[7], m[2], m[5], m[8]};
		}
	}

	/** 8x8 ordered-dither thresholds, 0-63. */
	private static final int[] BAYER = {
			0, 32, 8, 40, 2, 34, 10, 42,
			48, 16, 56, 24, 50, 18, 58, 26,
			12, 44, 4, 36, 14, 46, 6, 38,
			60, 28, 52, 20, 62, 30, 54, 22,
			3, 35, 11, 43, 1, 33, 9, 41,
			51, 19, 59, 27, 49, 17, 57, 25,
			15, 47, 7, 39, 13, 45, 5, 37,
			63, 31, 55, 23, 61, 29, 53, 21,
	};
}
