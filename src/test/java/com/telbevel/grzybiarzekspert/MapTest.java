/*
 * Checks that the map centres on the current position, which is APIActivity.WARSAW before any
 * location is set and the given point after TestHelper.setLocation, and that it shows only the
 * finds near that centre. Finds are compared as lat,lng strings.
 */
package com.telbevel.grzybiarzekspert;

import static com.telbevel.grzybiarzekspert.TestHelper.finds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class MapTest {

	@Test
	public void theMapShowsTheFindsNearItsPosition() throws Exception {
		MainActivity warsaw = TestHelper.startMap();
		assertEquals(APIActivity.WARSAW.latitude, warsaw.map.getCameraPosition().target.latitude, 1e-9);
		assertTrue(finds(warsaw.map).contains("52.244,20.965"));
		assertTrue(finds(warsaw.map).contains("52.2385,20.958"));
		// The find near 50.06,19.94 must not be shown while the map is centred on Warsaw.
		assertFalse(finds(warsaw.map).contains("50.0614,19.9366"));

		TestHelper.setLocation(50.06, 19.94);
		MainActivity krakow = TestHelper.startMap();
		assertEquals(50.06, krakow.map.getCameraPosition().target.latitude, 1e-9);
		assertEquals("[50.0614,19.9366]", finds(krakow.map).toString());
	}
}
