/*
 * Base task that files every info task under Gradle's help group.
 */
package chain.base.build.gradle.plugs.module

import org.gradle.api.DefaultTask

class AbstractInfoTask extends DefaultTask {
	AbstractInfoTask() {
		group = ChainModuleConstants.HELP_GROUP
	}
}
