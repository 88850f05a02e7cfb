/*
 * Boots the launcher once while capturing standard output, then has it build clouds for a chosen
 * cloud mode, layer offset and colour. Each returned vertex is a float array laid out as x, y, z,
 * u, v, red, green, blue, alpha and the normal's x, y, z. The tests check the start-up log line,
 * which faces cell mode keeps, their shading and texture offset, and the single layer of the other
 * mode.
 */
package dev.evnevia.cullclouds;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.loader.ClientLauncher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the mod through the launcher, which applies its mixin as the loader does.
 */
class CullCloudsTest {
	/**
	 * Filled once in start, before any test runs, and read only by the log test.
	 */
	private static String startOutput;

	@BeforeAll
	static void start() throws Exception {
		// Output is captured here because boot caches its loader, so later boot calls made through
		// clouds print nothing again; restoring System.out in finally keeps a failing boot from
		// leaving output redirected.
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			ClientLauncher.boot();
		} finally {
			System.setOut(out);
		}
		startOutput = captured.toString();
	}

	@Test
	void startUpLogsOnTheModLogger() {
		assertTrue(startOutput.contains("INFO  cullclouds - [Cull Clouds] eeeeeee"), startOutput);
	}

	@Test
	void cellModeKeepsTheFacesTheCameraSees() throws Exception {
		// Below the layer the camera sees the bottoms, above it the tops, and on both the sides that face it.
		for (float[] vertex : cells(200, 64, 0, 312, 192, 312, 192)) {
			assertTrue(seen(vertex));
		}
		for (float[] vertex : cells(-10, 0, 64, 312, 192, 312, 192)) {
			assertTrue(seen(vertex));
		}
		// Inside it (cloudY = -4) the centre cell alone also keeps its bottom and the first slice of each side.
		for (float[] vertex : cells(-2, 1, 1, 313, 193, 313, 193)) {
			assertTrue(seen(vertex) || vertex[0] >= 0 && vertex[0] <= 8 && vertex[2] >= 0 && vertex[2] <= 8);
		}
	}

	@Test
	void cellModeShadesEachSideAndOffsetsTheTexture() throws Exception {
		// x = 512.7 floors to 512, which moves every U by 2.0.
		for (float[] vertex : ClientLauncher.clouds("field_18164", 512.7, -2, 0, 1, 0.5, 0.25)) {
			// Up faces get shade 1, down 0.7, x sides 0.9 and z sides 0.8, scaling the colour,
			// with alpha fixed at 0.8; a down face of colour (1, 0.5, 0.25) gives (0.7, 0.35,
			// 0.175, 0.8).
			float shade = vertex[10] > 0 ? 1 : vertex[10] < 0 ? 0.7F : vertex[9] != 0 ? 0.9F : 0.8F;
			assertArrayEquals(new float[] {shade, 0.5F * shade, 0.25F * shade, 0.8F}, Arrays.copyOfRange(vertex, 5, 9));
			// Only top and bottom faces have their UV checked: u = x / 256 + 2, so x = 8 gives
			// 2.03125.
			if (vertex[10] != 0) {
				assertArrayEquals(new float[] {vertex[0] * 0.00390625F + 2, vertex[2] * 0.00390625F}, Arrays.copyOfRange(vertex, 3, 5));
			}
		}
	}

	@Test
	void otherModeBuildsOneFlatLayer() throws Exception {
		List<float[]> vertices = ClientLauncher.clouds("field_18163", 0, -10, 0, 1, 0.5, 0.25);
		// Four quads, all facing down.
		assertArrayEquals(new int[] {4, 0, 0, 0, 0, 0}, ClientLauncher.facing(vertices));
		for (float[] vertex : vertices) {
			assertEquals(-12, vertex[1]);
			assertArrayEquals(new float[] {1, 0.5F, 0.25F, 0.8F, 0, -1, 0}, Arrays.copyOfRange(vertex, 5, 12));
		}
		// The layer spans from -32 to 32 on both x and z.
		assertEquals(-32, vertices.stream().mapToDouble(vertex -> Math.min(vertex[0], vertex[2])).min().getAsDouble());
		assertEquals(32, vertices.stream().mapToDouble(vertex -> Math.max(vertex[0], vertex[2])).max().getAsDouble());
	}

	private static List<float[]> cells(double y, int... facing) throws Exception {
		List<float[]> vertices = ClientLauncher.clouds("field_18164", 0, y, 0, 1, 0.5, 0.25);
		assertArrayEquals(facing, ClientLauncher.facing(vertices));
		return vertices;
	}

	/**
	 * The camera sits at the origin, so a face is seen when its position and normal point opposite
	 * ways; a vertex at y = -5 with an up normal gives -5, a top seen from above.
	 */
	private static boolean seen(float[] vertex) {
		return vertex[0] * vertex[9] + vertex[1] * vertex[10] + vertex[2] * vertex[11] < 0;
	}
}
