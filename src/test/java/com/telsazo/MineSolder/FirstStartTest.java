/*
 * Starts a server on a fresh folder and checks the first enable. The default Settings.yml,
 * SkillSettings.yml and Solder/sample.yml appear, the solder table exists, and the skill settings
 * load. The client channel and commands also answer. The second test rewrites Settings.yml and
 * reloads it to check that each field takes its declared type.
 */
package com.telsazo.MineSolder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telsazo.MineSolder.Config.ConfigurationLoader;
import com.telsazo.MineSolder.Config.Settings;
import com.telsazo.MineSolder.Config.SkillSettings;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J1 on a server folder that has never seen the plugin. */
class FirstStartTest extends ServerFixture {

	@BeforeAll
	static void up() throws Exception {
		startServer(false);
	}

	@Test
	void enableWritesDefaultsAndSampleCreatesTableAndRegistersEverything() throws Exception {
		assertTrue(Files.exists(root.resolve("plugins/MineSolder/Settings.yml")));
		assertTrue(Files.exists(root.resolve("plugins/MineSolder/SkillSettings.yml")));
		assertTrue(Files.exists(root.resolve("plugins/MineSolder/Solder/sample.yml")));
		// DELETE reports 0 affected rows only when the table exists; without the table the
		// statement fails instead.
		assertEquals(0, sql("DELETE FROM solder"), "the table exists");
		// skills holds Object values, so cooldown keeps the Integer that YAML parsed.
		assertEquals(Integer.valueOf(5), SkillSettings.I.skills.get("Fireball").get("cooldown"));
		String out = run("join Ann 10", "client Ann Soldier {\"getAllSoldier\":{}}", "cmd Ann solderdebug");
		assertTrue(out.contains("{\"Soldier\":{\"allSoldier\":{\"list\":[],\"max\":3}}}"), out);
		assertTrue(out.contains("调试模式已开启"), out);
	}

	@Test
	void settingsLoaderGivesEachFieldItsDeclaredType() throws Exception {
		Settings shipped = Settings.I;
		Files.writeString(root.resolve("plugins/MineSolder/Settings.yml"),
				"maxSolderSkill: '7'\nmaxCarrySolderPex: {6: a.b}\nexpList: {ZOMBIE: 50}\nlevelNeedExp: [100, 250]\nsolderName: 12\n");
		try {
			ConfigurationLoader.loadYamlConfiguration(SolderPlugin.instance, Settings.class, true);
			Settings s = Settings.I;
			// The quoted '7' still becomes int 7. The key 6 stays an Integer, and 50 and the list
			// entries become Doubles. The number 12 becomes the string "12".
			assertEquals(7, s.maxSolderSkill);
			assertEquals(Map.of(6, "a.b"), s.maxCarrySolderPex);
			assertEquals(Map.of("ZOMBIE", 50.0), s.expList);
			assertEquals(List.of(100.0, 250.0), s.levelNeedExp);
			assertEquals("12", s.solderName);
		} finally {
			// Loading replaced Settings.I through the constructor, so the shipped settings are put
			// back for later tests.
			Settings.I = shipped;
		}
	}
}
