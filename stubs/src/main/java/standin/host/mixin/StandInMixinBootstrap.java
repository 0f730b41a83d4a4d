// Stand-in for the Mixin bootstrap service of Forge's ModLauncher (org.spongepowered.asm.service.IMixinServiceBootstrap):
// names StandInMixinService as the service this host boots.
package standin.host.mixin;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public final class StandInMixinBootstrap implements IMixinServiceBootstrap {
    @Override public String getName() { return StandInMixinService.NAME; }
    @Override public String getServiceClassName() { return StandInMixinService.class.getName(); }
    @Override public void bootstrap() {}
}
