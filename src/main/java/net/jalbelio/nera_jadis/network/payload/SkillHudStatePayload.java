/*
 * Holds a snapshot of skill HUD state: a weapon code, four slots (first, second, third, ultimate)
 * each with remaining and total counts and its own revision, an overall revision, and a hardReset
 * flag. Because the record is immutable, the with* methods build copies that change one part and
 * keep the rest. The two shorter constructors fill the slot revisions for callers that track only
 * one revision or none. A hand-written codec puts all fifteen components on the wire, and its
 * encode and decode must list them in the same order.
 */
package net.jalbelio.nera_jadis.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SkillHudStatePayload(long revision, int weaponId, int firstRemaining, int firstTotal, long firstRevision,
		int secondRemaining, int secondTotal, long secondRevision, int thirdRemaining, int thirdTotal, long thirdRevision,
		int ultimateRemaining, int ultimateTotal, long ultimateRevision, boolean hardReset) implements CustomPacketPayload {
	/**
	 * These codes are the values weaponId is meant to take, with NONE (0) for no weapon. The codec
	 * does not enforce them.
	 */
	public static final int NONE = 0;
	public static final int JUDGMENT = 1;
	public static final int RESTRICTED_JUDGMENT = 2;
	public static final int SKY_SPEAR = 3;
	public static final int WATER_DRAGON = 4;
	public static final int CHANTING_DEMON = 5;
	public static final int UNNAMED_SHORT_SWORD = 6;
	public static final int FATE_BOND = 7;
	public static final int PLAIN_STAFF = 8;

	/**
	 * Copies the single overall revision into all four slot revisions. For example, revision 7
	 * yields firstRevision, secondRevision, thirdRevision and ultimateRevision all equal to 7.
	 */
	public SkillHudStatePayload(long revision, int weaponId, int firstRemaining, int firstTotal,
			int secondRemaining, int secondTotal, int thirdRemaining, int thirdTotal, int ultimateRemaining,
			int ultimateTotal, boolean hardReset) {
		this(revision, weaponId, firstRemaining, firstTotal, revision, secondRemaining, secondTotal,
				revision, thirdRemaining, thirdTotal, revision, ultimateRemaining, ultimateTotal,
				revision, hardReset);
	}

	/**
	 * Every revision, overall and per slot, becomes 0, and hardReset becomes false, so only the
	 * weapon and slot counts carry information.
	 */
	public SkillHudStatePayload(int weaponId, int firstRemaining, int firstTotal, int secondRemaining, int secondTotal,
			int thirdRemaining, int thirdTotal, int ultimateRemaining, int ultimateTotal) {
		this(0, weaponId, firstRemaining, firstTotal, 0, secondRemaining, secondTotal, 0, thirdRemaining,
				thirdTotal, 0, ultimateRemaining, ultimateTotal, 0, false);
	}

	/**
	 * Replaces only the overall revision. The slot revisions and hardReset are copied unchanged,
	 * so bumping the snapshot revision does not mark any slot as changed.
	 */
	public SkillHudStatePayload withRevision(long nextRevision) {
		return new SkillHudStatePayload(nextRevision, weaponId, firstRemaining, firstTotal, firstRevision,
				secondRemaining, secondTotal, secondRevision, thirdRemaining, thirdTotal, thirdRevision,
				ultimateRemaining, ultimateTotal, ultimateRevision, hardReset);
	}

	/**
	 * The converse of withRevision: it sets the four slot revisions in first, second, third,
	 * ultimate order and keeps the overall revision and hardReset.
	 */
	public SkillHudStatePayload withSlotRevisions(long first, long second, long third, long ultimate) {
		return new SkillHudStatePayload(revision, weaponId, firstRemaining, firstTotal, first,
				secondRemaining, secondTotal, second, thirdRemaining, thirdTotal, third, ultimateRemaining,
				ultimateTotal, ultimate, hardReset);
	}

	/**
	 * Returns a copy with only the hardReset flag changed.
	 */
	public SkillHudStatePayload withHardReset(boolean reset) {
		return new SkillHudStatePayload(revision, weaponId, firstRemaining, firstTotal, firstRevision,
				secondRemaining, secondTotal, secondRevision, thirdRemaining, thirdTotal, thirdRevision,
				ultimateRemaining, ultimateTotal, ultimateRevision, reset);
	}

	/**
	 * Maps slot index 0–3 to first, second, third and ultimate. Any other index throws, so
	 * slotRevision(4) raises IndexOutOfBoundsException with the message "skill slot 4".
	 */
	public long slotRevision(int slot) {
		return switch (slot) {
			case 0 -> firstRevision;
			case 1 -> secondRevision;
			case 2 -> thirdRevision;
			case 3 -> ultimateRevision;
			default -> throw new IndexOutOfBoundsException("skill slot " + slot);
		};
	}

	public static final Type<SkillHudStatePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("nera_jadis", "skill_hud_state"));
	/**
	 * Written by hand as an anonymous codec. The five revisions go as VarLong and the other ints
	 * as VarInt, with hardReset as a boolean byte at the end. Adding a component means changing
	 * decode, encode and the canonical parameter order together.
	 */
	public static final StreamCodec<FriendlyByteBuf, SkillHudStatePayload> STREAM_CODEC = new StreamCodec<>() {
		@Override
		public SkillHudStatePayload decode(FriendlyByteBuf buffer) {
			// Java evaluates arguments left to right, so these reads consume the buffer in exactly
			// the canonical constructor's parameter order. Any read must line up with the write at
			// the same position in encode.
			return new SkillHudStatePayload(buffer.readVarLong(), buffer.readVarInt(), buffer.readVarInt(),
					buffer.readVarInt(), buffer.readVarLong(), buffer.readVarInt(), buffer.readVarInt(),
					buffer.readVarLong(), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarLong(),
					buffer.readVarInt(), buffer.readVarInt(), buffer.readVarLong(), buffer.readBoolean());
		}

		@Override
		public void encode(FriendlyByteBuf buffer, SkillHudStatePayload payload) {
			// The write order mirrors decode: overall revision and weapon first, then remaining,
			// total and revision for each slot in turn, and hardReset last.
			buffer.writeVarLong(payload.revision());
			buffer.writeVarInt(payload.weaponId());
			buffer.writeVarInt(payload.firstRemaining());
			buffer.writeVarInt(payload.firstTotal());
			buffer.writeVarLong(payload.firstRevision());
			buffer.writeVarInt(payload.secondRemaining());
			buffer.writeVarInt(payload.secondTotal());
			buffer.writeVarLong(payload.secondRevision());
			buffer.writeVarInt(payload.thirdRemaining());
			buffer.writeVarInt(payload.thirdTotal());
			buffer.writeVarLong(payload.thirdRevision());
			buffer.writeVarInt(payload.ultimateRemaining());
			buffer.writeVarInt(payload.ultimateTotal());
			buffer.writeVarLong(payload.ultimateRevision());
			buffer.writeBoolean(payload.hardReset());
		}
	};

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
