/*
 * Plays GeckoLib keyframe animations on the vanilla player model on the client, with one clip
 * tracked per entity id. A clip is recorded by start, which takes a cast payload id, or by
 * recoverSkySpearAnimation, which reads the held spear's state. Each frame, apply takes the model,
 * the cape part and the render age. It samples the active clip's bones, saves the current pose
 * into APPLIED_POSES, and writes one of three rigs onto the parts. restore must follow each apply
 * on the same model so the saved pose is put back; clips end when stopped, on a level change, or
 * when a clip that neither loops nor holds runs past its duration.
 */
package net.jalbelio.nera_jadis.client.animation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.jalbelio.nera_jadis.item.SkySpearItem;
import net.jalbelio.nera_jadis.network.payload.PlayerCastAnimationPayload;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.keyframe.AnimationPoint;
import software.bernie.geckolib.animation.keyframe.BoneAnimation;
import software.bernie.geckolib.animation.keyframe.Keyframe;
import software.bernie.geckolib.animation.keyframe.KeyframeStack;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.loading.math.MathValue;
import software.bernie.geckolib.loading.object.BakedAnimations;

public final class PlayerCastAnimationManager {
    /**
     * Each definition gives an animation file, the clip inside it, its length in ticks, then
     * whether to hold the last frame and whether to loop; this clip does neither, so it is dropped
     * once 40 ticks have elapsed.
     */
    private static final AnimationDefinition ALL_CREATION_PUNISHMENT = new AnimationDefinition(
            ResourceLocation.fromNamespaceAndPath("nera_jadis", "animations/default_player.animation.json"),
            "animation.default_player.new",
            40D, false, false);
    private static final AnimationDefinition LIFE_ARBITRATION = new AnimationDefinition(
            ResourceLocation.fromNamespaceAndPath("nera_jadis", "animations/life_arbitration_player.animation.json"),
            "animation.default_player.new4",
            22.5D, false, false);
    /**
     * Sky spear, hellfire raise and light tachi clips hold their last frame, so sampling clamps to
     * the end instead of removing the entry.
     */
    private static final AnimationDefinition SKY_SPEAR_CHARGE = new AnimationDefinition(
            ResourceLocation.fromNamespaceAndPath("nera_jadis", "animations/sky_spear_player.animation.json"),
            "animation.sky_spear.charge",
            20D, true, false);
    private static final AnimationDefinition SKY_SPEAR_ASCENT = new AnimationDefinition(
            ResourceLocation.fromNamespaceAndPath("nera_jadis", "animations/sky_spear_player.animation.json"),
            "animation.sky_spear.ascent",
            7.5D, true, false);
    private static final AnimationDefinition SKY_SPEAR_THROW_CHARGE = new AnimationDefinition(
            ResourceLocation.fromNamespaceAndPath("nera_jadis", "animations/sky_spear_player.animation.json"),
            "animation.sky_spear.throw_charge",
            20D, true, false);
    private static final AnimationDefinition HELLFIRE_RAISE = new AnimationDefinition(
            ResourceLocation.fromNamespaceAndPath("nera_jadis", "animations/hellfire_player.animation.json"),
            "animation.hellfire_player.raise",
            10D, true, false);
    /**
     * The only looping clip: elapsed time wraps modulo 30 ticks, so it runs until something stops
     * it.
     */
    private static final AnimationDefinition HELLFIRE_RAISE_LOOP = new AnimationDefinition(
            ResourceLocation.fromNamespaceAndPath("nera_jadis", "animations/hellfire_player.animation.json"),
            "animation.hellfire_player.raise_loop",
            30D, false, true);
    private static final AnimationDefinition LIGHT_TACHI = new AnimationDefinition(
            ResourceLocation.fromNamespaceAndPath("nera_jadis", "animations/light_tachi_player.animation.json"),
            "animation.light_tachi.cast",
            16.666D, true, false);

