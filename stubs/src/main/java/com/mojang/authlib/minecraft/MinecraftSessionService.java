// Stand-in for com.mojang.authlib.minecraft.MinecraftSessionService: looks up full profiles by id.
package com.mojang.authlib.minecraft;

import java.util.UUID;

import com.mojang.authlib.yggdrasil.ProfileResult;

public interface MinecraftSessionService {
    /** The profile with that id, or null when it is not known. */
    ProfileResult fetchProfile(UUID profileId, boolean requireSecure);
}
