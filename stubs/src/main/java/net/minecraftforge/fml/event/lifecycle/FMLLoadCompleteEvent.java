// Stand-in for FML's FMLLoadCompleteEvent: enqueued work runs after the event.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.eventbus.api.Event;

public class FMLLoadCompleteEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public void enqueueWork(Runnable runnable) { work.add(runnable); }
    public void runWork() { work.forEach(Runnable::run); }
}
