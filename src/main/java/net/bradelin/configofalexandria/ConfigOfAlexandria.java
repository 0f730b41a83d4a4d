/*
 * Sets the mod up with Forge when it is constructed. Loot modifiers and a load-complete hook go on
 * the mod event bus, and networking is registered. Handlers from the data, recipe, spawn and
 * common-event classes are attached to the global game bus, and client-only setup runs last. Where
 * a priority is given, it decides the order in which listeners of the same event run.
 */
package net.bradelin.configofalexandria;

import net.bradelin.configofalexandria.client.AlexandriaClient;
import net.bradelin.configofalexandria.compat.curios.CuriosCompat;
import net.bradelin.configofalexandria.data.ItemTagRuntime;
import net.bradelin.configofalexandria.event.CommonEvents;
import net.bradelin.configofalexandria.event.RecipeFilter;
import net.bradelin.configofalexandria.event.SpawnFilter;
import net.bradelin.configofalexandria.loot.AlexandriaLootModifiers;
import net.bradelin.configofalexandria.network.AlexandriaNetwork;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(ConfigOfAlexandria.MOD_ID)
public final class ConfigOfAlexandria {
    public static final String MOD_ID = "the_config_of_alexandria";

    /**
     * Forge passes the loading context into the constructor, and the mod-specific event bus comes
     * from that context.
     */
    public ConfigOfAlexandria(FMLJavaModLoadingContext context) {
        IEventBus modBus = context.getModEventBus();

        // Registration happens on the mod bus so that the modifiers take part in Forge's
        // registration phase.
        AlexandriaLootModifiers.register(modBus);

        // The Curios listeners are registered once every mod has finished loading.
        modBus.addListener((FMLLoadCompleteEvent event) -> event.enqueueWork(CuriosCompat::registerLateListeners));

        AlexandriaNetwork.register();

        // Gameplay and server events fire on this global bus, which is separate from the mod bus
        // used above.
        IEventBus bus = MinecraftForge.EVENT_BUS;

        // HIGHEST makes this handler run before listeners of its event at default priority, while
        // the LOWEST handlers below run after them.
        bus.addListener(EventPriority.HIGHEST, ItemTagRuntime::onTagsUpdated);
        bus.addListener(RecipeFilter::onAddReloadListeners);
        bus.addListener(EventPriority.LOWEST, ItemTagRuntime::onTagConsumersUpdated);
        bus.addListener(EventPriority.LOWEST, RecipeFilter::onTagsUpdated);
        bus.addListener(RecipeFilter::onServerStopped);
        bus.addListener(CommonEvents::onAddReloadListeners);
        bus.addListener(CommonEvents::onRegisterCommands);
        bus.addListener(CommonEvents::onDatapackSync);
        bus.addListener(CommonEvents::onPlayerLoggedIn);
        // LOWEST lets other listeners for server start, including those of other mods, act before
        // these two handlers.
        bus.addListener(EventPriority.LOWEST, CommonEvents::onServerAboutToStart);
        bus.addListener(EventPriority.LOWEST, CommonEvents::onServerStarted);
        bus.addListener(CommonEvents::onServerStopped);
        bus.addListener(SpawnFilter::onFinalizeSpawn);
        // HIGHEST lets this handler see an entity joining before listeners at lower priority do.
        bus.addListener(EventPriority.HIGHEST, SpawnFilter::onEntityJoin);

        // Client-only setup.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> AlexandriaClient.init(bus));
    }
}
