// Stand-in for the Fabric loader's common entrypoint interface.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
