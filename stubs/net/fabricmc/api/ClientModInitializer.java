package net.fabricmc.api;

/**
 * Stand-in for Fabric Loader's client entrypoint: the loader calls it once at client start-up.
 */
public interface ClientModInitializer {
    void onInitializeClient();
}
