/*
 * Module extension that reads group, log level, components and reg from a parent extension, so a
 * component shares its module's settings while keeping its own name.
 */
package chain.base.build.gradle.plugs.module

import org.gradle.api.logging.LogLevel

class ChainModuleCompExt extends ChainModuleExtension {
	private final ChainModuleExtension parent

	ChainModuleCompExt(final ChainModuleExtension parent) {
		this.parent = parent
	}

	@Override
	String getGroup() {
		return parent.group
	}

	@Override
	LogLevel getLogLevel() {
		return parent.logLevel
	}

	// reading an unknown property is an error
	def propertyMissing(String name) {
		// The message names the class and property, e.g. ChainModuleCompExt.foo.
		throw new NullPointerException(getClass().getSimpleName() + "." + name)
	}

	// writing an unknown property is silently ignored
	def propertyMissing(String name, def arg) {
		return null
	}

	@Override
	String[] getComps() {
		return parent.getComps()
	}

	@Override
	String getReg() {
		return parent.reg
	}
}
