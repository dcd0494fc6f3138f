package lorvario.common.gdx.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import lorvario.common.gdx.audio.impl.unit.info.SoundInfo;
import lorvario.common.gdx.audio.impl.unit.info.SoundSettingsInfo;
import lorvario.xstream.impl.XStreamBeanFactory;

public class InfoApiImplTest {

	@Test
	public void infoFileIsReadIntoItsType() {
		InfoApiImpl api = new InfoApiImpl();
		api.xstreamBeanFactory = new XStreamBeanFactory<Object, String>();

		SoundSettingsInfo info = api.loadInfo(SoundSettingsInfo.class, "gdxtest/SoundSettingsInfo.xml");

		assertEquals("click", info.buttonClickSoundId);
		assertEquals(3, info.maxSameSoundsPlay);
		assertEquals(1f, info.musicFadeInDuration, 0);
		assertEquals(2, info.soundInfos.size());
		SoundInfo dig = info.soundInfos.get(0);
		assertEquals("dig", dig.id);
		assertEquals(0.5f, dig.volume, 0);
		assertEquals(Integer.valueOf(2), dig.varieties);
		assertTrue(info.soundInfos.get(1).loop);
		assertEquals("coin2", info.soundInfos.get(1).soundId);
	}
}