    /**
     * Active clip per player entity id, at most one each; a new start replaces the old entry and
     * resets its timing.
     */
    private static final Map<Integer, AnimationStart> ACTIVE_ANIMATIONS = new HashMap<>();
    /**
     * Pose captured just before apply changed a model, taken back out by restore; weak keys let an
     * entry go once its model is no longer referenced elsewhere.
     */
    private static final Map<PlayerModel<?>, ModelPoseSnapshot> APPLIED_POSES = new WeakHashMap<>();

    private PlayerCastAnimationManager() {
    }

    /**
     * Defaults to the all-creation punishment clip.
     */
    public static void start(int playerId) {
        start(playerId, PlayerCastAnimationPayload.ALL_CREATION_PUNISHMENT);
    }

    public static void start(int playerId, int animationId) {
        AnimationDefinition startDefinition = switch (animationId) {
            case PlayerCastAnimationPayload.ALL_CREATION_PUNISHMENT -> ALL_CREATION_PUNISHMENT;
            case PlayerCastAnimationPayload.LIFE_ARBITRATION -> LIFE_ARBITRATION;
            case PlayerCastAnimationPayload.SKY_SPEAR_CHARGE -> SKY_SPEAR_CHARGE;
            case PlayerCastAnimationPayload.SKY_SPEAR_ASCENT -> SKY_SPEAR_ASCENT;
            case PlayerCastAnimationPayload.SKY_SPEAR_THROW_CHARGE -> SKY_SPEAR_THROW_CHARGE;
            case PlayerCastAnimationPayload.HELLFIRE_RAISE -> HELLFIRE_RAISE;
            case PlayerCastAnimationPayload.HELLFIRE_RAISE_LOOP -> HELLFIRE_RAISE_LOOP;
            case PlayerCastAnimationPayload.LIGHT_TACHI -> LIGHT_TACHI;
            // Unknown ids map to null and are ignored, leaving any current clip running.
            default -> null;
        };
        if (startDefinition == null) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // With no client level nothing is recorded, since each start is tied to the level it began
        // in and sampling drops it when levels differ.
        if (minecraft.level != null) {
            ACTIVE_ANIMATIONS.put(playerId, new AnimationStart(minecraft.level, startDefinition));
        }
    }

    public static void stop(int playerId) {
        ACTIVE_ANIMATIONS.remove(playerId);
    }

    /**
     * Removes only the all-creation punishment and life arbitration clips; sky spear, hellfire and
     * light tachi clips survive this call.
     */
    public static void stopJudgmentAnimation(int playerId) {
        AnimationStart start = ACTIVE_ANIMATIONS.get(playerId);
        if (start != null
                && start.definition != SKY_SPEAR_CHARGE
                && start.definition != SKY_SPEAR_ASCENT
                && start.definition != SKY_SPEAR_THROW_CHARGE
                && start.definition != HELLFIRE_RAISE
                && start.definition != HELLFIRE_RAISE_LOOP
                && start.definition != LIGHT_TACHI) {
            ACTIVE_ANIMATIONS.remove(playerId);
        }
    }

    /**
     * Puts back the pose saved by the last apply on this model and forgets it; a model with no
     * saved pose, as after an apply that returned early, is left untouched.
     */
    public static void restore(PlayerModel<?> model, ModelPart cloak) {
        ModelPoseSnapshot snapshot = APPLIED_POSES.remove(model);
        if (snapshot != null) {
            snapshot.restore(model, cloak);
        }
    }

