/*
 * Holds build conventions: the build directory name, the context extension name, a registry from
 * short component keys to plugin classes, and default dependency lists per component. Both lookups
 * return null for a key that is not registered.
 */
package chain.base.build.gradle.plugs.module

import chain.base.build.gradle.plugs.module.core.ChainCorePlugin
import chain.base.build.gradle.plugs.module.kafka.ChainKafkaPlugin
import chain.base.build.gradle.plugs.module.mod.ChainDataPlugin
import chain.base.build.gradle.plugs.module.mod.ChainModPlugin
import chain.base.build.gradle.plugs.module.mule.ChainMulePlugin
import chain.base.build.gradle.plugs.module.rest.ChainRestPlugin
import chain.base.build.gradle.plugs.module.test.ChainTestPlugin
import chain.base.build.gradle.plugs.module.web.ChainTagsPlugin
import chain.base.build.gradle.plugs.module.web.ChainWebPlugin

import org.gradle.api.Plugin

class ChainModuleConvention {
	public String buildDirName = 'target'
	public String contextName = ChainModuleConstants.CONTEXT_EXT_NAME
	public Map<String, Class> compPlugins = new HashMap<>()
	/**
	 * Each value is a three-item list holding compile, testCompile and runtime dependency
	 * coordinates, in that order.
	 */
	public Map<String, List> compDependencies = new HashMap<>()

	public ChainModuleConvention() {
		compPlugins.put("core", ChainCorePlugin)
		compPlugins.put("db", ChainDataPlugin)
		compPlugins.put("kafka", ChainKafkaPlugin)
		compPlugins.put("mod", ChainModPlugin)
		compPlugins.put("rest", ChainRestPlugin)
		compPlugins.put("mule", ChainMulePlugin)
		compPlugins.put("tags", ChainTagsPlugin)
		compPlugins.put("test", ChainTestPlugin)
		compPlugins.put("web", ChainWebPlugin)

		compDependencies.put("chainMod",
				[
						[], //compile Dependencies
						[], //testCompile Dependencies
						['log4j:log4j:1.2.17'] //runtime Dependencies
				])
	}

	/**
	 * Returns the plugin class for a key such as "web", or null for an unknown key.
	 */
	Class<Plugin> findCompPluginClass(final String name) {
		return compPlugins.get(name)
	}

	/**
	 * Gives the dependency lists for a key as an array, so "chainMod" yields its three lists;
	 * unknown keys give null.
	 */
	Object[] findCompDefaults(final String key) {
		return compDependencies.get(key)
	}

	@Override
	public String toString() {
		// Reports only how many plugins and dependency entries are registered, not their contents,
		// and leaves out contextName.
		return "ChainModuleConvention{" +
				"buildDirName='" + buildDirName + "'" +
				", compPlugins=" + compPlugins.size() +
				", compDependencies=" + compDependencies.size() +
				"}"
	}
}
