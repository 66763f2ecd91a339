// Stand-in for com.mojang.authlib.yggdrasil.ProfileResult: the answer of a profile look-up.
package com.mojang.authlib.yggdrasil;

import com.mojang.authlib.GameProfile;

public record ProfileResult(GameProfile profile) {
}