    /**
     * Runs each frame on a model already posed by vanilla: the spear state is reconciled first,
     * then the clip is sampled, and only when a pose exists is the snapshot taken, so restore only
     * reverts frames that were actually changed.
     */
    public static void apply(PlayerModel<?> model, ModelPart cloak, LivingEntity player, float ageInTicks) {
        // While a sky spear in either hand reports second charging, no clip is applied and the
        // vanilla pose stays.
        if (SkySpearItem.isSecondCharging(player.getMainHandItem()) || SkySpearItem.isSecondCharging(player.getOffhandItem())) {
            return;
        }
        recoverSkySpearAnimation(player);
        Map<String, BonePose> poses = sampleActivePoses(player, ageInTicks);
        if (poses == null) {
            return;
        }

        // Captured before any part is touched so restore returns exactly to vanilla's pose for
        // this frame.
        APPLIED_POSES.put(model, ModelPoseSnapshot.capture(model, cloak));
        AnimationStart active = ACTIVE_ANIMATIONS.get(player.getId());
        boolean hellfireAnimation = active != null
                && (active.definition == HELLFIRE_RAISE || active.definition == HELLFIRE_RAISE_LOOP);
        boolean skySpearAnimation = active != null && (
                active.definition == SKY_SPEAR_CHARGE
                        || active.definition == SKY_SPEAR_ASCENT
                        || active.definition == SKY_SPEAR_THROW_CHARGE);
        boolean lightTachiAnimation = active != null && active.definition == LIGHT_TACHI;
        // Hellfire clips drive only the right arm, sky spear and light tachi share the reference
        // rig, and every other clip uses the judgment rig.
        if (hellfireAnimation) {
            applyHellfireRightArmPose(model, poses);
        } else if (skySpearAnimation || lightTachiAnimation) {
            applySkySpearReferenceRigPose(model, cloak, poses);
        } else {
            applyJudgmentPlayerRigPose(model, cloak, poses);
        }
        // Overlay layers copy their base parts so sleeves, pants, hat and jacket follow the
        // animated pose.
        model.hat.copyFrom(model.head);
        model.leftSleeve.copyFrom(model.leftArm);
        model.rightSleeve.copyFrom(model.rightArm);
        model.leftPants.copyFrom(model.leftLeg);
        model.rightPants.copyFrom(model.rightLeg);
        model.jacket.copyFrom(model.body);
    }

    /**
     * Rotations replace vanilla's right arm angles while positions are added as offsets, so the
     * arm keeps its vanilla pivot but takes the clip's angles; without a rightArm bone nothing
     * changes.
     */
    private static void applyHellfireRightArmPose(PlayerModel<?> model, Map<String, BonePose> poses) {
        BonePose pose = poses.get("rightArm");
        if (pose == null) {
            return;
        }
        PartTransform transform = PartTransform.fromPlayerModel(pose);
        model.rightArm.xRot = transform.rotX;
        model.rightArm.yRot = transform.rotY;
        model.rightArm.zRot = transform.rotZ;
        model.rightArm.x += transform.posX;
        model.rightArm.y += transform.posY;
        model.rightArm.z += transform.posZ;
    }

    /**
     * Rotates the body around the midpoint of the two leg pivots, carries head and arms along with
     * it, and moves legs by their own pose only. For legs at (-1.9, 12, 0) and (1.9, 12, 0), as in
     * the reference pose below, the pivot is (0, 12, 0).
     */
    private static void applyJudgmentPlayerRigPose(PlayerModel<?> model, ModelPart cloak, Map<String, BonePose> poses) {
        float bodyPivotX = (model.rightLeg.x + model.leftLeg.x) * 0.5F;
        float bodyPivotY = (model.rightLeg.y + model.leftLeg.y) * 0.5F;
        float bodyPivotZ = (model.rightLeg.z + model.leftLeg.z) * 0.5F;
        // A missing body bone falls back to zero so the children still get a defined parent
        // transform.
        BonePose bodyPose = poses.getOrDefault("body", BonePose.ZERO);
        PartTransform bodyTransform = PartTransform.from(bodyPose);

        applyPartAroundPivot(model.body, bodyPose, bodyPivotX, bodyPivotY, bodyPivotZ);
        // Head and arms first have their pivot swung around the body pivot by the body's rotation
        // and shifted by its translation, then gain the body's rotation on top of their own.
        applyChildPart(model.head, poses.get("head"), bodyTransform, bodyPivotX, bodyPivotY, bodyPivotZ);
        applyChildPart(model.rightArm, poses.get("rightArm"), bodyTransform, bodyPivotX, bodyPivotY, bodyPivotZ);
        applyChildPart(model.leftArm, poses.get("leftArm"), bodyTransform, bodyPivotX, bodyPivotY, bodyPivotZ);
        // The cape turns around the body pivot by its own bone only, without the body's rotation.
        applyPartAroundPivot(cloak, poses.get("cape"), bodyPivotX, bodyPivotY, bodyPivotZ);
        // Legs get no parent transform, so they stay planted while the body bends.
        applyPart(model.rightLeg, poses.get("rightLeg"), PartTransform.ZERO);
        applyPart(model.leftLeg, poses.get("leftLeg"), PartTransform.ZERO);
    }

