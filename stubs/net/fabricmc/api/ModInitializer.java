/* Stand-in for Fabric Loader's main entry point interface. */
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
