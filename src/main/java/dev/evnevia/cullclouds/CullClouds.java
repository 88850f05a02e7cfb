package dev.evnevia.cullclouds;

import net.fabricmc.api.ClientModInitializer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CullClouds implements ClientModInitializer {
	public static final Logger LOGGER = LogManager.getLogger("cullclouds");

	@Override
	public void onInitializeClient() {
		// Runs once at client start-up and is the only line the mod logs.
		LOGGER.info("[Cull Clouds] eeeeeee");
	}
}
