// Stand-in for the mixin loader's @Accessor part: a Java agent that gives each accessor mixin's target class the interface and the field getters and setters it names (injectors are not applied).
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class AccessorAgent {
    private static final Pattern MIXIN_CONFIG = Pattern.compile("(?m)^\\s*config\\s*=\\s*\"([^\"]+)\"");
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String ACCESSOR = "Lorg/spongepowered/asm/mixin/gen/Accessor;";

    private record Accessor(String interfaceName, String method, String descriptor, String field) {
    }

    private AccessorAgent() {
    }

    public static void premain(String arguments, Instrumentation instrumentation) {
        Map<String, List<Accessor>> byTarget = readAccessors(ClassLoader.getSystemClassLoader());
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                    ProtectionDomain domain, byte[] bytes) {
                List<Accessor> accessors = byTarget.get(className);
                return accessors == null ? null : apply(bytes, accessors);
            }
        });
    }

    /** Every @Accessor of the mixin classes listed in the mixin configs that the mods' neoforge.mods.toml name. */
    static Map<String, List<Accessor>> readAccessors(ClassLoader loader) {
        Map<String, List<Accessor>> byTarget = new HashMap<>();
        try {
            for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                Matcher matcher = MIXIN_CONFIG.matcher(read(toml.openStream()));
                while (matcher.find()) {
                    JsonObject config = JsonParser.parseString(read(loader.getResourceAsStream(matcher.group(1))))
                            .getAsJsonObject();
                    String mixinPackage = config.get("package").getAsString();
                    // All three lists are applied here, unlike Mixin, which applies the client
                    // list only on a client and the server list only on a dedicated server.
                    for (String side : List.of("mixins", "client", "server")) {
                        if (config.has(side)) {
                            for (JsonElement name : config.getAsJsonArray(side)) {
                                readMixin(loader, mixinPackage + "." + name.getAsString(), byTarget);
                            }
                        }
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return byTarget;
    }

    private static void readMixin(ClassLoader loader, String className, Map<String, List<Accessor>> byTarget)
            throws IOException {
        ClassNode mixin = new ClassNode();
        try (InputStream stream = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
            new ClassReader(stream).accept(mixin, ClassReader.SKIP_CODE);
        }
        AnnotationNode target = annotation(mixin.visibleAnnotations, mixin.invisibleAnnotations, MIXIN);
        if (target == null || mixin.methods == null) {
            return;
        }
        for (MethodNode method : mixin.methods) {
            AnnotationNode accessor = annotation(method.visibleAnnotations, method.invisibleAnnotations, ACCESSOR);
            if (accessor != null) {
                // Only the classes in the @Mixin value count as targets here, while Mixin also
                // takes class names from its targets attribute.
                for (Object type : (List<?>) value(target, "value")) {
                    byTarget.computeIfAbsent(((Type) type).getInternalName(), key -> new ArrayList<>())
                            .add(new Accessor(mixin.name, method.name, method.desc, (String) value(accessor, "value")));
                }
            }
        }
    }

    /** The target class implementing the accessor interfaces: a getter reads its field, a setter writes it. */
    static byte[] apply(byte[] bytes, List<Accessor> accessors) {
        ClassNode target = new ClassNode();
        new ClassReader(bytes).accept(target, 0);
        for (Accessor accessor : accessors) {
            if (!target.interfaces.contains(accessor.interfaceName())) {
                target.interfaces.add(accessor.interfaceName());
            }
            FieldNode field = target.fields.stream().filter(candidate -> candidate.name.equals(accessor.field()))
                    .findFirst().orElseThrow(() -> new IllegalStateException(
                            "No field " + accessor.field() + " in " + target.name + " for " + accessor.interfaceName()));
            Type fieldType = Type.getType(field.desc);
            boolean setter = Type.getReturnType(accessor.descriptor()) == Type.VOID_TYPE;
            // Each accessor becomes a public instance method that loads this first, unlike Mixin,
            // which can also make static accessors for static fields.
            MethodNode method = new MethodNode(Opcodes.ACC_PUBLIC, accessor.method(), accessor.descriptor(), null, null);
            method.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
            if (setter) {
                method.instructions.add(new VarInsnNode(fieldType.getOpcode(Opcodes.ILOAD), 1));
                method.instructions.add(new FieldInsnNode(Opcodes.PUTFIELD, target.name, field.name, field.desc));
                method.instructions.add(new InsnNode(Opcodes.RETURN));
            } else {
                method.instructions.add(new FieldInsnNode(Opcodes.GETFIELD, target.name, field.name, field.desc));
                method.instructions.add(new InsnNode(fieldType.getOpcode(Opcodes.IRETURN)));
            }
            target.methods.add(method);
        }
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        target.accept(writer);
        return writer.toByteArray();
    }

    private static AnnotationNode annotation(List<AnnotationNode> visible, List<AnnotationNode> invisible,
            String descriptor) {
        List<AnnotationNode> all = new ArrayList<>();
        all.addAll(visible == null ? List.of() : visible);
        all.addAll(invisible == null ? List.of() : invisible);
        return all.stream().filter(node -> node.desc.equals(descriptor)).findFirst().orElse(null);
    }

    private static Object value(AnnotationNode annotation, String name) {
        for (int index = 0; index + 1 < annotation.values.size(); index += 2) {
            if (annotation.values.get(index).equals(name)) {
                return annotation.values.get(index + 1);
            }
        }
        return null;
    }

    private static String read(InputStream stream) throws IOException {
        try (stream) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
