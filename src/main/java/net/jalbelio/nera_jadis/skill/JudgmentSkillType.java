/*
 * Fixes four judgment skills, each carrying a numeric id, a cooldown and a translation key, and
 * maps a numeric id back to its skill.
 */
package net.jalbelio.nera_jadis.skill;

/**
 * Judgment skill types with their ids, cooldowns and translation keys.
 */
public enum JudgmentSkillType {

    /**
     * Cooldowns are in game ticks: at 20 ticks per second, 200 is 10 seconds and 3600 is 3
     * minutes.
     */
    ALL_CREATION_PUNISHMENT(0, 200, "skill.nera_jadis.all_creation_punishment"),
    SANCTION_IMPACT(1, 100, "skill.nera_jadis.sanction_impact"),
    LIFE_ARBITRATION(2, 400, "skill.nera_jadis.life_arbitration"),
    END_DIMENSION_JUDGMENT(3, 3600, "skill.nera_jadis.end_dimension_judgment");

    private final int id;
    private final int cooldownTicks;
    private final String translationKey;

    JudgmentSkillType(int id, int cooldownTicks, String translationKey) {
        this.id = id;
        this.cooldownTicks = cooldownTicks;
        this.translationKey = translationKey;
    }

    public int id() {
        return id;
    }

    public int cooldownTicks() {
        return cooldownTicks;
    }

    public String translationKey() {
        return translationKey;
    }

    /**
     * Searches values() linearly by the declared id, not by ordinal. Any id outside 0 to 3 returns
     * null, which callers must handle.
     */
    public static JudgmentSkillType byId(int id) {
        for (JudgmentSkillType skill : values()) {
            if (skill.id == id) return skill;
        }
        return null;
    }
}