    /**
     * Rebuilds the pose from fixed reference pivots by matrix composition: root rotates about y =
     * 24, body about y = 12 inside root, head, arms and cape inside body, and legs inside root,
     * each pivot matching the reset pose.
     */
    private static void applySkySpearReferenceRigPose(PlayerModel<?> model, ModelPart cloak, Map<String, BonePose> poses) {
        // Reset first because applyMatrix transforms each part's current position; vanilla offsets
        // left in place would be carried through the matrices.
        resetToSkySpearReferencePose(model, cloak);

        PartTransform sampledRoot = PartTransform.fromPlayerModel(poses.getOrDefault("root", BonePose.ZERO));
        // Only the root's rotation is kept; its sampled translation is discarded, so the clip
        // cannot shift the whole player.
        PartTransform rootRotation = new PartTransform(sampledRoot.rotX, sampledRoot.rotY, sampledRoot.rotZ, 0.0F, 0.0F, 0.0F);
        Matrix4f rootMatrix = boneMatrix(rootRotation, 0.0F, 24.0F, 0.0F);
        Matrix4f bodyMatrix = new Matrix4f(rootMatrix).mul(boneMatrix(
                PartTransform.fromPlayerModel(poses.getOrDefault("body", BonePose.ZERO)),
                0.0F,
                12.0F,
                0.0F));

        applyMatrix(model.body, bodyMatrix);
        applyMatrix(model.head, childMatrix(bodyMatrix, poses.get("head"), 0.0F, 0.0F, 0.0F));
        applyMatrix(model.rightArm, childMatrix(bodyMatrix, poses.get("rightArm"), -5.0F, 2.0F, 0.0F));
        applyMatrix(model.leftArm, childMatrix(bodyMatrix, poses.get("leftArm"), 5.0F, 2.0F, 0.0F));
        applyMatrix(cloak, childMatrix(bodyMatrix, poses.get("cape"), 0.0F, 0.0F, 2.0F));
        applyMatrix(model.rightLeg, new Matrix4f(rootMatrix).mul(boneMatrix(
                PartTransform.fromPlayerModel(poses.getOrDefault("rightLeg", BonePose.ZERO)),
                -1.9F,
                12.0F,
                0.0F)));
        applyMatrix(model.leftLeg, new Matrix4f(rootMatrix).mul(boneMatrix(
                PartTransform.fromPlayerModel(poses.getOrDefault("leftLeg", BonePose.ZERO)),
                1.9F,
                12.0F,
                0.0F)));
    }

    private static void resetToSkySpearReferencePose(PlayerModel<?> model, ModelPart cloak) {
        resetPart(model.body, 0.0F, 0.0F, 0.0F);
        resetPart(model.head, 0.0F, 0.0F, 0.0F);
        resetPart(model.rightArm, -5.0F, 2.0F, 0.0F);
        resetPart(model.leftArm, 5.0F, 2.0F, 0.0F);
        resetPart(model.rightLeg, -1.9F, 12.0F, 0.0F);
        resetPart(model.leftLeg, 1.9F, 12.0F, 0.0F);
        resetPart(cloak, 0.0F, 0.0F, 0.0F);
    }

