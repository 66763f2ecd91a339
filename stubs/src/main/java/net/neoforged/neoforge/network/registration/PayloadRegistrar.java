// Stand-in for net.neoforged.neoforge.network.registration.PayloadRegistrar: records each payload type's codec and handler.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    /** A registrar whose payloads carry the given protocol version. */
    public PayloadRegistrar versioned(String newVersion) {
        return new PayloadRegistrar(newVersion);
    }

    /** Client-to-server payload. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        NetworkRegistry.register(new NetworkRegistry.Registration<>(type, codec, handler, version),
                NetworkRegistry.Direction.TO_SERVER);
        return this;
    }

    /** Server-to-client payload. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        NetworkRegistry.register(new NetworkRegistry.Registration<>(type, codec, handler, version),
                NetworkRegistry.Direction.TO_CLIENT);
        return this;
    }
}
