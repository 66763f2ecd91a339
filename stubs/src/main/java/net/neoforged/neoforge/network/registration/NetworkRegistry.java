// Stand-in for net.neoforged.neoforge.network.registration.NetworkRegistry: registered payload types plus the one in-process client link.
package net.neoforged.neoforge.network.registration;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    public enum Direction {
        TO_SERVER,
        TO_CLIENT
    }

    /** One payload type with its codec and handler. */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version) {

        /** Writes the payload into a fresh buffer and reads it back, as a real connection would. */
        @SuppressWarnings("unchecked")
        T roundTrip(CustomPacketPayload payload) {
            FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
            try {
                codec.encode(buffer, (T) payload);
                T decoded = codec.decode(buffer);
                if (buffer.readableBytes() != 0) {
                    throw new IllegalStateException("Payload " + type.id() + " left " + buffer.readableBytes()
                            + " unread bytes");
                }
                return decoded;
            } finally {
                buffer.unwrap().release();
            }
        }

        @SuppressWarnings("unchecked")
        void handle(CustomPacketPayload decoded, IPayloadContext context) {
            handler.handle((T) decoded, context);
        }
    }

    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new LinkedHashMap<>();
    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new LinkedHashMap<>();
    private static final Deque<Runnable> CLIENT_WORK = new ArrayDeque<>();

    private static ServerPlayer localServerPlayer;
    private static Supplier<? extends Player> clientPlayer = () -> null;

    private NetworkRegistry() {}

    static void register(Registration<?> registration, Direction direction) {
        Map<ResourceLocation, Registration<?>> target = direction == Direction.TO_SERVER ? TO_SERVER : TO_CLIENT;
        ResourceLocation id = registration.type().id();
        if (target.containsKey(id)) {
            throw new IllegalStateException("Payload " + id + " is already registered " + direction);
        }
        target.put(id, registration);
    }

    public static Registration<?> getRegistration(ResourceLocation id, Direction direction) {
        return (direction == Direction.TO_SERVER ? TO_SERVER : TO_CLIENT).get(id);
    }

    /** Every payload type registered in that direction, in registration order. */
    public static List<Registration<?>> getRegistrations(Direction direction) {
        return List.copyOf((direction == Direction.TO_SERVER ? TO_SERVER : TO_CLIENT).values());
    }

    /** Links the single in-process client: its server-side player and its client-side player. */
    public static void connectLocalClient(ServerPlayer serverPlayer, Supplier<? extends Player> clientSidePlayer) {
        localServerPlayer = serverPlayer;
        clientPlayer = clientSidePlayer;
    }

    public static void disconnectLocalClient() {
        localServerPlayer = null;
        clientPlayer = () -> null;
        CLIENT_WORK.clear();
    }

    /** Runs the work enqueued by client-bound handlers; the client calls this each tick. */
    public static void runClientWork() {
        List<Runnable> work = new ArrayList<>(CLIENT_WORK);
        CLIENT_WORK.clear();
        for (Runnable runnable : work) {
            runnable.run();
        }
    }

    /** Client to server: the payload arrives from the local client's player and runs its handler now. */
    public static void sendToServer(CustomPacketPayload payload) {
        if (localServerPlayer == null) {
            throw new IllegalStateException("No client is connected to send " + payload.type().id());
        }
        Registration<?> registration = require(payload, Direction.TO_SERVER);
        CustomPacketPayload decoded = registration.roundTrip(payload);
        ServerPlayer sender = localServerPlayer;
        registration.handle(decoded, new Context(sender, false));
    }

    /** Server to client: logged for the player; when it is the local client's player, its handler runs there. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Registration<?> registration = require(payload, Direction.TO_CLIENT);
        CustomPacketPayload decoded = registration.roundTrip(payload);
        player.getPayloadLog().add(decoded);
        // Handlers run only for the linked local player here, while NeoForge delivers to the
        // client of whichever connected player is named.
        if (player == localServerPlayer) {
            registration.handle(decoded, new Context(clientPlayer.get(), true));
        }
    }

    private static Registration<?> require(CustomPacketPayload payload, Direction direction) {
        Registration<?> registration = getRegistration(payload.type().id(), direction);
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered " + direction);
        }
        return registration;
    }

    private record Context(Player player, boolean clientSide) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            // Server-side work runs at once on the calling thread in this stub, while NeoForge
            // queues it for the server's main thread; client work waits for runClientWork.
            if (!clientSide) {
                work.run();
                return CompletableFuture.completedFuture(null);
            }
            CompletableFuture<Void> done = new CompletableFuture<>();
            CLIENT_WORK.add(() -> {
                work.run();
                done.complete(null);
            });
            return done;
        }
    }
}