    private static void resetPart(ModelPart part, float x, float y, float z) {
        part.x = x;
        part.y = y;
        part.z = z;
        part.xRot = 0.0F;
        part.yRot = 0.0F;
        part.zRot = 0.0F;
    }

    /**
     * A missing bone yields an identity bone matrix, so the child simply follows its parent.
     */
    private static Matrix4f childMatrix(Matrix4f parent, BonePose pose, float pivotX, float pivotY, float pivotZ) {
        return new Matrix4f(parent).mul(boneMatrix(
                PartTransform.fromPlayerModel(pose == null ? BonePose.ZERO : pose),
                pivotX,
                pivotY,
                pivotZ));
    }

    /**
     * Builds T(position) * T(pivot) * R * T(-pivot), rotating the part about the pivot and then
     * offsetting it by the animated position; with zero rotation the pivot translations cancel, so
     * position (0, 2, 0) is a plain 2-unit shift.
     */
    private static Matrix4f boneMatrix(PartTransform transform, float pivotX, float pivotY, float pivotZ) {
        return new Matrix4f()
                .translate(transform.posX, transform.posY, transform.posZ)
                .translate(pivotX, pivotY, pivotZ)
                .rotateZYX(transform.rotZ, transform.rotY, transform.rotX)
                .translate(-pivotX, -pivotY, -pivotZ);
    }

    /**
     * Maps the part's reset pivot through the accumulated matrix to get its new position, and
     * reads the matrix rotation back as ZYX Euler angles, normalizing the quaternion before the
     * angles are taken.
     */
    private static void applyMatrix(ModelPart part, Matrix4f transform) {
        Vector3f position = transform.transformPosition(new Vector3f(part.x, part.y, part.z));
        Vector3f rotation = transform.getUnnormalizedRotation(new Quaternionf()).normalize().getEulerAnglesZYX(new Vector3f());
        part.x = position.x;
        part.y = position.y;
        part.z = position.z;
        part.xRot = rotation.x;
        part.yRot = rotation.y;
        part.zRot = rotation.z;
    }

