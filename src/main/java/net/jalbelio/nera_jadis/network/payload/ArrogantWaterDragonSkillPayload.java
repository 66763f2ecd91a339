/*
 * Carries one integer action code for the water dragon skill as a custom payload, with named
 * constants for the codes it can hold. The codec writes only that integer, as a VarInt, and reads
 * it back into the record. The receiver gets exactly the number that was sent and must match it
 * against the constants itself, because the codec accepts any int.
 */
package net.jalbelio.nera_jadis.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ArrogantWaterDragonSkillPayload(int action) implements CustomPacketPayload {
    /**
     * Codes run in blocks: 0 activates the first skill, then the second, third and ultimate each
     * get four codes in the same order: start charging, release, cancel and activate (1–4, 5–8,
     * 9–12).
     */
    public static final int ACTIVATE = 0;
	public static final int START_SECOND_CHARGING = 1;
	public static final int RELEASE_SECOND = 2;
	public static final int CANCEL_SECOND = 3;
	public static final int ACTIVATE_SECOND = 4;
	public static final int START_THIRD_CHARGING = 5;
	public static final int RELEASE_THIRD = 6;
	public static final int CANCEL_THIRD = 7;
	public static final int ACTIVATE_THIRD = 8;
	public static final int START_ULTIMATE_CHARGING = 9;
	public static final int RELEASE_ULTIMATE = 10;
	public static final int CANCEL_ULTIMATE = 11;
	public static final int ACTIVATE_ULTIMATE = 12;

    public static final Type<ArrogantWaterDragonSkillPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("nera_jadis", "arrogant_water_dragon_skill"));
    public static final StreamCodec<FriendlyByteBuf, ArrogantWaterDragonSkillPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ArrogantWaterDragonSkillPayload::action,
            ArrogantWaterDragonSkillPayload::new
    );
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
