/*
 * The context extension, registered by ChainModulePlugin under ChainModuleConstants.CONTEXT_EXT_NAME
 * and handed to every chosen subproject: shortName starts the sibling path
 * ":<shortName>-<reg>-<comp>", group is printed by the info tasks.
 */
package chain.base.build.gradle.plugs.module

class ChainContextExtension extends AbstractModuleExtension {
	String shortName
	String group

	ChainContextExtension(final String shortName, final String group) {
		this.shortName = shortName
		this.group = group
	}

	@Override
	String toString() {
		return ChainModuleConstants.CONTEXT_EXT_NAME + "{shortName=" + shortName + ", group=" + group + "}"
	}
}