    /**
     * Keeps the active clip in step with the held spear, preferring the main hand. Codes 1 to 3
     * pick charge, ascent and throw charge; any other code leaves the current clip alone, so this
     * method never stops a clip.
     */
    private static void recoverSkySpearAnimation(LivingEntity player) {
        ItemStack spear = player.getMainHandItem().getItem() instanceof SkySpearItem
                ? player.getMainHandItem()
                : player.getOffhandItem().getItem() instanceof SkySpearItem ? player.getOffhandItem() : ItemStack.EMPTY;
        AnimationDefinition desired = switch (SkySpearItem.getPlayerAnimation(spear)) {
            case 1 -> SKY_SPEAR_CHARGE;
            case 2 -> SKY_SPEAR_ASCENT;
            case 3 -> SKY_SPEAR_THROW_CHARGE;
            default -> null;
        };
        if (desired == null) {
            return;
        }
        AnimationStart current = ACTIVE_ANIMATIONS.get(player.getId());
        // Replaced only when the clip differs; restarting the same clip every frame would reset
        // its start tick and pin it at frame zero.
        if (current == null || current.definition != desired) {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.level != null) {
                ACTIVE_ANIMATIONS.put(player.getId(), new AnimationStart(minecraft.level, desired));
            }
        }
    }

    /**
     * Returns null, meaning skip this frame, when there is no clip, the clip is missing from
     * GeckoLib's cache, or it has ended; only a level change, negative elapsed time, or the end of
     * a clip that neither loops nor holds removes the entry.
     */
    private static Map<String, BonePose> sampleActivePoses(LivingEntity player, float ageInTicks) {
        AnimationStart start = ACTIVE_ANIMATIONS.get(player.getId());
        if (start == null) {
            return null;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // A clip begun in another level, or a player now in a different level, is discarded, so
        // entries from a previous level are not replayed.
        if (minecraft.level == null || minecraft.level != start.level || player.level() != start.level) {
            ACTIVE_ANIMATIONS.remove(player.getId());
            return null;
        }

        // A missing resource or clip name returns null without removing the entry, so the clip
        // plays once the cache holds it.
        BakedAnimations bakedAnimations = GeckoLibCache.getBakedAnimations().get(start.definition.resource());
        if (bakedAnimations == null) {
            return null;
        }

        Animation animation = bakedAnimations.animations().get(start.definition.animationName());
        if (animation == null) {
            return null;
        }

        // The start tick is taken from the first sampled frame, not from the start call, so timing
        // follows the renderer's ageInTicks.
        if (Double.isNaN(start.startedAgeInTicks)) {
            start.startedAgeInTicks = ageInTicks;
        }

        double elapsedTicks = ageInTicks - start.startedAgeInTicks;
        // Negative elapsed time drops the clip rather than sampling before its first keyframe.
        if (elapsedTicks < 0.0D) {
            ACTIVE_ANIMATIONS.remove(player.getId());
            return null;
        }

        // Past the end, looping clips wrap (HELLFIRE_RAISE_LOOP at 70 elapsed ticks samples 70 %
        // 30 = 10), holding clips clamp to their last tick, and the rest are removed.
        if (elapsedTicks >= start.definition.durationTicks()) {
            if (start.definition.loop()) {
                elapsedTicks %= start.definition.durationTicks();
            } else if (!start.definition.holdLastFrame()) {
                ACTIVE_ANIMATIONS.remove(player.getId());
                return null;
            } else {
                elapsedTicks = start.definition.durationTicks();
            }
        }

        return samplePoses(animation, elapsedTicks);
    }

    /**
     * One BonePose per animated bone name; bones the clip does not animate are absent, and each
     * rig treats absence as zero.
     */
    private static Map<String, BonePose> samplePoses(Animation animation, double elapsedTicks) {
        Map<String, BonePose> poses = new HashMap<>();
        for (BoneAnimation bone : animation.boneAnimations()) {
            poses.put(bone.boneName(), new BonePose(
                    sample(bone.rotationKeyFrames(), elapsedTicks),
                    sample(bone.positionKeyFrames(), elapsedTicks)));
        }
        return poses;
    }

    private static Vector3f sample(KeyframeStack<Keyframe<MathValue>> stack, double elapsedTicks) {
        return new Vector3f(
                (float) sampleAxis(stack.xKeyframes(), elapsedTicks),
                (float) sampleAxis(stack.yKeyframes(), elapsedTicks),
                (float) sampleAxis(stack.zKeyframes(), elapsedTicks));
    }

    /**
     * Lays keyframe lengths end to end and eases within the first frame still running; past the
     * total length the last frame is used. With lengths 5 and 10, elapsed 8 gives the second frame
     * at local tick 3, and elapsed 20 gives it clamped to tick 10, its end value. An axis with no
     * keyframes is 0.
     */
    private static double sampleAxis(List<Keyframe<MathValue>> frames, double elapsedTicks) {
        if (frames.isEmpty()) {
            return 0.0D;
        }

        double frameStart = 0.0D;
        for (int i = 0; i < frames.size(); i++) {
            Keyframe<MathValue> frame = frames.get(i);
            double frameEnd = frameStart + frame.length();
            if (elapsedTicks < frameEnd || i == frames.size() - 1) {
                // A zero-length frame jumps straight to its end value instead of easing over no
                // time.
                if (frame.length() <= 0.0D) {
                    return frame.endValue().get();
                }
                // Clamped to [0, length] so the easing is never evaluated outside the frame.
                double localTick = Math.max(0.0D, Math.min(frame.length(), elapsedTicks - frameStart));
                AnimationPoint point = new AnimationPoint(
                        frame,
                        localTick,
                        frame.length(),
                        frame.startValue().get(),
                        frame.endValue().get());
                return frame.easingType().apply(point);
            }
            frameStart = frameEnd;
        }

        return frames.getLast().endValue().get();
    }

    /**
     * The pivot is moved first, from the part's vanilla position, and only then are own and parent
     * rotations added.
     */
    private static void applyChildPart(
            ModelPart part,
            BonePose pose,
            PartTransform parent,
            float parentX,
            float parentY,
            float parentZ
    ) {
        rotatePivotAroundParent(part, parent, parentX, parentY, parentZ);
        applyPart(part, pose, parent);
    }

    private static void applyPartAroundPivot(ModelPart part, BonePose pose, float pivotX, float pivotY, float pivotZ) {
        PartTransform transform = PartTransform.from(pose == null ? BonePose.ZERO : pose);
        applyTransformAroundPivot(part, transform, pivotX, pivotY, pivotZ);
    }

    /**
     * Rotates a part about an external pivot: its new position is pivot - R(pivot - part) plus the
     * animated offset, and rotations add to vanilla's. For a part at (0, 0, 0), pivot (0, 12, 0)
     * and a half turn about Z, the rotated offset is (0, -12, 0), giving (0, 24, 0).
     */
    private static void applyTransformAroundPivot(ModelPart part, PartTransform transform, float pivotX, float pivotY, float pivotZ) {
        Vector3f pivotOffset = new Vector3f(pivotX - part.x, pivotY - part.y, pivotZ - part.z);
        Vector3f rotatedOffset = new Quaternionf()
                .rotationZYX(transform.rotZ, transform.rotY, transform.rotX)
                .transform(new Vector3f(pivotOffset));
        part.x += transform.posX + pivotOffset.x - rotatedOffset.x;
        part.y += transform.posY + pivotOffset.y - rotatedOffset.y;
        part.z += transform.posZ + pivotOffset.z - rotatedOffset.z;
        part.xRot += transform.rotX;
        part.yRot += transform.rotY;
        part.zRot += transform.rotZ;
    }

    /**
     * Swings the part's pivot around the parent pivot by the parent rotation and adds the parent's
     * translation; the part's own angles are left for applyPart.
     */
    private static void rotatePivotAroundParent(
            ModelPart part,
            PartTransform parent,
            float parentX,
            float parentY,
            float parentZ
    ) {
        Vector3f offset = new Vector3f(part.x - parentX, part.y - parentY, part.z - parentZ);
        new Quaternionf()
                .rotationZYX(parent.rotZ, parent.rotY, parent.rotX)
                .transform(offset);
        part.x = parentX + parent.posX + offset.x;
        part.y = parentY + parent.posY + offset.y;
        part.z = parentZ + parent.posZ + offset.z;
    }

    /**
     * Adds the bone's own transform and the parent's rotation to the current values; the parent's
     * translation is left out because rotatePivotAroundParent already added it.
     */
    private static void applyPart(ModelPart part, BonePose pose, PartTransform parent) {
        PartTransform own = PartTransform.from(pose == null ? BonePose.ZERO : pose);
        part.xRot += own.rotX + parent.rotX;
        part.yRot += own.rotY + parent.rotY;
        part.zRot += own.rotZ + parent.rotZ;
        part.x += own.posX;
        part.y += own.posY;
        part.z += own.posZ;
    }

    /**
     * Per-player record of the running clip, the level it began in, and its start tick, NaN until
     * the first sample fills it in.
     */
    private static final class AnimationStart {
        private final ClientLevel level;
        private final AnimationDefinition definition;
        private double startedAgeInTicks = Double.NaN;

        private AnimationStart(ClientLevel level, AnimationDefinition definition) {
            this.level = level;
            this.definition = definition;
        }
    }

    /**
     * holdLastFrame comes before loop; when both are false the clip is removed once its duration
     * passes.
     */
    private record AnimationDefinition(
            ResourceLocation resource,
            String animationName,
            double durationTicks,
            boolean holdLastFrame,
            boolean loop
    ) {
    }

    /**
     * Sampled rotation and position of one bone at one moment.
     */
    private record BonePose(Vector3f rotation, Vector3f position) {
        private static final BonePose ZERO = new BonePose(new Vector3f(), new Vector3f());
    }

    /**
     * Pivot and angles of one part, copied so they can be written back later.
     */
    private record PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
        private static PartPose capture(ModelPart part) {
            return new PartPose(part.x, part.y, part.z, part.xRot, part.yRot, part.zRot);
        }

        private void restore(ModelPart part) {
            part.x = x;
            part.y = y;
            part.z = z;
            part.xRot = xRot;
            part.yRot = yRot;
            part.zRot = zRot;
        }
    }

    /**
     * Covers all thirteen parts apply can write, overlays included, so restore reverts every
     * change.
     */
    private record ModelPoseSnapshot(
            PartPose body,
            PartPose head,
            PartPose cloak,
            PartPose rightArm,
            PartPose leftArm,
            PartPose rightLeg,
            PartPose leftLeg,
            PartPose hat,
            PartPose jacket,
            PartPose rightSleeve,
            PartPose leftSleeve,
            PartPose rightPants,
            PartPose leftPants
    ) {
        private static ModelPoseSnapshot capture(PlayerModel<?> model, ModelPart cloak) {
            return new ModelPoseSnapshot(
                    PartPose.capture(model.body),
                    PartPose.capture(model.head),
                    PartPose.capture(cloak),
                    PartPose.capture(model.rightArm),
                    PartPose.capture(model.leftArm),
                    PartPose.capture(model.rightLeg),
                    PartPose.capture(model.leftLeg),
                    PartPose.capture(model.hat),
                    PartPose.capture(model.jacket),
                    PartPose.capture(model.rightSleeve),
                    PartPose.capture(model.leftSleeve),
                    PartPose.capture(model.rightPants),
                    PartPose.capture(model.leftPants));
        }

        private void restore(PlayerModel<?> model, ModelPart cloakPart) {
            body.restore(model.body);
            head.restore(model.head);
            cloak.restore(cloakPart);
            rightArm.restore(model.rightArm);
            leftArm.restore(model.leftArm);
            rightLeg.restore(model.rightLeg);
            leftLeg.restore(model.leftLeg);
            hat.restore(model.hat);
            jacket.restore(model.jacket);
            rightSleeve.restore(model.rightSleeve);
            leftSleeve.restore(model.leftSleeve);
            rightPants.restore(model.rightPants);
            leftPants.restore(model.leftPants);
        }
    }

    /**
     * Converts a sampled bone into model-part space. Both factories negate x and y rotation and
     * differ only in the position axis they negate: from flips x for the judgment rig, and
     * fromPlayerModel flips y for the hellfire and reference rigs.
     */
    private record PartTransform(float rotX, float rotY, float rotZ, float posX, float posY, float posZ) {
        private static final PartTransform ZERO = new PartTransform(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);

        private static PartTransform from(BonePose pose) {
            return new PartTransform(
                    -pose.rotation.x,
                    -pose.rotation.y,
                    pose.rotation.z,
                    -pose.position.x,
                    pose.position.y,
                    pose.position.z);
        }

        private static PartTransform fromPlayerModel(BonePose pose) {
            return new PartTransform(
                    -pose.rotation.x,
                    -pose.rotation.y,
                    pose.rotation.z,
                    pose.position.x,
                    -pose.position.y,
                    pose.position.z);
        }
    }
}
