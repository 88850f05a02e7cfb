/*
 * Stands in for Fabric Loader with a launcher for a single mod: the real loader discovers every
 * mod, while this reads only the first fabric.mod.json resource the class path returns.
 */
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

/**
 * Stand-in for Fabric Loader and the game, which no registry serves. It reads fabric.mod.json, boots the
 * real Mixin with the mod's mixin configs, loads the game's and the mod's classes through Mixin's
 * transformer, starts each client entrypoint, then rebuilds the clouds as the game does and prints the
 * faces that came back.
 */
public class ClientLauncher extends ClassLoader {
    private static final ClassLoader CLASSPATH = ClientLauncher.class.getClassLoader();
    private static ClientLauncher game;
    private final IMixinTransformer transformer;

    private ClientLauncher(IMixinTransformer transformer) {
        super(CLASSPATH);
        this.transformer = transformer;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: ClientLauncher <cloud mode: field_18164 or field_18163> <x> <y> <z>");
            System.exit(2);
        }
        List<float[]> vertices = clouds(args[0], Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]), 1, 1, 1);
        int[] facing = facing(vertices);
        System.out.printf("%d faces: down %d, up %d, -x %d, +x %d, -z %d, +z %d%n", vertices.size() / 4,
                facing[0], facing[1], facing[2], facing[3], facing[4], facing[5]);
    }

    /**
     * Counts the quads by the way their normal faces: down, up, -x, +x, -z, +z.
     */
    public static int[] facing(List<float[]> vertices) {
        int[] facing = new int[6];
        int[] normal = {10, 9, 11};
        for (int quad = 0; quad < vertices.size(); quad += 4) {
            for (int axis = 0; axis < 3; axis++) {
                float n = vertices.get(quad)[normal[axis]];
                if (n != 0) {
                    facing[2 * axis + (n > 0 ? 1 : 0)]++;
                }
            }
        }
        return facing;
    }

    /**
     * The game's part: sets the cloud mode and has the world renderer build the clouds of the given colour
     * around the camera, with (x, y, z) the cloud layer's position relative to it.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<float[]> clouds(String mode, double x, double y, double z, double red, double green, double blue) throws Exception {
        ClassLoader loader = boot();
        Class<?> renderer = loader.loadClass("net.minecraft.class_761");
        Class<?> builder = loader.loadClass("net.minecraft.class_287");
        Class<?> color = loader.loadClass("net.minecraft.class_243");
        Object worldRenderer = renderer.getDeclaredConstructor().newInstance();
        Field cloudMode = renderer.getDeclaredField("field_4080");
        cloudMode.setAccessible(true);
        cloudMode.set(worldRenderer, Enum.valueOf((Class) cloudMode.getType(), mode));
        Method build = renderer.getDeclaredMethod("method_3239", builder, double.class, double.class, double.class, color);
        build.setAccessible(true);
        return (List<float[]>) build.invoke(worldRenderer, builder.getDeclaredConstructor().newInstance(), x, y, z,
                color.getConstructor(double.class, double.class, double.class).newInstance(red, green, blue));
    }

    /**
     * Starts the client once: Mixin with the mod's configs, then the mod's client entrypoints.
     */
    public static synchronized ClassLoader boot() throws Exception {
        if (game != null) {
            return game;
        }
        JsonObject mod;
        try (InputStream in = CLASSPATH.getResourceAsStream("fabric.mod.json")) {
            mod = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        Configurator.setRootLevel(Level.INFO);
        MixinBootstrap.init();
        // Each mixins entry must be a string here; the real loader also accepts an object naming a
        // config and an environment, which getAsString rejects by throwing.
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            Mixins.addConfiguration(config.getAsString());
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Service service = (Service) MixinService.getService();
        service.phases.accept(Phase.DEFAULT);
        game = new ClientLauncher(service.transformer());
        // Each client entrypoint must be a string naming a class, and a missing entrypoints object
        // throws; the real loader also accepts objects with a value and an adapter, and treats
        // absent entrypoints as none.
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            ((ClientModInitializer) game.loadClass(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        return game;
    }

    /**
     * Loads the game's and the mod's classes through Mixin's transformer; the JDK, the loader and its
     * libraries come from the class path as they are.
     */
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (name.matches("(java|jdk|sun|org|com\\.google|net\\.fabricmc)\\..*")) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] code = transformer.transformClassBytes(name, name, bytes(name));
                loaded = defineClass(name, code, 0, code.length);
            }
            return loaded;
        }
    }

    private static byte[] bytes(String name) throws ClassNotFoundException {
        try (InputStream in = CLASSPATH.getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    /**
     * The Mixin service of this launcher: classes and their bytes come from the class path.
     */
    public static class Service extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
        private IConsumer<Phase> phases;

        IMixinTransformer transformer() {
            return getInternal(IMixinTransformerFactory.class).createTransformer();
        }

        @Override
        public void wire(Phase phase, IConsumer<Phase> phaseConsumer) {
            phases = phaseConsumer;
        }

        @Override
        public String getName() {
            return "ClientLauncher";
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public IClassProvider getClassProvider() {
            return this;
        }

        @Override
        public IClassBytecodeProvider getBytecodeProvider() {
            return this;
        }

        @Override
        public ITransformerProvider getTransformerProvider() {
            return null;
        }

        @Override
        public IClassTracker getClassTracker() {
            return null;
        }

        @Override
        public IMixinAuditTrail getAuditTrail() {
            return null;
        }

        @Override
        public Collection<String> getPlatformAgents() {
            return List.of();
        }

        @Override
        public IContainerHandle getPrimaryContainer() {
            return new ContainerHandleVirtual(getName());
        }

        @Override
        public InputStream getResourceAsStream(String name) {
            return CLASSPATH.getResourceAsStream(name);
        }

        @Override
        public URL[] getClassPath() {
            return new URL[0];
        }

        @Override
        public Class<?> findClass(String name) throws ClassNotFoundException {
            return findClass(name, true);
        }

        @Override
        public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
            return Class.forName(name, initialize, game);
        }

        @Override
        public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
            return Class.forName(name, initialize, CLASSPATH);
        }

        @Override
        public ClassNode getClassNode(String name) throws ClassNotFoundException {
            return getClassNode(name, true);
        }

        @Override
        public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException {
            return getClassNode(name, runTransformers, 0);
        }

        @Override
        public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException {
            ClassNode node = new ClassNode();
            new ClassReader(bytes(name)).accept(node, readerFlags);
            return node;
        }
    }

    /**
     * Mixin's global properties, kept for the life of the launcher.
     */
    public static class Properties implements IGlobalPropertyService {
        private final Map<IPropertyKey, Object> values = new HashMap<>();

        private record Key(String name) implements IPropertyKey {
        }

        @Override
        public IPropertyKey resolveKey(String name) {
            return new Key(name);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key) {
            return (T) values.get(key);
        }

        @Override
        public void setProperty(IPropertyKey key, Object value) {
            values.put(key, value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key, T defaultValue) {
            return (T) values.getOrDefault(key, defaultValue);
        }

        @Override
        public String getPropertyString(IPropertyKey key, String defaultValue) {
            Object value = values.get(key);
            return value != null ? value.toString() : defaultValue;
        }
    }
}
