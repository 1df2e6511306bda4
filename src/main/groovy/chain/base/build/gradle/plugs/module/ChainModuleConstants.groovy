/*
 * Shared names for the task groups, the info task, the convention object and the context and
 * module extensions.
 */
package chain.base.build.gradle.plugs.module

class ChainModuleConstants {
	public static final String TASK_GROUP = 'chain'
	public static final String HELP_GROUP = 'help'

	public static final String INFO_TASK_NAME = "chainCompInfo"

	public static final String MODULE_CONVENTION_NAME = 'chainModuleConvention'
	public static final String CONTEXT_EXT_NAME = 'chain'
	public static final String MODULE_EXT_NAME = 'chainModule'

}
