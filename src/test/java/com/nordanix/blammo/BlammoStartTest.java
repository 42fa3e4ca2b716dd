package com.nordanix.blammo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BlammoStartTest extends GameTestBase {

	@Test
	public void googleStart() throws Exception {
		startGame("google");
		assertEquals(Blammo.MARKET_TYPE_GOOGLE, Blammo.m_marketType);
		assertSame(blammo, Blammo.instance);
		surface(1280, 720);
		frame();
		System.out.println(engine());
	}

	@Test
	public void amazonStart() throws Exception {
		startGame("amazon");
		assertEquals(Blammo.MARKET_TYPE_AMAZON, Blammo.m_marketType);
		surface(1280, 720);
		frame();
		System.out.println(engine());
	}
}
