/*
 * Gradle plugin for the chainMod component: it lists java-library among its plugins, sets up its
 * component extension, and holds the context and module extensions, looked up at apply time and
 * again after evaluation.
 */
package chain.base.build.gradle.plugs.module.mod

import chain.base.build.gradle.plugs.module.ChainModuleConstants
import chain.base.build.gradle.plugs.module.CompExt
import chain.base.build.gradle.plugs.module.CompPluginBase

import org.gradle.api.Project

class ChainDataPlugin extends CompPluginBase {
	ChainDataPlugin() {
		TAG = '[ChainModPlugin]'
		compName = 'chainMod'
		plugs += ['java-library']
	}
	
	void apply(Project project) {
		super.applyProject(project)
		// findByName yields null when an extension is not yet registered, so both fields may be
		// null until afterEvaluate runs.
		context = project.extensions.findByName(ChainModuleConstants.CONTEXT_EXT_NAME)
		module = project.extensions.findByName(ChainModuleConstants.MODULE_EXT_NAME)

		CompExt compExt = initCompExt(project, true)

	    logger.log(LVL,"${TAG} init compExt ${compExt} $module")
		// re-read the extensions once the build script has configured them
		project.afterEvaluate {
			context = project.extensions.findByName(ChainModuleConstants.CONTEXT_EXT_NAME)
			// Unlike the earlier lookup, getByName here fails the build if the module extension
			// was never registered.
			module = project.extensions.getByName(ChainModuleConstants.MODULE_EXT_NAME)
		}
	}
}
