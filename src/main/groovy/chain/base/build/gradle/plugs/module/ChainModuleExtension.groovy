/*
 * Per-module settings object holding a log level that defaults to INFO, reg, name, group and the
 * component keys. Its getters are what a subclass overrides to read these values from a parent.
 */
package chain.base.build.gradle.plugs.module

import org.gradle.api.logging.LogLevel

class ChainModuleExtension {
	LogLevel logLevel = LogLevel.INFO
	String reg
	String name
	String group
	private String[] comps

	ChainModuleExtension() {
	}

	ChainModuleExtension(final LogLevel logLevel, final String reg, final String name, final String group, final String... comps) {
		this.logLevel = logLevel
		this.name = name
		this.reg = reg
		this.group = group
		this.comps = comps
	}

	@Override
	public String toString() {
		// Every value goes through its getter, so a subclass that delegates them prints the
		// delegated values.
		return ChainModuleConstants.MODULE_EXT_NAME + "{" +
				"reg=" + getReg() +
				", group=" + getGroup() +
				", components=" + getComps() +
				", logLevel=" + getLogLevel() +
				"}"
	}

	String[] getComps() {
		return comps
	}

	/**
	 * Varargs lets a build script pass several keys, e.g. comps 'core', 'web'.
	 */
	void setComps(final String... comps) {
		this.comps = comps
	}
}
