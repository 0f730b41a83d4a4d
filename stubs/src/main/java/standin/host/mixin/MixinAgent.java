// Stand-in for ModLauncher's class transformation: a Java agent that boots Mixin and runs its transformer on every class as it loads.
package standin.host.mixin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent {
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "org/objectweb/", "standin/host/mixin/", "org/junit/", "org/apache/maven/",
            "com/google/", "it/unimi/", "io/netty/", "org/slf4j/"};
    private static final ThreadLocal<Boolean> BUSY = ThreadLocal.withInitial(() -> false);

    private MixinAgent() {}

    public static void premain(final String args, final Instrumentation inst) throws ReflectiveOperationException {
        MixinBootstrap.init();
        // Only this one mixin config is applied, whereas ModLauncher gathers the configs that each
        // mod's manifest names.
        Mixins.addConfiguration("the_config_of_alexandria.mixins.json");
        // This moves Mixin straight to the DEFAULT phase when the agent starts, where under
        // ModLauncher the phases advance as the launch proceeds.
        final Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, Phase.INIT);
        gotoPhase.invoke(null, Phase.DEFAULT);
        final IMixinTransformer mixin = ((StandInMixinService) MixinService.getService()).transformerFactory().createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(final ClassLoader loader, final String name, final Class<?> redefined,
                                    final ProtectionDomain domain, final byte[] bytes) {
                if (loader == null || name == null || redefined != null || BUSY.get() || skipped(name)) {
                    return null;
                }
                BUSY.set(true);
                try {
                    final String dotted = name.replace('/', '.');
                    final byte[] out = mixin.transformClassBytes(dotted, dotted, bytes);
                    return out == bytes ? null : out;
                } catch (final Throwable t) {
                    // The JVM swallows a transformer's exceptions; print so a failed mixin is seen.
                    System.err.println("Mixin failed on " + name + ": " + t);
                    t.printStackTrace();
                    throw t;
                } finally {
                    BUSY.set(false);
                }
            }
        });
    }

    private static boolean skipped(final String name) {
        for (final String prefix : SKIPPED) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
